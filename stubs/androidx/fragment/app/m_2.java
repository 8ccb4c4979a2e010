/*
 * Stand-in for androidx's Fragment as the minified library names it (no served package holds this
 * name): C creates the view, L is told the view was created, D that it was destroyed, and E records
 * the destroy. NavHostFragment drives it.
 */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m_2 {
    public boolean E;

    public View C(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void L(View view) {
    }

    public void D() {
    }
}
