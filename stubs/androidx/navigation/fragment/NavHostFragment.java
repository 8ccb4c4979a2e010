/*
 * Stand-in for androidx navigation's NavHostFragment and its controller (the real AARs' resources do
 * not link with Debian's aapt). It reads a navigation graph from res/xml (<navigation
 * startDestination> with <fragment android:id android:name> and their <action android:id destination>),
 * shows the start destination in its container, and navigate(actionId) follows an action:
 * onDestroyView() on the shown fragment, then onCreateView and onViewCreated of the destination in
 * the same container.
 */
package androidx.navigation.fragment;

import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

public final class NavHostFragment {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final Map<Fragment, NavHostFragment> controllers = new WeakHashMap<>();

    private final ViewGroup container;
    private final Map<Integer, String> destinations = new HashMap<>();
    private final Map<Integer, Integer> actions = new HashMap<>();
    public Fragment shown;

    public NavHostFragment(ViewGroup container, int graphId) {
        this.container = container;
        int start = 0;
        try (XmlResourceParser parser = container.getResources().getXml(graphId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                int id = parser.getAttributeResourceValue(ANDROID, "id", 0);
                if (parser.getName().equals("navigation")) {
                    start = parser.getAttributeResourceValue(null, "startDestination", 0);
                } else if (parser.getName().equals("fragment")) {
                    destinations.put(id, parser.getAttributeValue(ANDROID, "name"));
                } else if (parser.getName().equals("action")) {
                    actions.put(id, parser.getAttributeResourceValue(null, "destination", 0));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read navigation graph", e);
        }
        show(start);
    }

    /**
     * Returns this stub rather than a NavController, and only for the fragment it is currently
     * showing.
     */
    public static NavHostFragment findNavController(Fragment fragment) {
        NavHostFragment controller = controllers.get(fragment);
        if (controller == null) {
            throw new IllegalStateException("Fragment " + fragment + " is not shown by a NavHostFragment");
        }
        return controller;
    }

    /**
     * Only action ids are looked up, in one map for the whole graph whichever fragment declares
     * them, and no back stack is kept; androidx's NavController.navigate also accepts a
     * destination id and pushes onto a back stack.
     */
    public void navigate(int actionId) {
        Integer destination = actions.get(actionId);
        if (destination == null) {
            throw new IllegalArgumentException("Navigation action " + actionId + " is not in the graph");
        }
        shown.onDestroyView();
        controllers.remove(shown);
        container.removeAllViews();
        show(destination);
    }

    private void show(int destinationId) {
        try {
            Fragment fragment = (Fragment) Class.forName(destinations.get(destinationId)).getDeclaredConstructor().newInstance();
            View view = fragment.onCreateView(LayoutInflater.from(container.getContext()), container, null);
            container.addView(view);
            controllers.put(fragment, this);
            shown = fragment;
            fragment.onViewCreated(view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot show destination " + destinationId, e);
        }
    }
}
