package viewcompat;

import android.view.View;

/**
 * The update callback of an animated view: this$0.host is the view whose parent each frame redraws.
 */
public final class AnimatedViewOwner implements UpdateCallback {
    public final Owner this$0;

    public AnimatedViewOwner(View host) {
        this.this$0 = new Owner(host);
    }

    public static final class Owner {
        public final View host;

        public Owner(View host) {
            this.host = host;
        }
    }
}
