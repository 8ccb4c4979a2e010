/*
 * Toasts on each change of its switch. Checked reports that the settings screen is now prevented
 * from appearing, and unchecked reports that it may appear again. It keeps no state.
 */
package app.navi.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

public final class SettingsVisibilityCheckListener implements CompoundButton.OnCheckedChangeListener {
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Context context = buttonView.getContext();
      String message;
      if (isChecked) {
         message = "已禁止出现设置界面";
      } else {
         message = "已启用出现设置界面";
      }

      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
