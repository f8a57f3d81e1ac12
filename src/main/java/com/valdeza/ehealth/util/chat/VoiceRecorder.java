package com.valdeza.ehealth.util.chat;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.valdeza.ehealth.util.FileUtil2;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message from the microphone into a new AMR file in the audio folder.
 * start = startRecording, stop = stopRecording. After stopping, getDuration gives whole seconds
 * and getFilePath the file.
 */
public class VoiceRecorder {

    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private long duration;

    public void startRecording() {
        stopRecording();
        file = FileUtil2.createFile(FileUtil2.FileType.AUDIO);
        duration = 0;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void start() {
        startRecording();
    }

    /**
     * Ends the recording. MediaRecorder refuses to stop a recording with no audio in it (a very
     * short tap); that recording counts as 0 seconds.
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        stopRecording();
    }

    /** Length of the last recording in whole seconds. */
    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
