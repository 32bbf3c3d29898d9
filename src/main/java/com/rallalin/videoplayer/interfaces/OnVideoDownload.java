/*
 * Receives download progress percentages and the final Video with its success flag.
 */
package com.rallalin.videoplayer.interfaces;

import com.rallalin.videoplayer.model.Video;

public interface OnVideoDownload {

    void onProgressUpdate(int progress);

    void onVideoDownload(Video video, boolean success);
}
