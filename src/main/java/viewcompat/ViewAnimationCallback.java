package viewcompat;

import android.view.View;

/**
 * Receives the animation events that AnimationListener passes on.
 */
public interface ViewAnimationCallback {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel(View view);
}
