package viewcompat;

import android.view.View;

/**
 * The update callback of an animated view: owner.host is the view whose parent each frame redraws.
 */
public final class AnimatedViewOwner implements UpdateCallback {
    public final Owner owner;

    public AnimatedViewOwner(View host) {
        this.owner = new Owner(host);
    }

    public static final class Owner {
        public final View host;

        public Owner(View host) {
            this.host = host;
        }
    }
}
