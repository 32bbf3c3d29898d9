/*
 * Static helpers for user prompts. initLocation checks whether any location provider is allowed.
 * If none is, it shows a non-cancelable dialog whose button opens the system location settings for
 * a result coded REQUEST_ENABLE_LOCATION. showAlertMessage shows a dismissable message titled with
 * the app name. The context given to showDialogToStartLocation must be an Activity, since its
 * button casts it.
 */
package com.rallalin.videoplayer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.rallalin.videoplayer.R;

public class Utils {

    /**
     * Holds the most recent location dialog; each call replaces it.
     */
    public static AlertDialog adialog;

    /**
     * Not used within this class.
     */
    public static final int REQUEST_ENABLE_BT = 1001;

    public final static int REQUEST_ENABLE_LOCATION = 1002;


    public static boolean initLocation(Context context) {
        boolean isGPS = false;
        // The setting lists the enabled providers separated by commas; null or empty means none is
        // enabled.
        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider != null && !provider.equals("")) {
            isGPS = true;
        } else {
            showDialogToStartLocation(context);
            isGPS = false;
        }
        return isGPS;
    }

    public static void showDialogToStartLocation(final Context context) {
        adialog = new AlertDialog.Builder(context)
                .setMessage("Location service is off, Please enable it to find the near by devices.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity)context).startActivityForResult(i,REQUEST_ENABLE_LOCATION);
                    }
                }).show();
    }

    public static void showAlertMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setNeutralButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create().show();
    }


}
