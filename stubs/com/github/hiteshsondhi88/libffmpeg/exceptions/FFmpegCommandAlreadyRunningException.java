package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the ffmpeg runner library's exception: a run is already going.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
