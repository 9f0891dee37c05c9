/*
 * Defines the binder callback that carries a result code, status text and request id back to the
 * caller of the service methods that take a callback. Stub receives the transaction and calls
 * onComplete, while Proxy sends it as a one-way call. asInterface returns the local object in the
 * same process and a Proxy otherwise.
 */
package com.melnotro.sdk.android.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteInterfaceCallback extends IInterface {
	public void onComplete(int returnCode, String statusData, String requestId) throws RemoteException;

	static abstract class Stub extends Binder implements IRemoteInterfaceCallback {
		private static final String DESCRIPTOR = "com.melnotro.sdk.android.remote.IRemoteInterfaceCallback";
		static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteInterfaceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(IRemoteInterfaceCallback.Stub.DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteInterfaceCallback))) {
				return ((IRemoteInterfaceCallback) iin);
			}
			return new IRemoteInterfaceCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onComplete: {
				data.enforceInterface(DESCRIPTOR);
				final int _arg0 = data.readInt();
				final String _arg1 = data.readString();
				final String _arg2 = data.readString();
				// No reply is written because the sender makes a one-way call and passes no reply
				// parcel.
				this.onComplete(_arg0, _arg1, _arg2);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteInterfaceCallback {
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
			public void onComplete(int returnCode, String statusData, String requestId) throws RemoteException {
				// Only a data parcel is needed, since a one-way call has no reply to read and no
				// exception to unpack.
				final Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(returnCode);
					_data.writeString(statusData);
					_data.writeString(requestId);
					// FLAG_ONEWAY makes transact return without waiting for onComplete to run on
					// the receiving side, so exceptions thrown there never reach this caller.
					mRemote.transact(Stub.TRANSACTION_onComplete, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
	}
}
