/*
 * Binder interface whose calls pass IObjectWrapper handles together with a name and a flag or
 * mode. They return ints or wrappers, and each call can throw RemoteException.
 */
package remote2;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ServiceBinderInterface extends IInterface
{
    int checkOperation(IObjectWrapper wrapper, String name, boolean flag) throws RemoteException;
    
    int checkPermission(IObjectWrapper wrapper, String name, boolean flag) throws RemoteException;
    
    IObjectWrapper attachService(IObjectWrapper wrapper, String name, int mode) throws RemoteException;
    
    int getVersion() throws RemoteException;
    
    IObjectWrapper queryService(IObjectWrapper wrapper, String name, int mode) throws RemoteException;
}
