package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the ffmpeg runner library's run callbacks (see FFmpeg): each does nothing until
 * overridden. All are called on the main thread.
 */
public class ExecuteBinaryResponseHandler {
    /** The run has started. */
    public void onStart() {
    }

    /** One line that ffmpeg printed. */
    public void onProgress(String line) {
    }

    /** ffmpeg exited with an error; all it printed. */
    public void onFailure(String output) {
    }

    /** The run has ended, either way. */
    public void onFinish() {
    }
}
