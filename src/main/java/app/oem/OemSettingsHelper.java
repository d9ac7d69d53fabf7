package app.oem;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Reads the switches that let the app start by itself: the system's background restriction, and
 * the vendor's auto-start switch, which these vendors keep as app op 10008.
 */
public class OemSettingsHelper {
    private static final int OP_AUTO_START = 10008;
    private final Context context;

    public OemSettingsHelper(Context context) {
        this.context = context;
    }

    /** Below API 28 the system has no background restriction, so nothing stops the app. */
    public boolean isAutoStartEnabled() {
        if (Build.VERSION.SDK_INT < 28) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return !activityManager.isBackgroundRestricted();
    }

    /** checkOpNoThrow(int, int, String) is hidden, so it is reached by reflection; false when it can't be. */
    public boolean isAutoStartEnabledForOem() {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Integer mode = (Integer) AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(appOps, OP_AUTO_START, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }
}
