package com.github.hiteshsondhi88.libffmpeg.a;

/**
 * Stand-in for the ffmpeg runner library's exception: ffmpeg is not supported here. Declared by
 * e.a(k), as its callers catch it.
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
