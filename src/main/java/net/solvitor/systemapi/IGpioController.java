package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for two LEDs and for GPIO pins addressed by a group character and a pin number.
 * It writes and reads pin values and gets and sets pull, drive level and mux selection; every call
 * returns an int from the service. Stub and Proxy follow the same pattern as the device
 * controller: the token is checked on the service side, the success header comes before the
 * result, and arguments are written and read in the same order. chars travel as ints and booleans
 * as 0 or 1.
 */
public interface IGpioController extends IInterface {
	/**
	 * The int results come back unchanged from the service's implementation. No meaning is given
	 * to them here.
	 */
	int setNormalLedOn(boolean on) throws RemoteException;
	int setStandbyLedOn(boolean on) throws RemoteException;
	int writeGpio(char group, int num, int value) throws RemoteException;
	int readGpio(char group, int num) throws RemoteException;
	int setPull(char group, int num, int value) throws RemoteException;
	int getPull(char group, int num) throws RemoteException;
	int setDrvLevel(char group, int num, int value) throws RemoteException;
	int getDrvLevel(char group, int num) throws RemoteException;
	int setMulSel(char group, int num, int value) throws RemoteException;
	int getMulSel(char group, int num) throws RemoteException;

	static abstract class Stub extends Binder implements IGpioController {
		private static final String DESCRIPTOR = "net.solvitor.systemapi.IGpioController";
		/**
		 * The codes run from 1 to 10 without gaps, because onTransact only checks the first and
		 * last. Adding a method means a new number and a new bound.
		 */
		static final int TRANSACTION_setNormalLedOn = 1;
		static final int TRANSACTION_setStandbyLedOn = 2;
		static final int TRANSACTION_writeGpio = 3;
		static final int TRANSACTION_readGpio = 4;
		static final int TRANSACTION_setPull = 5;
		static final int TRANSACTION_getPull = 6;
		static final int TRANSACTION_setDrvLevel = 7;
		static final int TRANSACTION_getDrvLevel = 8;
		static final int TRANSACTION_setMulSel = 9;
		static final int TRANSACTION_getMulSel = 10;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * A null binder gives null, a matching local object is returned directly, and any other
		 * binder is wrapped in a Proxy.
		 */
		public static IGpioController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && ((iface instanceof IGpioController))) {
				return (IGpioController)iface;
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}

		// Binder itself answers INTERFACE_TRANSACTION; a thrown call rewinds the reply to its exception.
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Codes outside 1 to 10 go to Binder, which handles its own codes and returns false
			// for unknown ones.
			if (code < TRANSACTION_setNormalLedOn || code > TRANSACTION_getMulSel) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel whose token is not this descriptor before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			switch (code) {
			// The boolean arrives as an int, and any nonzero value counts as true.
			case TRANSACTION_setNormalLedOn: reply.writeInt(setNormalLedOn(data.readInt() != 0)); break;
			case TRANSACTION_setStandbyLedOn: reply.writeInt(setStandbyLedOn(data.readInt() != 0)); break;
			// Java evaluates arguments left to right, so the three readInt calls take group, num
			// and value in the order Proxy wrote them. The char cast keeps the low 16 bits, so a
			// group sent as 66 is read back as 'B'.
			case TRANSACTION_writeGpio: reply.writeInt(writeGpio((char) data.readInt(), data.readInt(), data.readInt())); break;
			// Getters take only group and num, then send their int result back after the header.
			case TRANSACTION_readGpio: reply.writeInt(readGpio((char) data.readInt(), data.readInt())); break;
			case TRANSACTION_setPull: reply.writeInt(setPull((char) data.readInt(), data.readInt(), data.readInt())); break;
			case TRANSACTION_getPull: reply.writeInt(getPull((char) data.readInt(), data.readInt())); break;
			case TRANSACTION_setDrvLevel: reply.writeInt(setDrvLevel((char) data.readInt(), data.readInt(), data.readInt())); break;
			case TRANSACTION_getDrvLevel: reply.writeInt(getDrvLevel((char) data.readInt(), data.readInt())); break;
			case TRANSACTION_setMulSel: reply.writeInt(setMulSel((char) data.readInt(), data.readInt(), data.readInt())); break;
			case TRANSACTION_getMulSel: reply.writeInt(getMulSel((char) data.readInt(), data.readInt())); break;
			}
			return true;
		}

		private static class Proxy implements IGpioController {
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
				// Each request starts with the token checked by enforceInterface.
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			// Sends _data and recycles it; the caller reads and recycles the reply.
			private Parcel call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				try {
					// Flags 0 make this block until the service replies.
					mRemote.transact(code, _data, _reply, 0);
					// Throws the exception the service side recorded, before any result is read.
					_reply.readException();
				} catch (Throwable e) {
					_reply.recycle();
					throw e;
				} finally {
					// The request parcel is recycled on every path, success or failure.
					_data.recycle();
				}
				return _reply;
			}

			public int setNormalLedOn(boolean on) throws RemoteException {
				Parcel _data = obtain();
				// Sent as 1 or 0, which onTransact turns back into a boolean by checking for
				// nonzero.
				_data.writeInt(on ? 1 : 0);
				Parcel _reply = call(TRANSACTION_setNormalLedOn, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int setStandbyLedOn(boolean on) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(on ? 1 : 0);
				Parcel _reply = call(TRANSACTION_setStandbyLedOn, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int writeGpio(char group, int num, int value) throws RemoteException {
				Parcel _data = obtain();
				// The char widens to its code, so 'B' travels as 66, and the service casts it
				// back.
				_data.writeInt(group);
				_data.writeInt(num);
				_data.writeInt(value);
				// The order of the three writes must match the three reads in onTransact: group,
				// num, value.
				Parcel _reply = call(TRANSACTION_writeGpio, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int readGpio(char group, int num) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				Parcel _reply = call(TRANSACTION_readGpio, _data);
				// Read after call has already handled the exception header; the reply is then
				// recycled here.
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int setPull(char group, int num, int value) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				_data.writeInt(value);
				Parcel _reply = call(TRANSACTION_setPull, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int getPull(char group, int num) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				Parcel _reply = call(TRANSACTION_getPull, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int setDrvLevel(char group, int num, int value) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				_data.writeInt(value);
				// Same three-argument layout as writeGpio, sent with a different transaction code.
				Parcel _reply = call(TRANSACTION_setDrvLevel, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int getDrvLevel(char group, int num) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				Parcel _reply = call(TRANSACTION_getDrvLevel, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int setMulSel(char group, int num, int value) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				_data.writeInt(value);
				Parcel _reply = call(TRANSACTION_setMulSel, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
			public int getMulSel(char group, int num) throws RemoteException {
				Parcel _data = obtain();
				_data.writeInt(group);
				_data.writeInt(num);
				// As with every getter, only group and num are sent and a single int comes back.
				Parcel _reply = call(TRANSACTION_getMulSel, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
		}
	}
}
