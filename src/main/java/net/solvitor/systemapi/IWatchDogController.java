/*
 * Carries six calls across a Binder. run, stop, feed and getStatus send nothing but the interface
 * token, and setTimeout sends one int. getStatus and getTimeout bring back a boolean or an int
 * after the reply's exception header. The Proxy builds and sends each request as a blocking
 * transaction, and the Stub subclass checks the token and dispatches by code to its own abstract
 * methods. asInterface returns the local object for a binder in this process and a Proxy
 * otherwise.
 */
package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWatchDogController extends IInterface {
	void run() throws RemoteException;
	void stop() throws RemoteException;
	void feed() throws RemoteException;
	boolean getStatus() throws RemoteException;
	void setTimeout(int timeInSec) throws RemoteException;
	int getTimeout() throws RemoteException;

	static abstract class Stub extends Binder implements IWatchDogController {
		private static final String DESCRIPTOR = "net.solvitor.systemapi.IWatchDogController";
		static final int TRANSACTION_run = 1;
		static final int TRANSACTION_stop = 2;
		static final int TRANSACTION_feed = 3;
		static final int TRANSACTION_getStatus = 4;
		static final int TRANSACTION_setTimeout = 5;
		static final int TRANSACTION_getTimeout = 6;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		public static IWatchDogController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && ((iface instanceof IWatchDogController))) {
				return (IWatchDogController)iface;
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}

		// Binder itself answers INTERFACE_TRANSACTION; a thrown call rewinds the reply to its exception.
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Only codes 1 to 6 are dispatched, so a new call needs the next code and this upper
			// bound moved to it.
			if (code < TRANSACTION_run || code > TRANSACTION_getTimeout) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			switch (code) {
			case TRANSACTION_run: run(); break;
			case TRANSACTION_stop: stop(); break;
			case TRANSACTION_feed: feed(); break;
			case TRANSACTION_getStatus: reply.writeInt(getStatus() ? 1 : 0); break;
			// The value passes unchanged with no range check on either side, so zero or negative
			// numbers reach setTimeout as given.
			case TRANSACTION_setTimeout: setTimeout(data.readInt()); break;
			case TRANSACTION_getTimeout: reply.writeInt(getTimeout()); break;
			}
			return true;
		}

		private static class Proxy implements IWatchDogController {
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
				// _reply is handed to the caller only on success; if transact or readException
				// throws, both parcels are recycled in the finally before the exception
				// propagates.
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

			public void run() throws RemoteException {
				call(TRANSACTION_run, obtain()).recycle();
			}
			public void stop() throws RemoteException {
				call(TRANSACTION_stop, obtain()).recycle();
			}
			public void feed() throws RemoteException {
				call(TRANSACTION_feed, obtain()).recycle();
			}
			public boolean getStatus() throws RemoteException {
				Parcel _reply = call(TRANSACTION_getStatus, obtain());
				// Nonzero reads as true, matching the 1 or 0 written by the Stub's getStatus case.
				boolean _result = _reply.readInt() != 0;
				_reply.recycle();
				return _result;
			}
			public void setTimeout(int timeInSec) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(timeInSec);
				call(TRANSACTION_setTimeout, _data).recycle();
			}
			public int getTimeout() throws RemoteException {
				Parcel _reply = call(TRANSACTION_getTimeout, obtain());
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
		}
	}
}
