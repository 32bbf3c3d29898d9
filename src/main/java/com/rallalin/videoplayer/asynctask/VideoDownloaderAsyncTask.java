/*
 * Downloads one file from a URL passed to execute() into the app's download folder on a background
 * thread, reporting percent progress and a final Video to an OnVideoDownload listener.
 * doInBackground streams the response into a file named after the URL's last path segment.
 * onProgressUpdate forwards each percent to the listener on the UI thread. onPostExecute wraps the
 * URL, saved path and success flag in a Video. The fields videoDownloadUrl and videoDownloadedPath
 * carry state from the background step to onPostExecute.
 */
package com.rallalin.videoplayer.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.rallalin.videoplayer.interfaces.OnVideoDownload;
import com.rallalin.videoplayer.model.Video;
import com.rallalin.videoplayer.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoDownloaderAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private final static String TAG = "VideoDownloaderAsync";
    private String videoDownloadUrl = "";
    private String videoDownloadedPath = "";
    private String videoName = "";
    private OnVideoDownload videoDownload;
    private Activity activity;
    private File downloadedFolder;

    /**
     * The target folder is resolved once, here, from the activity, so every download by this task
     * goes to the same place.
     */
    public VideoDownloaderAsyncTask(final Activity activity, final OnVideoDownload videoDownload) {
        this.activity = activity;
        this.videoDownload = videoDownload;
        downloadedFolder = CommonUtils.getDownloadFolderLocation(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first argument is read; it sits outside the try, so an empty argument array
        // throws instead of returning false.
        videoDownloadUrl = strings[0];
        boolean isSuccess = false;
        // When the activity is already finishing, nothing is downloaded: the result is false and
        // videoDownloadedPath stays empty.
        if (!this.activity.isFinishing())
            try {
                // The text after the last slash becomes the file name, e.g. a URL ending in
                // /media/clip.mp4 gives clip.mp4.
                videoName = videoDownloadUrl.substring(videoDownloadUrl.lastIndexOf("/")+1, videoDownloadUrl.length());
                String path = downloadedFolder.getAbsoluteFile() + "/" + videoName;
                Log.e(TAG, "doInBackground: path " + path);
                File file = new File(path);
                // An older file of the same name is deleted first, so the new download replaces it
                // rather than appending.
                if (file.exists()) {
                    file.delete();
                }
                URL url = new URL(videoDownloadUrl);
                Log.e(TAG, "doInBackground: fileName " + videoName);
                // This connection is used only to read the content length; the bytes themselves
                // come from the separate url.openStream() call below.
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                Log.e(TAG, "doInBackground: file.getAbsolutePath() " + file.getAbsolutePath());
                OutputStream output = new FileOutputStream(file.getAbsolutePath());
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Copies in 1 KB chunks and publishes progress after each chunk, so the listener
                // may receive the same percent many times.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the reported content length, e.g. 512000 of 1024000 bytes gives
                    // 50; total is a long so total * 100 cannot overflow int. Without a length
                    // (-1, as with chunked transfer) or with 0 the progress stays 0.
                    int progress = fileLength > 0 ? (int)((total * 100) / fileLength) : 0;
                    publishProgress(progress);
                    Log.e(TAG, "doInBackground: " + progress);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The path is recorded only after the whole copy succeeds, so a failed download
                // reports an empty path.
                videoDownloadedPath = file.getAbsolutePath();
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
        return isSuccess;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread, so the listener may update views directly.
        videoDownload.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        Log.e(TAG, "onPostExecute: success " + success + " videoDownloadedPath " + videoDownloadedPath);
        // A Video is built and delivered on failure too, with downloaded false and an empty file
        // path.
        Video video = new Video();
        video.setDownloaded(success);
        video.setVideoUrl(videoDownloadUrl);
        video.setFilePath(videoDownloadedPath);
        videoDownload.onVideoDownload(video, success);
    }
}
