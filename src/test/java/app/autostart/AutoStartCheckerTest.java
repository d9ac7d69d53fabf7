/*
 * Robolectric tests of AutoStartChecker's two checks. Each test sets the inputs through shadows
 * and then asserts what the checker reports. The inputs are the system background restriction, the
 * vendor app op 10008 for this app's uid and package, the RECEIVE_BOOT_COMPLETED grant, the brand
 * and, in one test, the API level.
 */
package app.autostart;

import static android.Manifest.permission.RECEIVE_BOOT_COMPLETED;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutoStartCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets op 10008 for this uid and package, the same triple OemSettingsHelper passes to
     * checkOpNoThrow.
     */
    private void setVendorSwitch(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(10008, Process.myUid(), app.getPackageName(), mode);
    }

    private void setBackgroundRestricted(boolean restricted) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setBackgroundRestricted(restricted);
    }

    @Test
    public void isAutoStartEnabledTakesThePermissionAloneOrTheBrandSwitch() {
        // While the app is restricted and lacks the permission, auto-start reads as off. Granting
        // the permission alone turns it on, and once it is denied again, lifting the restriction
        // is enough.
        setBackgroundRestricted(true);
        assertFalse(AutoStartChecker.isAutoStartEnabled(app));
        shadowOf(app).grantPermissions(RECEIVE_BOOT_COMPLETED);
        assertTrue(AutoStartChecker.isAutoStartEnabled(app));
        shadowOf(app).denyPermissions(RECEIVE_BOOT_COMPLETED);
        setBackgroundRestricted(false);
        assertTrue(AutoStartChecker.isAutoStartEnabled(app));
    }

    @Test
    public void isBrandAutoStartEnabledReadsTheSystemSwitchForOtherBrands() {
        // For a brand outside the vendor list, an allowed vendor op doesn't help while the system
        // restricts the app, and an ignored one doesn't hurt once the restriction is lifted.
        ShadowBuild.setBrand("google");
        setVendorSwitch(AppOpsManager.MODE_ALLOWED);
        setBackgroundRestricted(true);
        assertFalse(AutoStartChecker.isBrandAutoStartEnabled(app));
        setBackgroundRestricted(false);
        setVendorSwitch(AppOpsManager.MODE_IGNORED);
        assertTrue(AutoStartChecker.isBrandAutoStartEnabled(app));
    }

    @Test
    public void vendorBrandsAsTheCodeSpellsThemReadTheVendorSwitch() {
        setBackgroundRestricted(true);
        // With the restriction on, these brands follow the vendor op alone. The match is on the
        // spelling as given, so lowercase xiaomi below falls back to the restriction and gets
        // false.
        for (String brand : new String[] {"oneplus", "motorola", "Xiaomi"}) {
            ShadowBuild.setBrand(brand);
            setVendorSwitch(AppOpsManager.MODE_ALLOWED);
            assertTrue(brand, AutoStartChecker.isBrandAutoStartEnabled(app));
            setVendorSwitch(AppOpsManager.MODE_IGNORED);
            assertFalse(brand, AutoStartChecker.isBrandAutoStartEnabled(app));
        }
        ShadowBuild.setBrand("xiaomi");
        setVendorSwitch(AppOpsManager.MODE_ALLOWED);
        assertFalse(AutoStartChecker.isBrandAutoStartEnabled(app));
    }

    @Test
    public void olderSystemsAskThePackageManagerAndHaveNoBackgroundRestriction() {
        // At API 22 there is no background restriction, so setting one still leaves the check
        // true.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        setBackgroundRestricted(true);
        ShadowBuild.setBrand("google");
        assertTrue(AutoStartChecker.isBrandAutoStartEnabled(app));

        ShadowBuild.setBrand("Xiaomi");
        setVendorSwitch(AppOpsManager.MODE_IGNORED);
        // Granting through the application shadow isn't enough here. The pre-23 path asks the
        // package manager, which answers from the package info's requested permissions and their
        // flags, set below.
        shadowOf(app).grantPermissions(RECEIVE_BOOT_COMPLETED);
        assertFalse(AutoStartChecker.isAutoStartEnabled(app));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {RECEIVE_BOOT_COMPLETED};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertTrue(AutoStartChecker.isAutoStartEnabled(app));
    }
}
