/*
 * Plays voice messages through one MediaPlayer held by a single shared instance. play restarts the
 * current player on a new file. loadDuration swaps in a fresh player created for a path and
 * returns that clip's length. The stop listener is reattached to each new player so completion
 * events still reach it.
 */
package com.valdeza.ehealth.util.chat;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.valdeza.ehealth.ISATApplication;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * @brief 播放语音
 * 
 */
public class VoicePlayer
{
    public interface PlaybackStopListener
    {
        void onStop();
    }
    private MediaPlayer player = new MediaPlayer();
    private PlaybackStopListener stopListener;

    /**
     * The listener fires both when playback completes and at the start of every play, so a view
     * still showing the previous clip as playing can reset.
     */
    public void setStopListener(final PlaybackStopListener listener)
    {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    listener.onStop();
                }
            });
        }
        
        stopListener = listener;
    }

    public void play(FileInputStream in)
    {
        try
        {
            if (stopListener != null) {
                stopListener.onStop();
            }

            // reset returns the player to idle so a new source can be set even mid-clip. prepare
            // blocks until ready, and an IO failure is only logged.
            player.reset();
            player.setDataSource(in.getFD());
            player.prepare();
            player.start();
        } catch (IOException e)
        {
            Log.e("MediaUtil", "play error:" + e);
        }
    }

    public void stop()
    {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public long loadDuration(String path)
    {
        MediaPlayer created = MediaPlayer.create(ISATApplication.getInstance(), Uri.parse(path));
        if (created == null) {
            // Returns 0 and keeps the current player when the path cannot be opened; otherwise the
            // duration is in milliseconds.
            return 0;
        }
        if (player != null) {
            player.release();
        }
        player = created;
        if (stopListener != null) {
            setStopListener(stopListener);
        }
        return player.getDuration();
    }

    private static VoicePlayer INSTANCE = new VoicePlayer();

    public static VoicePlayer getInstance()
    {
        return INSTANCE;
    }

    private VoicePlayer()
    {
    }
}
