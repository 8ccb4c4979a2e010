/*
 * Shows a short toast each time its switch changes. Checked confirms going home directly, and
 * unchecked confirms choosing a route home first.
 */
package app.navi.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

public final class DirectHomeCheckListener
   implements CompoundButton.OnCheckedChangeListener {
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Context context = buttonView.getContext();
      String message = "已设置为" + (isChecked ? "直接回家": "选择路线回家");
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
