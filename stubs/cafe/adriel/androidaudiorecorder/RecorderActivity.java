/*
 * Recording starts on open, and the whole screen is a single Stop button, so unlike the library's
 * recorder there is no pause or playback. The recording thread writes PCM after 44 blank bytes and
 * fills in that header once the data size is known. stop() joins that thread before choosing the
 * result, so a write failure turns into RESULT_CANCELED.
 */
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the recorder library's screen: records the microphone through AudioRecord into a
 * 16-bit mono WAV file at the given path until the user taps Stop, then returns RESULT_OK;
 * leaving without Stop ends the recording and returns nothing.
 */
public class RecorderActivity extends Activity {
    private static final int SAMPLE_RATE = 44100;

    private AudioRecord audioRecord;
    private Thread recording;
    private volatile boolean stopped = false;
    private volatile IOException failure = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button stopButton = new Button(this);
        stopButton.setText("Stop");
        stopButton.setBackgroundColor(getIntent().getIntExtra(AndroidAudioRecorder.EXTRA_COLOR, Color.DKGRAY));
        stopButton.setTextColor(Color.WHITE);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stop();
            }
        });
        setContentView(stopButton);

        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final String path = getIntent().getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        audioRecord.startRecording();
        recording = new Thread(new Runnable() {
            public void run() {
                try {
                    record(path, bufferSize);
                } catch (IOException ex) {
                    failure = ex;
                }
            }
        });
        recording.start();
    }

    private void record(String path, int bufferSize) throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(path, "rw")) {
            wav.setLength(0);
            wav.write(new byte[44]);
            byte[] buffer = new byte[bufferSize];
            while (!stopped) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    wav.write(buffer, 0, read);
                }
            }
            audioRecord.stop();
            audioRecord.release();
            int dataSize = (int) wav.length() - 44;
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes(36 + dataSize));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            wav.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes(dataSize));
        }
    }

    private void stop() {
        stopped = true;
        try {
            recording.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        setResult(failure == null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
