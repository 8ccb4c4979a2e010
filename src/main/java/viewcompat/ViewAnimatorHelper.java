/*
 * Wraps a view's ViewPropertyAnimator behind a chainable API that reaches the view only through a
 * weak reference. Each method dereferences it again; if the view has been collected, the call does
 * nothing but still returns this, so chains keep working. The listener setters wrap callbacks in
 * AnimationListener or AnimationUpdateListener, and passing null clears the listener on the
 * animator.
 */
package viewcompat;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;

public final class ViewAnimatorHelper {
   /**
    * Because this reference is weak, the helper does not keep the view alive.
    */
   public WeakReference<View> viewRef;

   public ViewAnimatorHelper(View view) {
      this.viewRef = new WeakReference<>(view);
   }

   /**
    * Takes the already dereferenced view instead of reading viewRef, so the caller must pass a
    * non-null view. A null callback removes any listener set before.
    */
   public final void applyListener(View view, ViewAnimationCallback callback) {
      if (callback != null) {
         ViewPropertyAnimator animator = view.animate();
         animator.setListener(new AnimationListener(callback, view));
      } else {
         view.animate().setListener(null);
      }

   }

   /**
    * view.animate() returns the same animator for a view on every call, so successive setters
    * configure one pending animation rather than separate ones.
    */
   public final ViewAnimatorHelper setAlpha(float toAlpha) {
      View view = this.viewRef.get();
      if (view != null) {
         view.animate().alpha(toAlpha);
         return this;
      } else {
         return this;
      }
   }

   public final ViewAnimatorHelper setDuration(long duration) {
      View view = this.viewRef.get();
      if (view != null) {
         view.animate().setDuration(duration);
         return this;
      } else {
         return this;
      }
   }

   public final void cancelAnimation() {
      View view = this.viewRef.get();
      if (view != null) {
         // If an animation is running, cancelling it makes an attached AnimationListener forward
         // onAnimationCancel with the view to its callback.
         view.animate().cancel();
      }

   }

   public final ViewAnimatorHelper setListener(ViewAnimationCallback listener) {
      View view = this.viewRef.get();
      if (view != null) {
         this.applyListener(view, listener);
         return this;
      } else {
         return this;
      }
   }

   public final ViewAnimatorHelper setTranslationY(float translationY) {
      View view = this.viewRef.get();
      if (view != null) {
         view.animate().translationY(translationY);
         return this;
      } else {
         return this;
      }
   }

   public final ViewAnimatorHelper setUpdateListener(UpdateCallback updateCallback) {
      View view = this.viewRef.get();
      if (view != null) {
         // Left null when no callback is given, so setUpdateListener(null) clears the current
         // update listener.
         AnimationUpdateListener updateListener = null;
         if (updateCallback != null) {
            updateListener = new AnimationUpdateListener(updateCallback, view);
         }

         ViewPropertyAnimator animator = view.animate();
         animator.setUpdateListener(updateListener);
         return this;
      } else {
         return this;
      }
   }
}
