/*
 * Shows a short toast each time its switch changes. Checked confirms going to the destination
 * directly, and unchecked confirms choosing a route to the destination first.
 */
package app.navi.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

public final class DirectDestinationCheckListener
   implements CompoundButton.OnCheckedChangeListener {
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Context context = buttonView.getContext();
      String message = "已设置为" + (isChecked ? "直接去目的地": "选择路线去目的地");
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
