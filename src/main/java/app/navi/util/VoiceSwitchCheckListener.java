/*
 * Toasts whether switching between main and side roads by voice has been turned on or off. The
 * message follows the new checked state of its switch.
 */
package app.navi.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

public final class VoiceSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Context context = buttonView.getContext();
      String message;
      if (isChecked) {
         message = "已开启语音切换主辅路";
      } else {
         message = "已关闭语音切换主辅路";
      }

      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
