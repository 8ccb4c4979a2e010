/*
 * Checked-state listener for one of two mutually exclusive heading switches. It holds the partner
 * switch, turns the partner off when its own switch turns on, and toasts the heading mode that
 * applies after waypoints are added.
 */
package app.navi.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

public final class Heading3DCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final Switch headingSwitch;

   public Heading3DCheckListener(Switch headingSwitch) {
      this.headingSwitch = headingSwitch;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      String message;
      Context context;
      if (isChecked) {
         // The two heading switches are mutually exclusive
         this.headingSwitch.setChecked(false);
         context = buttonView.getContext();
         message = "设置添加途径点后3D车头向上！";
      } else {
         // An uncheck while the partner is still on returns without a toast. This keeps a switch
         // that was forced off by its partner turning on from producing a second message.
         if (this.headingSwitch.isChecked()) {
            return;
         }

         context = buttonView.getContext();
         message = "设置添加途径点后2D正北向上！";
      }

      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
