package remote2;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.RemoteObjectWrapper;

/**
 * Binder interface whose calls may cross a process boundary, so each one can throw
 * RemoteException.
 */
public interface ServiceBinderInterface extends IInterface
{
    int checkOperation(RemoteObjectWrapper wrapper, String name, boolean flag) throws RemoteException;
    
    int checkPermission(RemoteObjectWrapper wrapper, String name, boolean flag) throws RemoteException;
    
    RemoteObjectWrapper attachService(RemoteObjectWrapper wrapper, String name, int mode) throws RemoteException;
    
    int getVersion() throws RemoteException;
    
    RemoteObjectWrapper queryService(RemoteObjectWrapper wrapper, String name, int mode) throws RemoteException;
}
