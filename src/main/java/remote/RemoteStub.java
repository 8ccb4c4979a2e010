package remote;

import android.os.Binder;

/**
 * The binder NaviControllerService gives clients that bind with "from" = "remoter".
 */
public class RemoteStub extends Binder {
}
