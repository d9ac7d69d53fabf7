/*
 * Decides whether the app may start on its own: it first asks a platform permission checker picked
 * by SDK level, and only if that fails does it fall back to a brand-specific setting read through
 * OemSettingsHelper.
 */
package app.autostart;

import android.content.Context;
import android.os.Build;

import app.oem.OemSettingsHelper;

public class AutoStartChecker {

    public static boolean isAutoStartEnabled(Context context) {
        // Level 23 and up uses the Marshmallow checker, older levels the legacy one; because of
        // ||, the brand check runs only when this returns false.
        return (Build.VERSION.SDK_INT >= 23 ? new MarshmallowPermissionChecker(context) : new LegacyPermissionChecker(context)).isGranted()
                || isBrandAutoStartEnabled(context);
    }

    public static boolean isBrandAutoStartEnabled(Context context) {
        OemSettingsHelper checker = new OemSettingsHelper(context);

        // OnePlus, Motorola and Xiaomi devices use a separate check
        return (
                (!Build.BRAND.contains("oneplus")
                        && !Build.BRAND.contains("moto")
                        && !Build.BRAND.contains("Xiaomi") ? checker.isAutoStartEnabled() : checker.isAutoStartEnabledForOem())
        );
    }

}
