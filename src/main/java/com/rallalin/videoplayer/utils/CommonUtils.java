package com.rallalin.videoplayer.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class CommonUtils {

    /**
     * The app's own download folder in its external files dir, created when missing.
     */
    public static File getDownloadFolderLocation(Activity activity) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return folder;
    }
}
