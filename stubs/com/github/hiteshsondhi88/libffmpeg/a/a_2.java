package com.github.hiteshsondhi88.libffmpeg.a;

/**
 * Stand-in for the ffmpeg runner library's exception: a run is already going.
 */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
