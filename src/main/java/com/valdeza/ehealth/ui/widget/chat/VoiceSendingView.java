/*
 * Inflates the voice_sending layout into itself and plays a frame animation on its microphone
 * image; startVoiceAnimation and stopVoiceAnimation just start and stop it. Only the XML-inflation
 * constructor exists.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdeza.ehealth.R;

public class VoiceSendingView extends RelativeLayout {

    private AnimationDrawable animation;

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        ImageView microphone = (ImageView) findViewById(R.id.microphone);
        microphone.setBackgroundResource(R.drawable.animation_voice);
        // The animation_voice resource must be an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) microphone.getBackground();
    }

    public void startVoiceAnimation() {
        animation.start();
    }

    public void stopVoiceAnimation() {
        animation.stop();
    }
}
