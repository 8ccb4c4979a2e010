/*
 * Supplies ViewConfiguration values with fallbacks for older API levels. Each getter uses the
 * platform method when the running SDK has it, and otherwise derives a substitute. Scroll factors
 * come from a reflective lookup made on API 25 or from the theme's list item height. Hover slop
 * falls back to half the touch slop, and the menu-shortcut flag is read from a framework boolean
 * resource by name.
 */
package viewcompat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class ViewConfigurationHelper {
   /**
    * Stays null unless the static block found the method, and that lookup is only attempted on API
    * 25.
    */
   public static Method scaledScrollFactorMethod;

   static {
      // The scroll factor getter is looked up reflectively on API 25 only
      if (Build.VERSION.SDK_INT == 25) {
         try {
            scaledScrollFactorMethod = ViewConfiguration.class.getDeclaredMethod("getScaledScrollFactor");
         } catch (Exception e) {
         }
      }

   }

   public static float getScrollFactor(ViewConfiguration configuration, Context context) {
      if (Build.VERSION.SDK_INT >= 25 && scaledScrollFactorMethod != null) {
         try {
            // The reflective getter returns a boxed int, so the factor is a whole number of
            // pixels. Any reflection failure falls through to the theme-based fallback below.
            int factor = (Integer)scaledScrollFactorMethod.invoke(configuration);
            return factor;
         } catch (Exception e) {
         }
      }

      // Fall back to the theme's preferred list item height
      TypedValue value = new TypedValue();
      Theme theme = context.getTheme();
      // Example: a list item height of 64dp at density 2.0 resolves to 128 pixels, which becomes
      // the scroll factor. An unresolved attribute gives a factor of 0.
      if (theme.resolveAttribute(android.R.attr.listPreferredItemHeight, value, true)) {
         return value.getDimension(context.getResources().getDisplayMetrics());
      } else {
         return 0.0F;
      }
   }

   public static float getHorizontalScrollFactor(ViewConfiguration configuration, Context context) {
      // API 26 and later expose a separate horizontal factor. Earlier versions return the same
      // single scroll factor used for vertical scrolling.
      return Build.VERSION.SDK_INT >= 26 ? configuration.getScaledHorizontalScrollFactor() : getScrollFactor(configuration, context);
   }

   public static int getHoverSlop(ViewConfiguration configuration) {
      // Integer division rounds down. For example, a touch slop of 16 pixels gives a hover slop of
      // 8, and 15 gives 7.
      return Build.VERSION.SDK_INT >= 28 ? configuration.getScaledHoverSlop() : configuration.getScaledTouchSlop() / 2;
   }

   public static float getVerticalScrollFactor(ViewConfiguration configuration, Context context) {
      return Build.VERSION.SDK_INT >= 26 ? configuration.getScaledVerticalScrollFactor() : getScrollFactor(configuration, context);
   }

   public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration, Context context) {
      if (Build.VERSION.SDK_INT >= 28) {
         return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
      } else {
         Resources resources = context.getResources();
         // getIdentifier returns 0 when the framework has no resource by that name, and that case
         // is treated as false.
         int identifier = resources.getIdentifier("config_showMenuShortcutsWhenKeyboardPresent", "bool", "android");
         return identifier != 0 && resources.getBoolean(identifier);
      }
   }
}
