/*
 * Defines a binder interface for app authorization, subscription checks, consumption, procurement
 * and stats, along with the marshalling for both ends. Stub is the service side: it decodes each
 * incoming transaction into a call on the abstract methods and writes the reply. Proxy is the
 * client side: it encodes arguments into a parcel, performs a blocking transaction and unpacks the
 * result. asInterface chooses between the two, and both sides must agree on the transaction codes
 * and on argument order.
 */
package com.melnotro.sdk.android.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melnotro.sdk.android.AppContext;

public interface IRemoteInterface extends IInterface {
	public void appAuth(String appId, String appSecret, AppContext context, IRemoteInterfaceCallback cb) throws RemoteException;
	public boolean isPlanSubscribed (String appId, String planId) throws RemoteException;
	public boolean isFreePlanSubscribed(String appId, String planId) throws RemoteException;
	public void canConsume(String appId, String planId, int quantity, IRemoteInterfaceCallback cb) throws RemoteException;
	public void consume(String appId, String planId, int quantity, IRemoteInterfaceCallback cb) throws RemoteException;
	public void procure(String appId, String planId, int quantity, IRemoteInterfaceCallback cb) throws RemoteException;
	public void showStats(final String appId, final String planId) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteInterface {
		private static final String DESCRIPTOR = "com.melnotro.sdk.android.remote.IRemoteInterface";
		/**
		 * Each code is a fixed offset from FIRST_CALL_TRANSACTION. Proxy and onTransact must use
		 * the same number for each method, so reordering or inserting an entry changes the
		 * protocol for both ends.
		 */
		static final int TRANSACTION_appAuth           = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isPlanSubscribed  = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isFreePlanSubscribed = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_canConsume        = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_consume           = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_procure          = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_showStats         = (IBinder.FIRST_CALL_TRANSACTION + 6);

		/**
		 * Attaching the descriptor lets queryLocalInterface find this object, so callers in the
		 * same process skip parceling altogether.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. Returns the local object itself when it lives in this
		 * process and implements the interface. Otherwise returns a Proxy that forwards every call
		 * through the binder.
		 */
		public static IRemoteInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteInterface))) {
				return ((IRemoteInterface) iin);
			}
			return new IRemoteInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without requiring an interface token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_appAuth: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				final AppContext _arg2;
				// An int flag precedes the AppContext. A nonzero flag means a parcelled object
				// follows; zero means the caller passed null and nothing more is read for it.
				if (data.readInt()!=0) {
					_arg2 = AppContext.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}
				// A null binder yields a null callback. Otherwise the binder is wrapped so that
				// onComplete reaches the caller's process.
				final IRemoteInterfaceCallback _arg3 = IRemoteInterfaceCallback.Stub.asInterface(data.readStrongBinder());
				appAuth(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isPlanSubscribed: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				final boolean _result = this.isPlanSubscribed(_arg0, _arg1);
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false, and Proxy treats any
				// nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isFreePlanSubscribed: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				final boolean _result = this.isFreePlanSubscribed(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_canConsume: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				final int _arg2 = data.readInt();
				final IRemoteInterfaceCallback _arg3 = IRemoteInterfaceCallback.Stub.asInterface(data.readStrongBinder());
				// The reply holds only the no-exception marker. This method returns nothing, so
				// any outcome has to go through the callback.
				canConsume(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_consume: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				final int _arg2 = data.readInt();
				final IRemoteInterfaceCallback _arg3 = IRemoteInterfaceCallback.Stub.asInterface(data.readStrongBinder());
				consume(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_procure: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				final int _arg2 = data.readInt();
				final IRemoteInterfaceCallback _arg3 = IRemoteInterfaceCallback.Stub.asInterface(data.readStrongBinder());
				procure(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_showStats: {
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				final String _arg1 = data.readString();
				this.showStats(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that forwards every call over mRemote and keeps no other
		 * state.
		 */
		private static class Proxy implements IRemoteInterface {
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
			public void appAuth(final String appId, final String appSecret,
					final AppContext context, final IRemoteInterfaceCallback cb)
							throws RemoteException {
				// Both parcels come from the pool and are returned in finally, even when transact
				// or readException throws, so no call leaves a parcel checked out.
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					// The token must come first because the service's enforceInterface reads it
					// before any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(appSecret);
					// Writes the 1/0 presence flag that onTransact checks before creating an
					// AppContext.
					if (context!=null) {
						_data.writeInt(1);
						context.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null callback is sent as a null binder, which the service side turns back
					// into null.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Flags of 0 make this a blocking call that returns once the service has
					// written its reply.
					mRemote.transact(Stub.TRANSACTION_appAuth, _data, _reply, 0);
					// Rethrows on this side any exception the service reported, before any result
					// is read.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isPlanSubscribed(final String appId, final String planId) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				final boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(planId);
					mRemote.transact(Stub.TRANSACTION_isPlanSubscribed, _data, _reply, 0);
					_reply.readException();
					// Reads the int written after the exception marker; nonzero means true.
					_result = (0 != _reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isFreePlanSubscribed(final String appId, final String planId) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				final boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(planId);
					mRemote.transact(Stub.TRANSACTION_isFreePlanSubscribed, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void canConsume(final String appId, final String planId, final int quantity,
					final IRemoteInterfaceCallback cb) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(planId);
					_data.writeInt(quantity);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_canConsume, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void consume(final String appId, final String planId, final int quantity,
					final IRemoteInterfaceCallback cb) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(planId);
					_data.writeInt(quantity);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_consume, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void procure(String appId, String planId, int quantity, IRemoteInterfaceCallback cb)
							throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(planId);
					_data.writeInt(quantity);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Uses the same layout as consume and canConsume: two strings, the quantity,
					// then the callback binder.
					mRemote.transact(Stub.TRANSACTION_procure, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void showStats(final String appId, final String planId) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(planId);
					// Sends only the two ids and reads nothing back except the exception marker.
					mRemote.transact(Stub.TRANSACTION_showStats, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
