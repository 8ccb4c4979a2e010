/*
 * Click handler that moves from SecondFragment back to FirstFragment. It finds the NavController
 * from the held fragment and runs the navigation action defined for that direction.
 */
package app.navi.util;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.fenvevia.automap.R;
import com.fenvevia.automap.activity.SecondFragment;

public final class SecondFragmentClickListener
   implements View.OnClickListener {
   public final SecondFragment fragment;

   public SecondFragmentClickListener(SecondFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
       NavHostFragment.findNavController(this.fragment).navigate(R.id.action_SecondFragment_to_FirstFragment);
   }
}
