/*
 * Binder interface with a single call, setupSerialPort, plus the Stub and Proxy pair that carries
 * it between processes. Proxy writes the token, the index and baud rate, and the two flags as 1 or
 * 0 ints. onTransact reads them back in that order, calls the implementation, then replies with a
 * no-exception marker followed by the int result. asInterface gives a caller in the same process
 * the Stub itself and wraps other binders in a Proxy.
 */
package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISerialPortController extends IInterface {
	 int setupSerialPort(int index, int baudrate, boolean enablecheck, boolean enableflow) throws RemoteException;
	 
	 static abstract class Stub extends Binder implements ISerialPortController{
		 private static final String DESCRIPTOR = "net.solvitor.systemapi.ISerialPortController";
		 /**
		  * The only method code; any other code falls through to super.onTransact.
		  */
		 static final int TRANSACTION_setupSerialPort = 1;
		 
		 public Stub() {
			 this.attachInterface(this, DESCRIPTOR);
		 }
		 
		 public static ISerialPortController asInterface(IBinder obj) {
			 if (obj == null) {
		          return null;
			 }
		     IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		     if ((iface != null) && ((iface instanceof ISerialPortController))) {
		         return (ISerialPortController)iface;
		     }
		     return new Proxy(obj);
		 }
		 
		 
		 public IBinder asBinder() {
			 return this;
		 }
		 
		 public boolean onTransact(int code, Parcel data, Parcel reply,
					int flags) throws RemoteException {
				int result;
				switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_setupSerialPort: {
					data.enforceInterface(DESCRIPTOR);
					// Read order must match the proxy's write order exactly; swapping two ints
					// would pass the baud rate as the port with no error.
					int portnum = data.readInt();
					int baudrate = data.readInt();
					// Any non-zero int decodes as true.
					boolean enablecheck = data.readInt() != 0;
					boolean enableflow = data.readInt() != 0;
					result = setupSerialPort(portnum, baudrate, enablecheck, enableflow);
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				}
				
				return super.onTransact(code, data, reply, flags);
			}
		 	 
		 private static class Proxy implements ISerialPortController {
				private IBinder mRemote;

				Proxy(IBinder remote) {
					mRemote = remote;
				}

				@Override
				public IBinder asBinder() {
					return mRemote;
				}

				public String getInterfaceDescriptor() {
					return DESCRIPTOR;
				}
				
				@Override
				public int setupSerialPort(int index, int baudrate, boolean enablecheck, 
						boolean enableflow) throws RemoteException {
					Parcel _data = Parcel.obtain();
					Parcel _reply = Parcel.obtain();
					int result;
					try {
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeInt(index);
						_data.writeInt(baudrate);
						_data.writeInt(enablecheck ? 1: 0);
						_data.writeInt(enableflow ? 1: 0);
						// Synchronous call with flags 0.
						mRemote.transact(TRANSACTION_setupSerialPort, _data,_reply,0);
						
						_reply.readException();
					    // If readException throws, the finally block still recycles both parcels
					    // and the exception reaches the caller.
					    result = _reply.readInt();
					}finally {
						_reply.recycle();
						_data.recycle();
					}
					
					return result;
				}
		 }
	 }
}
