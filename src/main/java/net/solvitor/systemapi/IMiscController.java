/*
 * Binder interface for assorted system calls (an install flag, silent package install, touch
 * panel, system properties), with the Stub and Proxy pair that marshals them. Proxy writes the
 * interface token and then the arguments into a Parcel, sends them under a transaction code, and
 * reads back any exception and the return value. Stub.onTransact reads the same fields in the same
 * order and calls the local implementation. Both sides must agree on the codes and the field
 * order, so a new method needs its own code and matching read and write steps on both sides.
 */
package net.solvitor.systemapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiscController extends IInterface {
	void setLauncheAppAfterInstall(boolean enable) throws RemoteException;
	boolean installPackageSilently(String apkPath) throws RemoteException;
	void adjustTouchPanel() throws RemoteException;
	void setSystemProperty(String key,String value) throws RemoteException;
	String getSystemProperty(String key) throws RemoteException;
	
	static abstract class Stub extends Binder implements IMiscController {
		private static final String DESCRIPTOR = "net.solvitor.systemapi.IMiscController";
		/**
		 * Each method has its own code starting at 1; codes not listed here go to
		 * super.onTransact.
		 */
		static final int TRANSACTION_setLauncheAppAfterInstall = 1;
	    static final int TRANSACTION_installPackageSilently = 2;
	    static final int TRANSACTION_adjustTouchPanel = 3;
	    static final int TRANSACTION_setSystemProperty = 4;
	    static final int TRANSACTION_getSystemProperty = 5;
	    
	    public Stub() {
	    	// Registers this object under DESCRIPTOR so queryLocalInterface in the same process
	    	// finds it.
	    	this.attachInterface(this, DESCRIPTOR);
	    }
	    public static IMiscController asInterface(IBinder obj) {
	        if (obj == null) {
	          return null;
	        }
	        // A caller in the same process gets the Stub itself, so its calls are direct method
	        // calls with no Parcel; other callers get a Proxy.
	        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
	        if ((iface != null) && ((iface instanceof IMiscController))) {
	          return (IMiscController)iface;
	        }
	        return new Proxy(obj);
	    }
	    public IBinder asBinder() {
	        return this;
	    }
	    
	    public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch(code) {
			// Framework query for the interface name, answered with DESCRIPTOR.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_setLauncheAppAfterInstall: {
				// Checks the token written by the proxy's writeInterfaceToken and throws
				// SecurityException if it does not match.
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints: any non-zero value means true, matching the proxy
				// writing 1 or 0.
				boolean needBoot = data.readInt() != 0;
				setLauncheAppAfterInstall(needBoot);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_installPackageSilently: {
				data.enforceInterface(DESCRIPTOR);
				String apkPath = data.readString();
				boolean success = installPackageSilently(apkPath);
				reply.writeNoException();
				// writeNoException must come before the result because the proxy calls
				// readException before readInt.
				reply.writeInt(success ? 1 : 0);
				return true;
			}
			case TRANSACTION_adjustTouchPanel: {
				data.enforceInterface(DESCRIPTOR);
				adjustTouchPanel();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setSystemProperty: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				String value = data.readString();
				setSystemProperty(key,value);
				reply.writeNoException();		
				return true;
			}
			case TRANSACTION_getSystemProperty: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				String value;

				value = getSystemProperty(key);
				reply.writeNoException();
				// The value may be null; writeString and readString carry null across.
				reply.writeString(value);
				
				return true;
			}
			
			}
			// Binder's default handling covers codes not listed above.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements IMiscController {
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
	        
			@Override
			public void setLauncheAppAfterInstall(boolean enable)
					throws RemoteException {
				// Parcels come from a pool and are recycled in finally whether or not transact
				// throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enable ? 1: 0);
					// Flags 0 makes a synchronous call that waits for the reply.
					mRemote.transact(TRANSACTION_setLauncheAppAfterInstall, _data, _reply, 0);
					// Rethrows here any exception the remote side recorded in the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
			
			public boolean installPackageSilently(String apkPath)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(apkPath);
					mRemote.transact(TRANSACTION_installPackageSilently, _data, _reply, 0);
					_reply.readException();
					// A non-zero int decodes as true, mirroring Stub's 1 or 0.
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
			
			public void adjustTouchPanel() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_adjustTouchPanel, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			
			public void setSystemProperty(String key,String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setSystemProperty, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public String getSystemProperty(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					mRemote.transact(TRANSACTION_getSystemProperty, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
		}
		
	}
}
