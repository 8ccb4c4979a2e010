/*
 * Stand-in for material's FloatingActionButtonImpl: view is its button, rotation the rotation it
 * last drew for, and updateFromViewRotation() redraws the button for the new rotation.
 */
package com.google.android.material.floatingactionbutton;

import android.view.View;

public class FloatingActionButtonImpl {
    public final View view;
    public float rotation;

    public FloatingActionButtonImpl(View view) {
        this.view = view;
    }

    public void updateFromViewRotation() {
        view.invalidate();
    }
}
