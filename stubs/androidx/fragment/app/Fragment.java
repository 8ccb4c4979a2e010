/*
 * Stand-in for androidx's Fragment (the real AAR's resources do not link with Debian's aapt):
 * onCreateView creates the view, onViewCreated is told it was created, onDestroyView that it was
 * destroyed, and mCalled records the destroy. NavHostFragment drives it.
 */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    public boolean mCalled;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }
}
