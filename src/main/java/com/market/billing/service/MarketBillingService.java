/*
 * Declares a Binder interface with one call, sendRequest, which passes a Bundle across processes
 * and gets a Bundle back. Stub is the receiving side: onTransact unpacks a request, calls the
 * implementer's sendRequest and packs the reply. Proxy is the calling side and packs each request
 * in that same order. asInterface chooses between an in-process object and a new Proxy. Both sides
 * must write and read the interface token, a presence int and the Bundle in matching order.
 */
package com.market.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MarketBillingService  extends IInterface
{
    public abstract Bundle sendRequest( Bundle bundle)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements MarketBillingService
    {

        public static MarketBillingService asInterface( IBinder ibinder )
        {
            // A null binder gives null rather than a proxy.
            if ( ibinder == null )
            {
                return null;
            }
            final IInterface iinterface = ibinder.queryLocalInterface( "com.android.vending.billing.IMarketBillingService" );
            // When queryLocalInterface yields an object of this interface, it is used directly and
            // no marshalling happens. Anything else gets wrapped in a Proxy.
            if ( iinterface != null && ( iinterface instanceof MarketBillingService ) ) 
            {
                return (MarketBillingService)iinterface;
            } else
            {
                return new Proxy( ibinder );
            }
        }

        @Override
        public boolean onTransact( int i, Parcel parcel, Parcel parcel1, int j )
            throws RemoteException
        {
            switch ( i )
            {
            // interface descriptor query
            case 1598968902: 
                // Answers with the descriptor string and nothing else.
                parcel1.writeString( "com.android.vending.billing.IMarketBillingService" );
                return true;
                
            case 1:
                // A parcel whose interface token does not match the descriptor is rejected here.
                parcel.enforceInterface( "com.android.vending.billing.IMarketBillingService" );
                Bundle bundle;
                // A zero int marks a null Bundle. Any other value means a Bundle follows.
                if ( 0 != parcel.readInt() )
                {
                    bundle = (Bundle)Bundle.CREATOR.createFromParcel( parcel );
                } else
                {
                    bundle = null;
                }
                final Bundle bundle1 = sendRequest( bundle );
                // The reply is laid out as the no-exception header, then 1 and the Bundle, or 0
                // for null. Proxy reads it back in that order.
                parcel1.writeNoException();
                if ( bundle1 != null )
                {
                    parcel1.writeInt( 1 );
                    bundle1.writeToParcel( parcel1, 1 );
                } else
                {
                    parcel1.writeInt( 0 );
                }
                return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact( i, parcel, parcel1, j );
        }

        
        private static final class Proxy
            implements MarketBillingService
        {

            @Override
            public final IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public final Bundle sendRequest( Bundle bundle )
                throws RemoteException
            {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain1 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken( "com.android.vending.billing.IMarketBillingService" );
                    if ( bundle != null )
                    {
                        obtain.writeInt( 1 );
                        bundle.writeToParcel( obtain, 0 );
                    } else
                    {
                        obtain.writeInt( 0 );
                    }
                    // Code 1 matches the case Stub handles. readException rethrows a failure
                    // reported by the remote side before the reply is read.
                    mRemote.transact( 1, obtain, obtain1, 0 );
                    obtain1.readException();
                    if ( 0 != obtain1.readInt() )
                    {
                        return (Bundle)Bundle.CREATOR.createFromParcel( obtain1 );
                    }
                    return null;
                }
                finally
                {
                    // Both parcels go back to the pool whether the call returns or throws.
                    obtain1.recycle();
                    obtain.recycle();
                }
            }

            private IBinder mRemote;

            Proxy( IBinder ibinder )
            {
                mRemote = ibinder;
            }
        }
        
    }


}
