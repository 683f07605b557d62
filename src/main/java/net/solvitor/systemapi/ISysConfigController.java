/*
 * Carries three calls across a Binder. The Proxy on the calling side packs a request Parcel headed
 * by the interface token and sends it as a blocking transaction. The Stub subclass on the serving
 * side checks the token and calls its own beginTransact, endTransact or add by code. asInterface
 * returns the local object when the binder is in this process and a Proxy otherwise. Each call is
 * a separate transaction, and neither side enforces any order among the three.
 */
package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISysConfigController extends IInterface {
	void beginTransact() throws RemoteException;
	void endTransact() throws RemoteException;
	void add(SysConfig config) throws RemoteException;

	static abstract class Stub extends Binder implements ISysConfigController {
		/**
		 * Must be identical on both ends, since enforceInterface rejects any request whose token
		 * differs.
		 */
		private static final String DESCRIPTOR = "net.solvitor.systemapi.ISysConfigController";
		static final int TRANSACTION_beginTransact = 1;
		static final int TRANSACTION_endTransact = 2;
		static final int TRANSACTION_add = 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		public static ISysConfigController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && ((iface instanceof ISysConfigController))) {
				return (ISysConfigController)iface;
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}

		// Binder itself answers INTERFACE_TRANSACTION; a thrown call rewinds the reply to its exception.
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Dispatch covers only the contiguous range from the first to the last code, so a new
			// call numbered past add needs this bound widened.
			if (code < TRANSACTION_beginTransact || code > TRANSACTION_add) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			switch (code) {
			case TRANSACTION_beginTransact: beginTransact(); break;
			case TRANSACTION_endTransact: endTransact(); break;
			// The SysConfig is rebuilt by its CREATOR from the bytes after the token, so its
			// layout must match what writeToParcel writes in the proxy.
			case TRANSACTION_add: add(SysConfig.CREATOR.createFromParcel(data)); break;
			}
			return true;
		}

		private static class Proxy implements ISysConfigController {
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
				try {
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} catch (RemoteException | RuntimeException e) {
					_reply.recycle();
					throw e;
				} finally {
					_data.recycle();
				}
				return _reply;
			}

			public void beginTransact() throws RemoteException {
				call(TRANSACTION_beginTransact, obtain()).recycle();
			}
			public void endTransact() throws RemoteException {
				call(TRANSACTION_endTransact, obtain()).recycle();
			}
			public void add(SysConfig config) throws RemoteException {
				Parcel _data = obtain();
				// A null config fails here with NullPointerException, before any transaction is
				// sent.
				config.writeToParcel(_data, 0);
				call(TRANSACTION_add, _data).recycle();
			}
		}
	}
}
