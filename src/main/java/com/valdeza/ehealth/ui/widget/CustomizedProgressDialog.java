/*
 * A progress dialog with its own layout: a spinning image above a message line. The message is
 * kept in a field and reaches the TextView only in onStart. onStart runs after onCreate has found
 * the views and loaded the animation.
 */
package com.valdeza.ehealth.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class CustomizedProgressDialog extends ProgressDialog {
	private CharSequence message;
	private ImageView loadingImage;
	private TextView messageText;

	private Animation rotateAnimation;

	public CustomizedProgressDialog(Context context) {
		this(context, R.style.dialog_progress);
	}

	public CustomizedProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		loadingImage = (ImageView) findViewById(R.id.dialog_progress_img);
		messageText = (TextView) findViewById(R.id.dialog_progress_text);
		// Falls back to the wait string when no message was set before creation.
		if (message == null) message = getContext().getText(R.string.wait);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_progress_small);
		// A linear interpolator keeps the spin at a constant speed.
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
	}

	@Override
	public void onStart() {
		super.onStart();
		loadingImage.startAnimation(rotateAnimation);
		messageText.setText(message);
	}

	@Override
	public void setMessage(CharSequence message) {
		// Only stores the text, without calling the superclass. A change made while the dialog is
		// showing appears only at the next onStart.
		this.message = message;
	}
}
