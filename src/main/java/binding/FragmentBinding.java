package binding;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding shared by both fragments; variant 0 is FirstFragment's layout, 1 SecondFragment's.
 */
public final class FragmentBinding {
    public final ConstraintLayout root;
    public final Button button;
    public final int variant;

    public FragmentBinding(ConstraintLayout root, Button button, int variant) {
        this.root = root;
        this.button = button;
        this.variant = variant;
    }
}
