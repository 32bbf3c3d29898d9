package com.rallalin.videoplayer.model;

/**
 * The result of one download: the URL it came from and, once saved, the file's path.
 */
public class Video {

    private boolean downloaded;
    private String videoUrl;
    private String filePath;

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
