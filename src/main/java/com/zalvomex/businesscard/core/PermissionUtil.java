/*
 * Checks a set of Android runtime permissions and reports one outcome through a Callback. validate
 * stores the callback, then either accepts at once below API 23 or lets checkPermission walk the
 * permissions in order and raise one PermissionAskListener event. A request started by
 * onNeedPermission goes to the Activity with request code 1001. The Activity must pass the result
 * back to onPermissionsResult, which reports to the callback stored by the most recent validate
 * call. Whether each permission was asked before is kept in SharedPreferencesManager under the
 * permission name.
 */
package com.zalvomex.businesscard.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    /**
     * Status passed to refused when the system can show a rationale, and for each denial in a
     * request result.
     */
    public static final int DENIED = 0;
    /**
     * Status passed to refused for a permission that is not granted, shows no rationale and was
     * asked before.
     */
    public static final int DISABLED = 1;

    /**
     * Replaced on every validate call and read later by onPermissionsResult, so a second validate
     * before a result arrives redirects that result to the newer callback.
     */
    private Callback callback;
    /**
     * Cast to Activity to request permissions and query rationales, so on API 23 or above it must
     * be an Activity.
     */
    private Context context;

    public PermissionUtil(Context context) {
        this.context = context;
    }

    public void validate(String[] permissions, Callback callback) {
        this.callback = callback;

        // Below API 23 permissions are granted at install time, so accepted is called without
        // checking anything.
        if (!shouldAskPermission()) {
            callback.accepted();
        } else {
            checkPermission(context, permissions, new PermissionAskListener() {
                @Override
                public void onNeedPermission(String[] permissions) {
                    // Each permission not yet granted is recorded as asked once, here, as the
                    // request is made.
                    for (String permission : permissions) {
                        if (shouldAskPermission(context, permission))
                            SharedPreferencesManager.firstTimeAskingPermission(context, permission, false);
                    }
                    // 1001 must match the code tested in onPermissionsResult. The array holds
                    // every permission given to validate, including ones already granted, which
                    // the loop above skips when recording.
                    ActivityCompat.requestPermissions((Activity) context, permissions, 1001);
                }

                @Override
                public void onPermissionPreviouslyDenied(String[] permissions) {
                    PermissionUtil.this.callback.refused(DENIED, permissions);
                }

                @Override
                public void onPermissionDisabled(String[] permissions) {
                    PermissionUtil.this.callback.refused(DISABLED, permissions);
                }

                @Override
                public void onPermissionGranted(String[] permissions) {
                    PermissionUtil.this.callback.accepted();
                }
            });
        }
    }

    /**
     * Forward the Activity's permission result here. Each denied permission fires its own
     * refused(DENIED) call. accepted() fires only if no entry is denied. An empty result fires
     * nothing.
     */
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1001) {
            boolean denied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    callback.refused(DENIED, new String[] {permissions[i]});
                    denied = true;
                } else if (i == permissions.length - 1 && !denied) {
                    callback.accepted();
                }
            }
        }
    }

    /**
     * For a non-empty array this calls exactly one listener method, and for an empty array none.
     * It stops at the first permission that shows a rationale or counts as disabled; otherwise it
     * decides at the last index between requesting and granting. Example: with A granted and B
     * never asked, the loop reaches B last and calls onNeedPermission with [A, B].
     */
    @TargetApi(23)
    private static void checkPermission(Context context, String[] permissions, PermissionAskListener listener) {
        String[] perms = new String[permissions.length];
        // Becomes true once any permission still needs its first request, so a granted last
        // permission still leads to a request.
        boolean ask = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            if (shouldAskPermission(context, permission)) {
                // A rationale is shown when the user denied before without choosing not to be
                // asked again; the walk ends here.
                if(((Activity)context).shouldShowRequestPermissionRationale(permission)) {
                    perms[i] = permission;
                    // Only the slots up to this permission are filled; later slots stay null in
                    // the array passed out.
                    listener.onPermissionPreviouslyDenied(perms);
                    return;
                } else {
                    // A permission not granted, with no rationale and asked before, is treated as
                    // disabled ("don't ask again"). The first ask is recorded when the request is
                    // made.
                    if(SharedPreferencesManager.isFirstTimeAskingPermission(context, permission)){
                        ask = true;
                        if (i == permissions.length - 1) {
                            perms[i] = permission;
                            // The request is made only when the last permission is reached.
                            listener.onNeedPermission(perms);
                        } else {
                            perms[i] = permission;
                        }

                    } else{
                        perms[i] = permission;
                        // Same partly filled array as in the rationale case.
                        listener.onPermissionDisabled(perms);
                        return;
                    }
                }
            } else {
                if (i == permissions.length - 1) {
                    perms[i] = permission;
                    // Earlier first-time permissions still need the request.
                    if (ask)
                        listener.onNeedPermission(perms);
                    else
                        listener.onPermissionGranted(perms);
                } else {
                    perms[i] = permission;
                }
            }
        }
    }

    /**
     * True only on API 23 or above when the permission is not currently granted.
     */
    private static boolean shouldAskPermission(Context context, String permission){
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Events raised by checkPermission; validate turns them into Callback calls or a permission
     * request.
     */
    public interface PermissionAskListener {

        void onNeedPermission(String[] permission);

        void onPermissionPreviouslyDenied(String[] permission);

        void onPermissionDisabled(String[] permission);

        void onPermissionGranted(String[] permission);

    }

    /**
     * Outcome seen by callers of validate; refused gets DENIED or DISABLED together with the
     * permissions concerned.
     */
    public interface Callback {
        void accepted();

        void refused(int status, String[] denies);
    }
}
