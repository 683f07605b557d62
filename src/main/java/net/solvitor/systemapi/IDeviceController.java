package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for device power control (shutdown, reboot, sleep, wakeup), a USB-C mode, and a
 * scheduled boot time. Stub is the service-side base: onTransact checks the interface token and
 * calls the matching method. Proxy is the client side: it writes the token and arguments,
 * transacts, and reads back the exception header and any result. Both sides must agree on the
 * transaction codes and on the order of arguments.
 */
public interface IDeviceController extends IInterface {
	void shutdownImmediately() throws RemoteException;
	void reboot() throws RemoteException;
	void sleep() throws RemoteException;
	void wakeup() throws RemoteException;
	void setUsbc0Mode(int usbcmode) throws RemoteException;
	int getUsbc0Mode() throws RemoteException;
	void setRegularBootTime(long timeInMills) throws RemoteException;
	long getRegularBootTime() throws RemoteException;
	void cancelRegularBoot() throws RemoteException;

	static abstract class Stub extends Binder implements IDeviceController {
		/**
		 * Proxy writes this token on each request and onTransact checks it. asInterface also uses
		 * it as the key to look up a local implementation.
		 */
		private static final String DESCRIPTOR = "net.solvitor.systemapi.IDeviceController";
		/**
		 * The codes run from 1 to 9 without gaps, because onTransact only checks the bounds. A new
		 * method needs the next number and a new upper bound there.
		 */
		static final int TRANSACTION_shutdownImmediately = 1;
		static final int TRANSACTION_reboot = 2;
		static final int TRANSACTION_sleep = 3;
		static final int TRANSACTION_wakeup = 4;
		static final int TRANSACTION_setUsbc0Mode = 5;
		static final int TRANSACTION_getUsbc0Mode = 6;
		static final int TRANSACTION_setRegularBootTime = 7;
		static final int TRANSACTION_getRegularBootTime = 8;
		static final int TRANSACTION_cancelRegularBoot = 9;

		public Stub() {
			// Registers this object as the local implementation, so asInterface in the same
			// process returns it directly and skips parceling.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * A null binder gives null. A binder from this process whose local interface matches is
		 * returned as is. Any other binder is wrapped in a Proxy that parcels each call.
		 */
		public static IDeviceController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && ((iface instanceof IDeviceController))) {
				return (IDeviceController)iface;
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}

		// Binder itself answers INTERFACE_TRANSACTION; a thrown call rewinds the reply to its exception.
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Codes outside 1 to 9 go to Binder, which handles its own standard codes and returns
			// false for unknown ones.
			if (code < TRANSACTION_shutdownImmediately || code > TRANSACTION_cancelRegularBoot) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the caller's token is not this descriptor, so a parcel
			// meant for another interface is never read as arguments.
			data.enforceInterface(DESCRIPTOR);
			// The success header is written before any result, because Proxy reads the header
			// first and then the value.
			reply.writeNoException();
			switch (code) {
			case TRANSACTION_shutdownImmediately: shutdownImmediately(); break;
			case TRANSACTION_reboot: reboot(); break;
			case TRANSACTION_sleep: sleep(); break;
			case TRANSACTION_wakeup: wakeup(); break;
			case TRANSACTION_setUsbc0Mode: setUsbc0Mode(data.readInt()); break;
			// Getters put their value in the reply after the header; setters and actions leave
			// only the header.
			case TRANSACTION_getUsbc0Mode: reply.writeInt(getUsbc0Mode()); break;
			case TRANSACTION_setRegularBootTime: setRegularBootTime(data.readLong()); break;
			case TRANSACTION_getRegularBootTime: reply.writeLong(getRegularBootTime()); break;
			case TRANSACTION_cancelRegularBoot: cancelRegularBoot(); break;
			}
			return true;
		}

		private static class Proxy implements IDeviceController {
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
				// Each request starts with the token that Stub's enforceInterface checks.
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			// Sends _data and recycles it; the caller reads and recycles the reply.
			private Parcel call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				boolean _ok = false;
				try {
					// Flags 0 make a synchronous call, so this blocks until the service has
					// replied.
					mRemote.transact(code, _data, _reply, 0);
					// Throws the exception the service side wrote into the header, so a failure
					// surfaces here instead of as a bad read later.
					_reply.readException();
					_ok = true;
				} finally {
					_data.recycle();
					// On failure the reply was never handed out, so it is recycled here. On
					// success the caller owns it and must recycle it.
					if (!_ok) {
						_reply.recycle();
					}
				}
				return _reply;
			}

			public void shutdownImmediately() throws RemoteException {
				// Void calls still go through call so that remote exceptions are raised, and then
				// discard the reply.
				call(TRANSACTION_shutdownImmediately, obtain()).recycle();
			}
			public void reboot() throws RemoteException {
				call(TRANSACTION_reboot, obtain()).recycle();
			}
			public void sleep() throws RemoteException {
				call(TRANSACTION_sleep, obtain()).recycle();
			}
			public void wakeup() throws RemoteException {
				call(TRANSACTION_wakeup, obtain()).recycle();
			}
			public void setUsbc0Mode(int usbcmode) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(usbcmode);
				call(TRANSACTION_setUsbc0Mode, _data).recycle();
			}
			public int getUsbc0Mode() throws RemoteException {
				Parcel _reply = call(TRANSACTION_getUsbc0Mode, obtain());
				// The int is read after call has already consumed the exception header.
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public void setRegularBootTime(long timeInMills) throws RemoteException {
				Parcel _data = obtain();
				_data.writeLong(timeInMills);
				// The long must be written in the same position that onTransact reads with
				// readLong.
				call(TRANSACTION_setRegularBootTime, _data).recycle();
			}
			public long getRegularBootTime() throws RemoteException {
				Parcel _reply = call(TRANSACTION_getRegularBootTime, obtain());
				long _result = _reply.readLong();
				_reply.recycle();
				return _result;
			}
			public void cancelRegularBoot() throws RemoteException {
				// Like the other void calls, only the header comes back.
				call(TRANSACTION_cancelRegularBoot, obtain()).recycle();
			}
		}
	}
}
