package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the ffmpeg runner library's exception: ffmpeg is not supported here. Declared by
 * FFmpeg.loadBinary, as its callers catch it.
 */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
