package common;

import android.content.Context;
import android.view.View;

import com.fenvevia.automap.R;

/**
 * Process-wide helpers: the application context set by the first entry point (MainActivity or
 * ProtocolService), the traffic bar's styleable, and the view lookup used by the fragment bindings.
 */
public final class AppHelper {
    public static Context appContext;

    /**
     * Attribute ids read by NaviHorizontalTmcBarView: index 0 car drawable, 1 car size, 2 bar height.
     */
    public static final int[] tmcBarAttrs = R.styleable.NaviHorizontalTmcBarView;

    public static Context getContext() {
        return appContext;
    }

    /**
     * Finds a view by id below the given root, or null when the root holds none.
     */
    public static View findChildView(View root, int id) {
        return root.findViewById(id);
    }
}
