package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the ffmpeg runner library's run callbacks (see e): each does nothing until
 * overridden. All are called on the main thread.
 */
public class d {
    /** The run has started. */
    public void b_() {
    }

    /** One line that ffmpeg printed. */
    public void a(String line) {
    }

    /** ffmpeg exited with an error; all it printed. */
    public void b(String output) {
    }

    /** The run has ended, either way. */
    public void b() {
    }
}
