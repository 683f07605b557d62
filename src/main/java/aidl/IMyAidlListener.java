/*
 * Callback half of the Binder contract. The service holds a Proxy over the activity's binder and
 * calls serverSendToActivity, and Stub.onTransact on the activity side unpacks the call and runs
 * the implementation. The boolean travels as an int, 1 for true and 0 for false, followed by the
 * message string.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The bound activity's callback: NettyConnectService hands it what the link brings. */
public interface IMyAidlListener extends IInterface {
	void serverSendToActivity(boolean isPassData, String message) throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlListener {
		private static final String DESCRIPTOR = "aidl.IMyAidlListener";
		static final int TRANSACTION_serverSendToActivity = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMyAidlListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Same-process callers get the Stub back directly, while remote binders are wrapped in
			// a Proxy.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface instanceof IMyAidlListener) {
				return (IMyAidlListener) iface;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_serverSendToActivity:
				data.enforceInterface(DESCRIPTOR);
				// Any nonzero int reads as true, which matches Proxy writing only 1 or 0.
				boolean isPassData = data.readInt() != 0;
				serverSendToActivity(isPassData, data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyAidlListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void serverSendToActivity(boolean isPassData, String message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(isPassData ? 1 : 0);
					_data.writeString(message);
					mRemote.transact(TRANSACTION_serverSendToActivity, _data, _reply, 0);
					// Rethrows here any exception the listener side wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
