/*
 * Binder interface with two calls that take a wrapper, a name, a mode and an extra wrapper, and
 * return a wrapper.
 */
package remote2;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ServiceLinkInterface extends IInterface
{
    IObjectWrapper linkService(IObjectWrapper wrapper, String name, int mode, IObjectWrapper extra) throws RemoteException;
    
    IObjectWrapper unlinkService(IObjectWrapper wrapper, String name, int mode, IObjectWrapper extra) throws RemoteException;
}
