package viewcompat;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * The callback must be an AnimatedViewOwner whose host has a View parent, or each frame throws.
 */
public final class AnimationUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final UpdateCallback callback;

    public AnimationUpdateListener(UpdateCallback callback, View invalidateView) {
        this.callback = callback;
    }

    // Redraws the parent of the owner's host view on every animation frame
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ((View) ((AnimatedViewOwner) callback).owner.host.getParent()).invalidate();
    }
}
