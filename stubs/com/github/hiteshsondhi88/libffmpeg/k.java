package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the ffmpeg runner library's load callback (see e): does nothing until overridden.
 */
public class k {
    /** ffmpeg can't run here. */
    public void a() {
    }
}
