package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for an ffmpeg runner library, whose Android binaries can't run here: it hands each
 * run on to the machine's ffmpeg, the one on the PATH or the one the system property
 * "ffmpeg.binary" names. One run at a time, on a background thread; its callbacks come on the
 * main thread.
 */
public class FFmpeg {
    private static FFmpeg instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process = null;

    /** The one shared runner. */
    public static FFmpeg getInstance(Context context) {
        // The context is ignored here; the library uses it to reach its bundled binary.
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Tells the handler when ffmpeg can't run here. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Only a missing binary is reported, through onFailure; the library's loadBinary also
        // calls onStart and onFinish, and onSuccess when the binary is ready.
        if (binary() == null) {
            handler.onFailure();
        }
    }

    /** Ends a run still going; it reports nothing more. */
    public synchronized void killRunningProcesses() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    public synchronized void execute(String[] args, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("ffmpeg is already running");
        }
        List<String> command = new ArrayList<>();
        String binary = binary();
        command.add(binary != null ? binary : "ffmpeg");
        command.addAll(Arrays.asList(args));
        final Process run;
        try {
            run = new ProcessBuilder(command).redirectErrorStream(true).start();
            run.getOutputStream().close();
        } catch (IOException ex) {
            post(handler, ex.getMessage(), false);
            return;
        }
        process = run;
        mainHandler.post(new Runnable() {
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean succeeded = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(run.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String message = line;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    succeeded = run.waitFor() == 0;
                } catch (IOException | InterruptedException ex) {
                    output.append(ex.getMessage());
                }
                synchronized (FFmpeg.this) {
                    if (process != run) {
                        return;
                    }
                    process = null;
                }
                post(handler, output.toString(), succeeded);
            }
        }).start();
    }

    private void post(final ExecuteBinaryResponseHandler handler, final String output, final boolean succeeded) {
        mainHandler.post(new Runnable() {
            public void run() {
                // A run that exits with 0 gets only onFinish here; the library also calls
                // onSuccess with the output.
                if (!succeeded) {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        });
    }

    private static String binary() {
        String named = System.getProperty("ffmpeg.binary");
        if (named != null) {
            return new File(named).canExecute() ? named : null;
        }
        for (String directory : System.getenv("PATH").split(File.pathSeparator)) {
            File candidate = new File(directory, "ffmpeg");
            if (candidate.canExecute()) {
                return candidate.getPath();
            }
        }
        return null;
    }
}
