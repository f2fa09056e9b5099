/*
 * Carries step-service callback registration across processes. A client gets a
 * StepServiceAidlInterface from the service binder through Stub.asInterface. In the same process
 * it receives the service object itself. Otherwise it receives a Proxy, which marshals the
 * callback's binder into a Parcel and sends it under one of two transaction codes. Stub.onTransact
 * reads the binder back into an IStepChangeCallback and calls the matching method. Each call is
 * synchronous and rethrows any exception the service reports.
 */
package cn.garrotro.quanjia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the step service: clients register an IStepChangeCallback to receive step
 * counts and unregister it when they leave.
 */
public interface StepServiceAidlInterface extends IInterface {

	/**
	 * Service side of the interface; QStepService implements the two calls.
	 */
	public static abstract class Stub extends Binder implements
			StepServiceAidlInterface {
		/**
		 * Proxy writes this token and onTransact enforces it, so both sides must use the same
		 * string.
		 */
		private static final String DESCRIPTOR = "cn.garrotro.quanjia.StepServiceAidlInterface";
		/**
		 * The codes begin at FIRST_CALL_TRANSACTION, and their order must match on client and
		 * service.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the service runs in the caller's process, otherwise a Proxy.
		 */
		public static StepServiceAidlInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface means the binder lives in this process, so calls skip
			// parcelling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof StepServiceAidlInterface))) {
				return ((StepServiceAidlInterface) iin);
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
			// This answers the framework's descriptor query for this binder.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				// This throws SecurityException when the token written by Proxy.call does not
				// match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				IStepChangeCallback _arg0;
				_arg0 = IStepChangeCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				IStepChangeCallback _arg0;
				_arg0 = IStepChangeCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes this interface does not know fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements StepServiceAidlInterface {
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
			public void registerCallback(IStepChangeCallback cb) throws RemoteException {
				call(Stub.TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(IStepChangeCallback cb) throws RemoteException {
				call(Stub.TRANSACTION_unregisterCallback, cb);
			}

			private void call(int code, IStepChangeCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Flags 0 make the call two-way, so the thread blocks until the service has
					// run the method.
					mRemote.transact(code, _data, _reply, 0);
					// This rethrows on the client any exception the service wrote into the reply.
					_reply.readException();
				} finally {
					// Both parcels return to the pool even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void registerCallback(IStepChangeCallback cb) throws RemoteException;

	public void unregisterCallback(IStepChangeCallback cb) throws RemoteException;
}
