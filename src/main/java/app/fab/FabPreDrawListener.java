/*
 * Watches a floating action button's view before each draw and, when the view's rotation has
 * moved, copies the new angle into the button implementation and has it update itself.
 */
package app.fab;

import android.view.ViewTreeObserver;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final FloatingActionButtonImpl fab;

	public FabPreDrawListener(FloatingActionButtonImpl fab)
	{
		this.fab = fab;
	}

	@Override
	public final boolean onPreDraw()
	{
		float rotation = fab.view.getRotation();

		// Calls updateFromViewRotation() only when the view's rotation changed since the last
		// pre-draw.
		if (fab.rotation != rotation)
		{
			fab.rotation = rotation;

			fab.updateFromViewRotation();
		}
		// Returning true lets the current draw go ahead.
		return true;
	}
}
