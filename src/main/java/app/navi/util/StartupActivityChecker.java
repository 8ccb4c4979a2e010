/*
 * Reports whether the top activity of the most recent running task is this app's StartupActivity.
 * It compares the package and class name of that activity with hard-coded strings.
 */
package app.navi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public final class StartupActivityChecker {
    public static boolean isStartupActivityOnTop(Context context) {
        // 获取 ActivityManager 服务
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asking for one task yields at most the most recent task. An empty list falls through to
        // false.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.size() > 0) {
            // 获取最近使用的任务
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            return topTask != null && TextUtils.equals(topTask.topActivity.getPackageName(), "com.fenvevia.automap") && TextUtils.equals(topTask.topActivity.getClassName(), "com.fenvevia.automap.activity.StartupActivity");
        }
        return false;
    }
}
