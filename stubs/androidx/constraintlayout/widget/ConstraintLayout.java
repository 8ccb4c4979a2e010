/*
 * Stand-in for androidx's ConstraintLayout: a plain ViewGroup that stacks its children at its top
 * left. The real AAR's resources cannot be linked by Debian's aapt.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
