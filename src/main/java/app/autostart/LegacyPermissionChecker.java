package app.autostart;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Below API 23 the package manager tells whether the package holds the permission.
 */
public class LegacyPermissionChecker implements PermissionChecker {
    private final Context context;

    public LegacyPermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isGranted() {
        return context.getPackageManager().checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
