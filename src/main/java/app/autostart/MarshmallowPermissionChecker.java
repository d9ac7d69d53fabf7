package app.autostart;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * From API 23 the app asks for its own runtime permission state.
 */
public class MarshmallowPermissionChecker implements PermissionChecker {
    private final Context context;

    public MarshmallowPermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isGranted() {
        return context.checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED;
    }
}
