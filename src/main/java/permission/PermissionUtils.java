/*
 * Collects a fragment, a request code and a list of permissions, and start() passes them to the
 * fragment's requestPermissions. requestCode() and permissions() must be called before start(); a
 * code that was never set is sent as 0. The code lets the fragment tell this request apart in
 * onRequestPermissionsResult.
 */
package permission;

import android.support.v4.app.Fragment;

/** Asks for permissions through a fragment: with(fragment).requestCode(n).permissions(...).start(); the answer comes to the fragment's onRequestPermissionsResult. */
public class PermissionUtils {
    private final Fragment fragment;
    private int requestCode;
    private String[] permissions;

    private PermissionUtils(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionUtils with(Fragment fragment) {
        return new PermissionUtils(fragment);
    }

    public PermissionUtils requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionUtils permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void start() {
        fragment.requestPermissions(permissions, requestCode);
    }
}
