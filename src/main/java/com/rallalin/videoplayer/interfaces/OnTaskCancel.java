/*
 * Callback with one method, signalling that a task was cancelled.
 */
package com.rallalin.videoplayer.interfaces;

public interface OnTaskCancel {

    void onTaskCancelled();
}
