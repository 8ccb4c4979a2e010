/*
 * Adapts Animator lifecycle events to a ViewAnimationCallback. Start and end are forwarded without
 * arguments, and cancel also passes the animated view. Repeat, pause and resume keep the adapter's
 * empty defaults.
 */
package viewcompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationListener extends AnimatorListenerAdapter {
   public final ViewAnimationCallback callback;
   public final View view;

   public AnimationListener(ViewAnimationCallback callback, View view) {
      this.callback = callback;
      this.view = view;
   }

   @Override
   public final void onAnimationCancel(Animator animation) {
      this.callback.onAnimationCancel(this.view);
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      this.callback.onAnimationEnd();
   }

   @Override
   public final void onAnimationStart(Animator animation) {
      this.callback.onAnimationStart();
   }
}
