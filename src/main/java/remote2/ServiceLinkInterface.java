package remote2;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.RemoteObjectWrapper;

/**
 * Binder interface; link and unlink take the same arguments, and each call can throw
 * RemoteException.
 */
public interface ServiceLinkInterface extends IInterface
{
    RemoteObjectWrapper linkService(RemoteObjectWrapper wrapper, String name, int mode, RemoteObjectWrapper extra) throws RemoteException;
    
    RemoteObjectWrapper unlinkService(RemoteObjectWrapper wrapper, String name, int mode, RemoteObjectWrapper extra) throws RemoteException;
}
