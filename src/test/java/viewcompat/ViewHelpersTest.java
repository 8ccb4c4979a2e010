/*
 * Tests view and helper classes under Robolectric. The MapTtsSender handler turns queued messages
 * into broadcasts, and the test checks that lower-priority ones are dropped. ViewAnimatorHelper
 * chains property setters with a callback and an update listener, including cancel and null
 * listeners. ViewConfigurationHelper values are compared with the platform's, and ShadePainter's
 * derived alpha colours are checked. FabPreDrawListener's rotation check is tested, and the
 * traffic bar's drawn pixels are read back. Tests put objects into a known state by writing public
 * fields, then idle a looper or draw into a bitmap and check the result.
 */
package viewcompat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.fab.FabPreDrawListener;
import app.shade.ShadePainter;
import app.tts.MapTtsSender;
import com.autonavi.view.drive.NaviHorizontalTmcBarView;
import com.fenvevia.automap.R;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;
import common.AppHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing write real pixels, which the traffic bar test reads
 * back from the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewHelpersTest {
    @Test
    public void mapTtsBroadcastsAndDropsLowerPriority() {
        Application app = RuntimeEnvironment.getApplication();
        // The application is stored in AppHelper.appContext before any message is queued; the
        // broadcasts read below are recorded on this same application's shadow.
        AppHelper.appContext = app;
        MapTtsSender tts = MapTtsSender.INSTANCE;
        // With lastPriority preset to 1, the messages carry arg1 values 2, 1, 2 and arg2 ids 5, 6,
        // 7. Only ids 5 and 7 must be broadcast: the arg1-1 message after a priority-2 one is
        // dropped, while a repeated priority 2 still passes.
        tts.lastPriority = 1;
        tts.handler.sendMessage(Message.obtain(tts.handler, 0, 2, 5, "前方右转"));
        tts.handler.sendMessage(Message.obtain(tts.handler, 0, 1, 6, "dropped"));
        tts.handler.sendMessage(Message.obtain(tts.handler, 0, 2, 7, "same"));
        // The handler belongs to the sender's own thread, so that thread's looper, not the main
        // one, is idled to process all three messages.
        shadowOf(tts.thread.getLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        Intent i = sent.get(0);
        assertEquals("com.fenvevia.autovoice.MAP_TTS", i.getAction());
        // The intent names an explicit receiver class as well as the action.
        assertEquals("com.fenvevia.autovoice.broadreceiver.TTSReceiver", i.getComponent().getClassName());
        assertEquals("前方右转", i.getStringExtra("broad_message"));
        assertEquals("com.fenvevia.automap", i.getStringExtra("package_name"));
        assertEquals(5, i.getIntExtra("broad_message_id", 0));
        assertEquals(7, sent.get(1).getIntExtra("broad_message_id", 0));
    }

    @Test
    public void animatorChainReachesCallbackAndRedrawsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Single-element arrays let the lambdas and the FrameLayout subclass change the counter
        // and swap the per-frame hook, since they can capture only effectively final locals.
        int[] redraws = {0};
        Runnable[] onFrame = {() -> {}};
        FrameLayout parent = new FrameLayout(activity) {
            @Override public void invalidate() { redraws[0]++; onFrame[0].run(); super.invalidate(); }
        };
        View view = new View(activity);
        parent.addView(view);
        activity.setContentView(parent);
        List<String> events = new ArrayList<>();
        ViewAnimationCallback cb = new ViewAnimationCallback() {
            public void onAnimationStart() { events.add("start"); }
            public void onAnimationEnd() { events.add("end"); }
            public void onAnimationCancel(View v) { events.add(v == view ? "cancel" : "cancel?"); }
        };
        ViewAnimatorHelper helper = new ViewAnimatorHelper(view);
        // The count is reset after setContentView, so only redraws caused by the animation are
        // counted.
        redraws[0] = 0;
        helper.setAlpha(0.5f).setTranslationY(10f).setDuration(100).setListener(cb)
                .setUpdateListener(new AnimatedViewOwner(view));
        // 300 ms of main-looper time covers the 100 ms duration, so the animation finishes, ends
        // at its target values and reports start then end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("start", "end"), events);
        assertTrue(redraws[0] > 1);
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(10f, view.getTranslationY(), 0f);

        // Cancelled from the first frame of the next animation.
        events.clear();
        // The hook cancels from inside the first parent redraw of the next animation. The expected
        // order start, cancel, end shows that cancel is reported with the animated view, end still
        // follows, and alpha stops short of 1.
        onFrame[0] = helper::cancelAnimation;
        helper.setAlpha(1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("start", "cancel", "end"), events);
        assertTrue(view.getAlpha() < 1f);
        // The no-op hook is restored so later redraws do not cancel again.
        onFrame[0] = () -> {};

        // Null clears both listeners.
        events.clear();
        // Passing null removes the earlier callback and AnimatedViewOwner. The 50 ms run therefore
        // still reaches alpha 0 but records no events and causes no parent redraws.
        helper.setListener(null).setUpdateListener(null).setAlpha(0f).setDuration(50);
        redraws[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0f, view.getAlpha(), 0f);
        assertTrue(events.isEmpty());
        assertEquals(0, redraws[0]);
    }

    @Test
    public void configurationPaintAndFab() {
        Application app = RuntimeEnvironment.getApplication();
        ViewConfiguration vc = ViewConfiguration.get(app);
        // Each helper result must equal the value ViewConfiguration itself gives on this API
        // level.
        assertEquals(vc.getScaledHorizontalScrollFactor(), ViewConfigurationHelper.getHorizontalScrollFactor(vc, app), 0f);
        assertEquals(vc.getScaledVerticalScrollFactor(), ViewConfigurationHelper.getVerticalScrollFactor(vc, app), 0f);
        assertEquals(vc.getScaledHoverSlop(), ViewConfigurationHelper.getHoverSlop(vc));
        assertEquals(vc.shouldShowMenuShortcutsWhenKeyboardPresent(), ViewConfigurationHelper.shouldShowMenuShortcuts(vc, app));

        ShadePainter painter = new ShadePainter();
        // Base 0xFF112233 yields alpha 0x44, 0x14 and 0x00 over the same RGB 0x112233, and
        // mainPaint takes the strongest one.
        painter.applyBaseColor(0xFF112233);
        assertEquals(0x44112233, painter.alphaStrong);
        assertEquals(0x14112233, painter.alphaMid);
        assertEquals(0x00112233, painter.alphaWeak);
        assertEquals(0x44112233, painter.mainPaint.getColor());

        View view = new View(app);
        int[] redraws = {0};
        // The subclass counts calls to updateFromViewRotation instead of redrawing the view.
        FabPreDrawListener listener = new FabPreDrawListener(new FloatingActionButtonImpl(view) {
            @Override public void updateFromViewRotation() { redraws[0]++; }
        });
        // The first pre-draw sees rotation 0 equal to the stored 0, so no update is made, and it
        // still returns true so drawing goes on. After rotating to 45, two pre-draws make only one
        // update, because the first stores 45 in fab.rotation and the second then sees no change.
        assertTrue(listener.onPreDraw());
        view.setRotation(45f);
        listener.onPreDraw();
        listener.onPreDraw();
        assertEquals(1, redraws[0]);
        assertEquals(45f, listener.fab.rotation, 0f);
    }

    @Test
    public void trafficBarDrawsSegmentsProgressAndCar() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.map_widget_traffic_bar_layout, null);
        NaviHorizontalTmcBarView bar = root.findViewById(R.id.widget_traffic_bar);
        // Slow 0-60, unknown status 9 (drawn as unblocked) 60-120, blocked 120-200; car at 100 of 1000.
        bar.segments = new int[] {2, 300, 9, 300, 3, 400};
        // A length of 1000 over 200 px gives 5 units per pixel, so car position 100 falls at x 20.
        bar.totalLength = 1000;
        bar.carPosition = 100;
        // Exact 200 by 24 measure and layout match the bitmap, so view pixels map one-to-one onto
        // bitmap pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 24);
        Bitmap bitmap = Bitmap.createBitmap(200, 24, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The bar is 3 px high, centred: rows 10-12; the 12 px car is drawn at x 19-30, rows 0-11.
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_no_traffic_color), bitmap.getPixel(10, 12));
        // x 10 lies before the car at x 20 and shows the no-traffic colour, while x 40, past the
        // car, keeps the slow segment's colour.
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_traffic_slow_color), bitmap.getPixel(40, 12));
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_traffic_unblocked_color), bitmap.getPixel(90, 12));
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_traffic_blocked_color), bitmap.getPixel(160, 12));
        assertEquals(0xFF1E5ADC, bitmap.getPixel(25, 8));
        // (160, 5) is above the 3 px bar and away from the car, so nothing is drawn there and the
        // pixel stays fully transparent.
        assertEquals(0, bitmap.getPixel(160, 5));
    }
}
