/*
 * Stand-in for the minified material FloatingActionButton impl d_2: y is its view, r_3 the rotation
 * it last drew for, and t() redraws the button for the new rotation.
 */
package com.google.android.material.floatingactionbutton;

import android.view.View;

public class d_2 {
    public final View y;
    public float r_3;

    public d_2(View y) {
        this.y = y;
    }

    public void t() {
        y.invalidate();
    }
}
