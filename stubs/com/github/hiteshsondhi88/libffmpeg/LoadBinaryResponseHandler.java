package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the ffmpeg runner library's load callback (see FFmpeg): does nothing until overridden.
 */
public class LoadBinaryResponseHandler {
    /** ffmpeg can't run here. */
    public void onFailure() {
    }
}
