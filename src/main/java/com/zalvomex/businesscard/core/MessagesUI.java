/*
 * Shows the app's modal alert dialogs: two permission prompts and a plain message. Each dialog
 * comes from a baseAlertBuilder overload that makes it non-cancelable, so the user must press a
 * button to leave it. The permission prompts cast the Context to Activity, so callers must pass an
 * Activity.
 */
package com.zalvomex.businesscard.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.zalvomex.businesscard.R;

public class MessagesUI {

    /**
     * Retry re-requests the given permissions with request code 1001, so the calling activity sees
     * the outcome in onRequestPermissionsResult. The other button closes the dialog and, when
     * finishActivity is true, finishes the activity.
     */
    public static void messagePermissionDenied(final Context context, String rationale, final String[] permission,
                                               final boolean finishActivity) {
        baseAlertBuilder(context, R.string.title_permission_denied)
                .setMessage(rationale)
                .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions((Activity) context, permission, 1001);
                    }
                })
                .setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishActivity)
                            ((Activity) context).finish();
                    }
                }).show();
    }

    /**
     * Yes opens this app's details page in system settings with request code 1002, so the return
     * arrives in the activity's onActivityResult; no dismisses the dialog and optionally finishes
     * the activity, like the denied prompt.
     */
    public static void messagePermissionDisabled(final Context context, String rationale, final boolean finishActivity) {
        baseAlertBuilder(context, R.string.title_permission_denied)
                .setMessage(rationale)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        ((Activity) context).startActivityForResult(intent, 1002);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishActivity)
                            ((Activity) context).finish();
                    }
                }).show();
    }

    /**
     * Untitled; the null listener means the button only closes the dialog.
     */
    public static void showMessage(Context context, @StringRes int message, @StringRes int positiveButton) {
        baseAlertBuilder(context)
                .setMessage(message)
                .setPositiveButton(positiveButton, null)
                .show();
    }

    /*
        private methods
     */
    private static AlertDialog.Builder baseAlertBuilder(Context context, int title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        return builder;
    }

    private static AlertDialog.Builder baseAlertBuilder(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        return builder;
    }

}
