/*
 * Runs the app's launch flow under Robolectric and prints what happens, with no assertions. A
 * MapProtocolBinder is registered for the map's protocol service component so that binding to it
 * succeeds. MainActivity is built, and the activity it starts is built from that same intent. That
 * activity's layout children are then listed, the switch matched by its label is turned on, the
 * button is clicked, and MainActivity is built again to print what it starts then.
 */
package example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvevia.automap.activity.MainActivity;
import com.lanvato.protocol.service.ProtocolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mapstub.MapProtocolBinder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does, with Robolectric as the device: the launcher MainActivity,
 * then the settings screen it opens, Save with close-setting on, and the launcher again.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The host's part: the map's protocol service stand-in where ProtocolService binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.autonavi.amapauto.chenmo", ProtocolService.MAP_PROTOCOL_SERVICE), new MapProtocolBinder());

        // If MainActivity starts nothing, launch returns null and getComponent throws
        // NullPointerException here.
        Intent opened = launch();
        System.out.println("MainActivity opened: " + opened.getComponent().getClassName());
        // The settings activity is built from the intent MainActivity sent, so it receives the
        // same extras; its class is resolved from the intent's component name.
        Activity settings = Robolectric.buildActivity(settingsClass(opened), opened).setup().get();
        // Child 0 of the content frame is the root view given to setContentView, and only its
        // direct children are searched, so a switch or button nested deeper is not found.
        ViewGroup layout = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        Switch closeSetting = null;
        Button save = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Switch extends Button, which extends TextView, so a switch prints both its text and
            // its on/off state.
            String state = child instanceof Switch ? (((Switch) child).isChecked() ? " [on]" : " [off]") : "";
            String text = child instanceof TextView ? ": " + ((TextView) child).getText() : "";
            System.out.println("  " + child.getClass().getSimpleName() + text + state);
            // Because Switch is a subclass of Button, the button branch must exclude switches; if
            // several buttons are present, the last one is kept as save.
            if (child instanceof Switch && ((Switch) child).getText().toString().contains("不再出现")) {
                closeSetting = (Switch) child;
            } else if (child instanceof Button && !(child instanceof Switch)) {
                save = (Button) child;
            }
        }
        // If either lookup found nothing, its variable is still null and this line throws
        // NullPointerException.
        closeSetting.setChecked(true);
        save.performClick();
        System.out.println("Saved with close-setting on; launching MainActivity again");
        System.out.println("MainActivity opened: " + launch());
    }

    private static Intent launch() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes and returns the earliest intent the activity started, or
        // null when none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> settingsClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
