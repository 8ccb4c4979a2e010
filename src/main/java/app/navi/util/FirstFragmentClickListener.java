/*
 * Click handler that moves from FirstFragment to SecondFragment. It finds the NavController from
 * the held fragment and runs the navigation action defined for that pair.
 */
package app.navi.util;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.fenvevia.automap.R;
import com.fenvevia.automap.activity.FirstFragment;

public final class FirstFragmentClickListener
   implements View.OnClickListener {
   /**
    * The fragment must be attached to a navigation host when the click arrives, because the
    * NavController is looked up from it on each click.
    */
   public final FirstFragment fragment;

   public FirstFragmentClickListener(FirstFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
       NavHostFragment.findNavController(this.fragment).navigate(R.id.action_FirstFragment_to_SecondFragment);
   }
}
