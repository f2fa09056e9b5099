/*
 * Defines a Binder interface that delivers one integer step value to a callback, possibly in
 * another process. Stub is the receiving side: asInterface hands back the local object when caller
 * and callee share a process, otherwise it wraps the binder in Proxy. Proxy writes the interface
 * token and the int into a parcel, makes a blocking call and rethrows any remote exception.
 * onTransact checks the token, reads the int and invokes onStepChange. Both sides must agree on
 * DESCRIPTOR and the transaction code for calls to match.
 */
package cn.garrotro.quanjia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStepChangeCallback extends IInterface {

	public static abstract class Stub extends Binder implements
			IStepChangeCallback {
		private static final String DESCRIPTOR = "cn.garrotro.quanjia.IStepChangeCallback";
		/**
		 * Code for the single call; Proxy and onTransact must use this same value.
		 */
		static final int TRANSACTION_onStepChange = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStepChangeCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the implementation lives in this process, so calls skip
			// parceling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IStepChangeCallback))) {
				return ((IStepChangeCallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers descriptor queries from the framework without invoking the callback.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onStepChange: {
				// Rejects parcels whose interface token differs from DESCRIPTOR, so a mismatched
				// caller fails instead of being misread.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.onStepChange(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IStepChangeCallback {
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
			public void onStepChange(int step) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(step);
					// Flags 0 makes this a two-way call that blocks until the remote side replies.
					mRemote.transact(Stub.TRANSACTION_onStepChange, _data,
							_reply, 0);
					// Rethrows an exception written by the remote onTransact, or continues when
					// writeNoException was used.
					_reply.readException();
				} finally {
					// Recycled in finally so pooled parcels are returned even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			
		}
	}

	public void onStepChange(int step) throws RemoteException;
}
