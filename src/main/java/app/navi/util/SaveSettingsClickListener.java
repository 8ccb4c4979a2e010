/*
 * Saves the settings screen on click. It reads the package-name field and seven switches, writes
 * them under fixed keys into the given SharedPreferences, then copies the package name and six of
 * the switch values into static fields of StartupActivity. It finishes with a toast asking for the
 * map to be reopened. The widgets themselves are held, not their values, so each click reads their
 * state at that moment.
 */
package app.navi.util;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.fenvevia.automap.activity.StartupActivity;

public final class SaveSettingsClickListener
   implements View.OnClickListener {
   public final SharedPreferences preferences;
   public final EditText packageNameInput;
   public final Switch directHomeSwitch;
   public final Switch directCompanySwitch;
   public final Switch directPointSwitch;
   public final Switch withMainSwitch;
   public final Switch closeSettingSwitch;
   public final Switch headUpSwitch;
   public final Switch threeDSwitch;

   /**
    * All nine references are stored exactly as given. Nothing is read from the widgets until a
    * click happens.
    */
   public SaveSettingsClickListener(SharedPreferences preferences, EditText packageNameInput, Switch directHomeSwitch, Switch directCompanySwitch, Switch directPointSwitch, Switch withMainSwitch, Switch closeSettingSwitch, Switch headUpSwitch, Switch threeDSwitch) {
      this.preferences = preferences;
      this.packageNameInput = packageNameInput;
      this.directHomeSwitch = directHomeSwitch;
      this.directCompanySwitch = directCompanySwitch;
      this.directPointSwitch = directPointSwitch;
      this.withMainSwitch = withMainSwitch;
      this.closeSettingSwitch = closeSettingSwitch;
      this.headUpSwitch = headUpSwitch;
      this.threeDSwitch = threeDSwitch;
   }

   @Override
   public final void onClick(View view) {
      SharedPreferences.Editor editor = this.preferences.edit();
      // These key strings are the only link to whatever reads the preferences back. Renaming one
      // would leave the previously saved value under the old key, unread.
      editor.putString("gaodepackagename", this.packageNameInput.getText().toString());
      editor.putBoolean("isdirecthome", this.directHomeSwitch.isChecked());
      editor.putBoolean("isdirectcomp", this.directCompanySwitch.isChecked());
      editor.putBoolean("isdirectpoint", this.directPointSwitch.isChecked());
      editor.putBoolean("isswithmain", this.withMainSwitch.isChecked());
      editor.putBoolean("isclosesetting", this.closeSettingSwitch.isChecked());
      editor.putBoolean("ischetou", this.headUpSwitch.isChecked());
      editor.putBoolean("is3d", this.threeDSwitch.isChecked());
      // commit() writes synchronously, unlike apply(), so the preferences are stored before the
      // static fields change and the toast appears. Its boolean result is not checked.
      editor.commit();
      // Setting the static fields as well lets code in this process that reads StartupActivity's
      // fields see the new values without reloading preferences. The package name is read from the
      // field a second time here.
      StartupActivity.mapPackageName = this.packageNameInput.getText().toString();
      StartupActivity.directHome = this.directHomeSwitch.isChecked();
      StartupActivity.directCompany = this.directCompanySwitch.isChecked();
      StartupActivity.switchMainRoad = this.withMainSwitch.isChecked();
      StartupActivity.directPoint = this.directPointSwitch.isChecked();
      StartupActivity.headUp = this.headUpSwitch.isChecked();
      StartupActivity.threeD = this.threeDSwitch.isChecked();
      // The toast tells the user to close and reopen the map for the saved settings to take
      // effect.
      Toast.makeText(view.getContext(), "保存成功！请关闭后重新打开地图！", Toast.LENGTH_SHORT).show();
   }
}
