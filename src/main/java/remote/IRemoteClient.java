package remote;

import android.os.IInterface;

/**
 * A remote client of NaviControllerService, kept in its callback list.
 */
public interface IRemoteClient extends IInterface {
}
