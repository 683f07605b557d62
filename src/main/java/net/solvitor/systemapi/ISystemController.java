/*
 * Carries nine calls across a Binder between a Proxy on the calling side and a Stub subclass on
 * the serving side. The Proxy writes the interface token and then each argument in order, and
 * sends the call as a blocking transaction. For snapshot and getSystemCMDLine it reads the result
 * after the exception header. The Stub checks the token, writes that header, reads the arguments
 * in the same order and calls its own abstract method. Booleans travel as ints, and every other
 * argument travels as its own Parcel type.
 */
package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemController extends IInterface {
	boolean snapshot(String uri) throws RemoteException;
	void enterRecoveryMode() throws RemoteException;
	void factoryWipe() throws RemoteException;
	void installOTAPackage(String ota_path) throws RemoteException;
	void setInterceptTouchMode(boolean mode) throws RemoteException;
	void setSystemDPI(int dpi) throws RemoteException;
	void setSystemTime(long time) throws RemoteException;
	void setTcpAdbStatus(boolean enable, int port) throws RemoteException;
	String getSystemCMDLine() throws RemoteException;

	static abstract class Stub extends Binder implements ISystemController {
		private static final String DESCRIPTOR = "net.solvitor.systemapi.ISystemController";
		static final int TRANSACTION_snapshot = 1;
		static final int TRANSACTION_enterRecoveryMode = 2;
		static final int TRANSACTION_factoryWipe = 3;
		static final int TRANSACTION_installOTAPackage = 4;
		static final int TRANSACTION_setInterceptTouchMode = 5;
		static final int TRANSACTION_setSystemDPI = 6;
		static final int TRANSACTION_setSystemTime = 7;
		static final int TRANSACTION_setTcpAdbStatus = 8;
		static final int TRANSACTION_getSystemCMDLine = 9;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Null gives null. A binder from this process returns the Stub itself, found through the
		 * descriptor attached in the constructor, so its calls skip parceling; any other binder is
		 * wrapped in a new Proxy.
		 */
		public static ISystemController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && ((iface instanceof ISystemController))) {
				return (ISystemController)iface;
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}

		// Binder itself answers INTERFACE_TRANSACTION; a thrown call rewinds the reply to its exception.
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Codes outside 1 to 9 go to Binder's own handling, so codes must stay contiguous and
			// the upper bound must follow the last one.
			if (code < TRANSACTION_snapshot || code > TRANSACTION_getSystemCMDLine) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// The header is written before any result to match the proxy, whose readException
			// consumes it before reading the snapshot or getSystemCMDLine value.
			reply.writeNoException();
			switch (code) {
			case TRANSACTION_snapshot: reply.writeInt(snapshot(data.readString()) ? 1 : 0); break;
			case TRANSACTION_enterRecoveryMode: enterRecoveryMode(); break;
			case TRANSACTION_factoryWipe: factoryWipe(); break;
			case TRANSACTION_installOTAPackage: installOTAPackage(data.readString()); break;
			case TRANSACTION_setInterceptTouchMode: setInterceptTouchMode(data.readInt() != 0); break;
			case TRANSACTION_setSystemDPI: setSystemDPI(data.readInt()); break;
			case TRANSACTION_setSystemTime: setSystemTime(data.readLong()); break;
			// Java evaluates arguments left to right, so the flag is read before the port, the
			// order the proxy writes them; enable=true with port 1234 travels as 1 then 1234.
			case TRANSACTION_setTcpAdbStatus: setTcpAdbStatus(data.readInt() != 0, data.readInt()); break;
			case TRANSACTION_getSystemCMDLine: reply.writeString(getSystemCMDLine()); break;
			}
			return true;
		}

		private static class Proxy implements ISystemController {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			private Parcel obtain() {
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			// Sends _data and recycles it; the caller reads and recycles the reply.
			private Parcel call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				// _ok becomes true only after readException returns. A failed transaction or an
				// exception sent back by the server therefore recycles the reply before it
				// propagates, while the request is recycled on every path.
				boolean _ok = false;
				try {
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					_ok = true;
				} finally {
					_data.recycle();
					if (!_ok) {
						_reply.recycle();
					}
				}
				return _reply;
			}

			public boolean snapshot(String uri) throws RemoteException {
				Parcel _data = obtain();
				_data.writeString(uri);
				Parcel _reply = call(TRANSACTION_snapshot, _data);
				// Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
				boolean _result = _reply.readInt() != 0;
				_reply.recycle();
				return _result;
			}
			public void enterRecoveryMode() throws RemoteException {
				call(TRANSACTION_enterRecoveryMode, obtain()).recycle();
			}
			public void factoryWipe() throws RemoteException {
				call(TRANSACTION_factoryWipe, obtain()).recycle();
			}
			public void installOTAPackage(String ota_path) throws RemoteException {
				Parcel _data = obtain();
				_data.writeString(ota_path);
				call(TRANSACTION_installOTAPackage, _data).recycle();
			}
			public void setInterceptTouchMode(boolean mode) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(mode ? 1 : 0);
				call(TRANSACTION_setInterceptTouchMode, _data).recycle();
			}
			public void setSystemDPI(int dpi) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(dpi);
				call(TRANSACTION_setSystemDPI, _data).recycle();
			}
			public void setSystemTime(long time) throws RemoteException {
				Parcel _data = obtain();
				_data.writeLong(time);
				call(TRANSACTION_setSystemTime, _data).recycle();
			}
			public void setTcpAdbStatus(boolean enable, int port) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(enable ? 1 : 0);
				_data.writeInt(port);
				call(TRANSACTION_setTcpAdbStatus, _data).recycle();
			}
			public String getSystemCMDLine() throws RemoteException {
				Parcel _reply = call(TRANSACTION_getSystemCMDLine, obtain());
				String _result = _reply.readString();
				_reply.recycle();
				return _result;
			}
		}
	}
}
