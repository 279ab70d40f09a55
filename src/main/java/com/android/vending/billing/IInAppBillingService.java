/*
 * Client-side binding to the billing service over Android Binder. asInterface turns the service's
 * IBinder into a callable object: either the in-process Stub itself or a Proxy. Each Proxy method
 * packs its arguments into a Parcel in a fixed order, sends a numbered transaction and waits for
 * the reply. It then rethrows any exception the service reported and unpacks either an int or an
 * optional Bundle. Parcels are taken from the system pool and are recycled in finally blocks
 * whether the call returned or threw.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the in-app billing service, version 3: the calls BillingHelper makes. Each
 * answer carries a response code (0 is OK) in the reply or in its "RESPONSE_CODE" entry.
 */
public interface IInAppBillingService extends IInterface
{
    /**
     * The response code comes back as the reply's plain int. apiVersion and type are sent to the
     * service unchanged.
     */
    public abstract int isBillingSupported( int apiVersion, String packageName, String type )
        throws RemoteException;

    /**
     * The Bundle holds whatever the service put in it, or is null when the reply's presence marker
     * is zero.
     */
    public abstract Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
        throws RemoteException;

    /**
     * continuationToken is sent as given, null included, since Parcel.writeString accepts null.
     */
    public abstract Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
        throws RemoteException;

    public abstract int consumePurchase( int apiVersion, String packageName, String purchaseToken )
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IInAppBillingService
    {
        /**
         * Written as the interface token of every call and used as the key by attachInterface and
         * queryLocalInterface, so caller and service must use the same string.
         */
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface hand back the Stub itself when caller and service share a process.
            attachInterface( this, DESCRIPTOR );
        }

        /**
         * Returns null for a null binder, the object itself when the binder is in the same
         * process, otherwise a Proxy that marshals each call.
         */
        public static IInAppBillingService asInterface( IBinder ibinder )
        {
            if ( ibinder == null )
            {
                return null;
            }
            // queryLocalInterface finds an object only for a binder living in this process. For a
            // remote binder it yields null, and the instanceof test falls through to a Proxy.
            final IInterface iinterface = ibinder.queryLocalInterface( DESCRIPTOR );
            if ( iinterface instanceof IInAppBillingService )
            {
                return (IInAppBillingService)iinterface;
            }
            // A new Proxy is made on each call. It holds only the binder, so two proxies for one
            // binder behave the same.
            return new Proxy( ibinder );
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Client side for a service in another process; transaction codes follow the order of
         * the service's interface (1 isBillingSupported, 3 getBuyIntent, 4 getPurchases,
         * 5 consumePurchase).
         */
        private static final class Proxy
            implements IInAppBillingService
        {
            /**
             * Binder of the remote service; every call goes through its transact.
             */
            private IBinder mRemote;

            Proxy( IBinder ibinder )
            {
                mRemote = ibinder;
            }

            @Override
            public final IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public final int isBillingSupported( int apiVersion, String packageName, String type )
                throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    // The token goes first so the receiving side can check the call is meant for
                    // this interface before it reads any argument.
                    data.writeInterfaceToken( DESCRIPTOR );
                    // Arguments are written in the order the service reads them, so they must not
                    // be reordered.
                    data.writeInt( apiVersion );
                    data.writeString( packageName );
                    data.writeString( type );
                    // Flag 0 makes this a blocking call that returns only once the service has
                    // filled reply.
                    mRemote.transact( 1, data, reply, 0 );
                    // Throws here if the service wrote an exception, before the int result is
                    // read.
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
                throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( DESCRIPTOR );
                    data.writeInt( apiVersion );
                    data.writeString( packageName );
                    data.writeString( sku );
                    data.writeString( type );
                    data.writeString( developerPayload );
                    mRemote.transact( 3, data, reply, 0 );
                    return readBundle( reply );
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
                throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( DESCRIPTOR );
                    data.writeInt( apiVersion );
                    data.writeString( packageName );
                    data.writeString( type );
                    data.writeString( continuationToken );
                    mRemote.transact( 4, data, reply, 0 );
                    return readBundle( reply );
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int consumePurchase( int apiVersion, String packageName, String purchaseToken )
                throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( DESCRIPTOR );
                    data.writeInt( apiVersion );
                    data.writeString( packageName );
                    data.writeString( purchaseToken );
                    // Same marshalling as isBillingSupported, with purchaseToken in place of type.
                    mRemote.transact( 5, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads a Bundle-returning reply: first a possible exception, then an int marker,
             * where nonzero means a Bundle follows.
             */
            private static Bundle readBundle( Parcel reply )
            {
                reply.readException();
                if ( 0 != reply.readInt() )
                {
                    return (Bundle)Bundle.CREATOR.createFromParcel( reply );
                }
                // A zero marker means the service sent no Bundle, so callers of getBuyIntent and
                // getPurchases must handle null.
                return null;
            }
        }
    }
}
