/*
 * Reports whether RECEIVE_BOOT_COMPLETED is granted; implementations differ by API level.
 */
package app.autostart;

public interface PermissionChecker {
    boolean isGranted();
}
