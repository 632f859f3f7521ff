/*
 * Shows a borderless, untitled dialog whose image plays a frame animation above a line of text,
 * both given as resource ids. The constructor inflates the layout and registers the dialog as its
 * own show listener. onShow starts the animation, losing window focus stops it, and dismiss
 * detaches drawable callbacks and drops references.
 */
package com.instabug.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimatedDialog extends Dialog implements DialogInterface.OnShowListener {

	private ImageView animationFrame;
	private int frameResId;
	private AnimationDrawable animation;
	private TextView descriptionView;
	private int descriptionResId;
	
	public AnimatedDialog(Context context, int frameResId, int descriptionResId) {
		// The style, layout and view ids are looked up by name at runtime, so the hosting app's
		// resources must define them.
		super(context, context.getResources().getIdentifier("InstabugBorderlessDialog", "style", context.getPackageName()));
		this.frameResId = frameResId;
		this.descriptionResId = descriptionResId;
		setupViews();
	}
	
	private void setupViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources resources = getContext().getResources();
		setContentView(resources.getIdentifier("animated_dialog", "layout", getContext().getPackageName()));
		setOnShowListener(this);
		animationFrame = (ImageView) findViewById((resources.getIdentifier("animation_frame", "id", getContext().getPackageName())));
		animationFrame.setBackgroundResource(frameResId);
		descriptionView = (TextView) findViewById((resources.getIdentifier("animation_description", "id", getContext().getPackageName())));
		descriptionView.setText(getContext().getResources().getString(descriptionResId));
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Any exception while detaching callbacks is swallowed, and the references are cleared
		// anyway.
		try{
			animationFrame.getDrawable().setCallback(null);
			animation.setCallback(null);
			animationFrame = null;
		}catch(Exception e) {			
			animationFrame = null;
			animation = null;
		}
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// frameResId must be an animation drawable resource, or this cast throws
		// ClassCastException.
		animation = (AnimationDrawable) animationFrame.getBackground();
		animation.start();	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus) {
			animation.stop();
		}
	}
}
