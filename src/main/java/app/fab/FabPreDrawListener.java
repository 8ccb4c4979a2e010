package app.fab;

import android.view.ViewTreeObserver;
import com.google.android.material.floatingactionbutton.d_2;

public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final d_2 fab;

	public FabPreDrawListener(d_2 fab)
	{
		this.fab = fab;
	}

	@Override
	public final boolean onPreDraw()
	{
		d_2 fab = this.fab;
		float rotation = fab.y.getRotation();

		// Calls t() only when the view's rotation changed since the last pre-draw.
		if (fab.r_3 != rotation)
		{
			fab.r_3 = rotation;

			fab.t();
		}
		// True lets this draw proceed.
		return true;
	}
}
