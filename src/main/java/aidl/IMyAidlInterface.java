/*
 * Binder IPC contract written in the AIDL style. A caller gets an IMyAidlInterface from
 * Stub.asInterface. Across processes its calls go through Proxy as Parcel transactions, and the
 * service's Stub.onTransact unpacks them and runs its own implementation. Each transaction writes
 * the interface token first, and the receiver enforces it before reading the arguments in the
 * order they were written. The two listener calls pass an IMyAidlListener as a strong binder, so
 * the service can later call back into the caller through IMyAidlListener.Stub.asInterface.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** What NettyConnectService serves: sends to the server and keeps the activity's listener. */
public interface IMyAidlInterface extends IInterface {
	void activitySendToServer(int type, String text) throws RemoteException;
	void registerListenerCallback(IMyAidlListener listener) throws RemoteException;
	void unregisterListenerCallback(IMyAidlListener listener) throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlInterface {
		private static final String DESCRIPTOR = "aidl.IMyAidlInterface";
		/**
		 * Proxy sends these codes and onTransact switches on them, so both sides must keep the
		 * same numbers or dispatch breaks.
		 */
		static final int TRANSACTION_activitySendToServer = 1;
		static final int TRANSACTION_registerListenerCallback = 2;
		static final int TRANSACTION_unregisterListenerCallback = 3;

		public Stub() {
			// Attaching this object under DESCRIPTOR lets queryLocalInterface in asInterface find
			// it when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMyAidlInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the Stub itself comes back and calls skip Parcels entirely;
			// across processes this gives null and a Proxy wraps the binder.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface instanceof IMyAidlInterface) {
				return (IMyAidlInterface) iface;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION is the framework's descriptor query; answering with DESCRIPTOR
			// identifies this interface to the caller.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_activitySendToServer:
				data.enforceInterface(DESCRIPTOR);
				// Reads follow Proxy's write order, the int type first and then the string text;
				// swapping them would misread both.
				int type = data.readInt();
				activitySendToServer(type, data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_registerListenerCallback:
				data.enforceInterface(DESCRIPTOR);
				// A null binder in the parcel becomes a null listener here, because asInterface
				// returns null for null.
				registerListenerCallback(IMyAidlListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterListenerCallback:
				data.enforceInterface(DESCRIPTOR);
				unregisterListenerCallback(IMyAidlListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyAidlInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void activitySendToServer(int type, String text) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeString(text);
					mRemote.transact(TRANSACTION_activitySendToServer, _data, _reply, 0);
					// readException rethrows on the caller's side any exception the service wrote
					// into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerListenerCallback(IMyAidlListener listener) throws RemoteException {
				sendListener(TRANSACTION_registerListenerCallback, listener);
			}

			public void unregisterListenerCallback(IMyAidlListener listener) throws RemoteException {
				sendListener(TRANSACTION_unregisterListenerCallback, listener);
			}

			private void sendListener(int code, IMyAidlListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener travels as a null binder, which the Stub side turns back
					// into null.
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
