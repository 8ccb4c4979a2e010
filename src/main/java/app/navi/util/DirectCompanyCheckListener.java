package app.navi.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

/**
 * Shows a short toast naming the chosen company routing mode; nothing is saved here.
 */
public final class DirectCompanyCheckListener
   implements CompoundButton.OnCheckedChangeListener {
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Context context = buttonView.getContext();
      StringBuilder builder = new StringBuilder();
      builder.append("已设置为").append(isChecked ? "直接去公司": "选择路线去公司");
      String message = builder.toString();
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
