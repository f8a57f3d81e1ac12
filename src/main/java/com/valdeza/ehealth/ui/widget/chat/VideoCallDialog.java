/*
 * A dialog fragment that owns the camera for the lifetime of its view. onCreateView opens the
 * camera, and onDestroyView stops the preview and releases it. During a recording the camera is
 * unlocked and handed to a MediaRecorder; releaseRecorder locks it again. The recording flag,
 * recorder and outputPath are shared by start, finish and cancel. The flag is what lets a tap and
 * the duration limit both call finishRecording without stopping the recorder twice.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdeza.ehealth.storage.StoragePaths;

import java.io.File;

/**
 * Full-screen camera for a short chat video: tap the button to start recording, tap again (or
 * reach the 10 s limit) to stop. The finished file's path goes to the listener; cancelling or a
 * camera failure closes the dialog without a result.
 */
public class VideoCallDialog extends DialogFragment {
    private static final String TAG = "VideoCallDialog";
    /**
     * This value is passed to setMaxDuration. When the limit is reached, the recorder's info
     * callback ends the recording just as a second tap would.
     */
    private static final int MAX_DURATION_MS = 10000;

    public interface VideoCallListener {
        void onResult(String path);
    }

    /**
     * Set only by showDialog, so it can be null; it is checked before onResult is called.
     */
    private VideoCallListener listener;
    private Camera camera;
    private CameraPreview preview;
    private MediaRecorder recorder;
    private String outputPath;
    /**
     * True from a successful start until finish or cancel, and both of these return early when it
     * is false.
     */
    private boolean recording;
    private TextView recordButton;

    public static void showDialog(FragmentManager manager, VideoCallListener listener) {
        VideoCallDialog dialog = new VideoCallDialog();
        dialog.listener = listener;
        dialog.show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        // Camera.open throws when the camera is busy or unavailable. It can also return null when
        // there is no back-facing camera. In either case no preview is added, and the first tap
        // goes to fail().
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera unavailable: " + e.getMessage());
            camera = null;
        }
        if (camera != null) {
            preview = new CameraPreview(inflater.getContext(), camera);
            root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        TextView cancel = new TextView(inflater.getContext());
        cancel.setText("取消");
        cancel.setTextColor(Color.WHITE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (16 * density);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops any recording and deletes its partial file before the
                // dialog goes away.
                cancelRecording();
                dismissAllowingStateLoss();
            }
        });
        root.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        recordButton = new TextView(inflater.getContext());
        recordButton.setText("点击录制");
        recordButton.setTextColor(Color.WHITE);
        recordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        recordButton.setGravity(Gravity.CENTER);
        recordButton.setPadding(padding, padding, padding, padding);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and stops, chosen by the recording flag.
                if (recording) {
                    finishRecording();
                } else {
                    startRecording();
                }
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = (int) (40 * density);
        root.addView(recordButton, buttonParams);
        return root;
    }

    private void startRecording() {
        if (camera == null || preview == null) {
            fail();
            return;
        }
        // The directory is created on first use; if it cannot be created the dialog closes through
        // fail().
        File dir = new File(StoragePaths.appDir + "video/");
        if (!dir.exists() && !dir.mkdirs()) {
            fail();
            return;
        }
        // The file name includes the current time in milliseconds, so each recording gets its own
        // file.
        outputPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera. The calls that follow
            // keep the order MediaRecorder requires: sources, then the profile (which sets the
            // format and encoders), then the output file, and prepare before start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            recorder.setOutputFile(outputPath);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            // This only tags the file so that players rotate it by 90 degrees; the recorded frames
            // themselves are not turned.
            recorder.setOrientationHint(90);
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        finishRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            recording = true;
            recordButton.setText("点击结束");
        } catch (Exception e) {
            Log.e(TAG, "recording failed: " + e.getMessage());
            releaseRecorder();
            fail();
        }
    }

    private void finishRecording() {
        if (!recording) {
            return;
        }
        // The flag is cleared before stop, so a second call (a tap racing the duration limit)
        // returns at once.
        recording = false;
        boolean ok = true;
        try {
            // When stop fails, ok is false, so the listener is not called and the file is deleted
            // instead.
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded.
            ok = false;
        }
        releaseRecorder();
        // The dialog is dismissed before the listener runs, so the listener receives the path
        // after the dialog is already closing.
        dismissAllowingStateLoss();
        if (ok && listener != null) {
            listener.onResult(outputPath);
        } else if (!ok && outputPath != null) {
            new File(outputPath).delete();
        }
    }

    /**
     * This does nothing unless a recording is running; a finished recording's file is kept.
     */
    private void cancelRecording() {
        if (recording) {
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // nothing recorded
            }
            releaseRecorder();
            if (outputPath != null) {
                new File(outputPath).delete();
            }
        }
    }

    private void fail() {
        // The toast is shown only while the fragment still has a context; the dialog is dismissed
        // either way.
        if (getContext() != null) {
            Toast.makeText(getContext(), "无法录制视频", Toast.LENGTH_SHORT).show();
        }
        dismissAllowingStateLoss();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset comes before release. Locking afterwards gives the camera back to this
            // fragment, so that stopPreview and release in onDestroyView work on it.
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                try {
                    camera.lock();
                } catch (RuntimeException ignored) {
                    // the camera is released below anyway
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancel handles a recording that is still running. releaseRecorder then does nothing if
        // the recorder is already null. Last, the camera is released so other code can open it.
        cancelRecording();
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroyView();
    }
}
