/*
 * AlertDialog.Builder that draws the title, message, icon and divider in an inflated custom layout
 * instead of the platform's own. The constructor inflates the layout and looks up its views once.
 * Every setter, including the overridden standard setTitle, setMessage and setIcon, writes
 * straight into those views before the dialog is created. showDialog creates the dialog and
 * restyles its positive and negative buttons once it is shown. The builder's own show hides the
 * title area when no title text is present.
 */
package com.elbeto.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeto.musictube_free.R;

	public class CustomAlertDialogBuilder extends AlertDialog.Builder {

		private TextView titleView;
		private TextView messageView;
		private ImageView iconView;
		private View dialog;
		private View dividerView;
		
		/**
		 * Because the views are looked up here, every setter can use its field straight away.
		 * setView hands the inflated layout to the platform builder.
		 */
		public CustomAlertDialogBuilder(Context context) {
			super(context);
			dialog = View.inflate(context, R.layout.qustom_dialog_layout, null);
			setView(dialog);
			titleView = (TextView) dialog.findViewById(R.id.alertTitle);
			messageView = (TextView) dialog.findViewById(R.id.message);
			iconView = (ImageView) dialog.findViewById(R.id.icon);
			dividerView = dialog.findViewById(R.id.titleDivider);
		}
		
		public CustomAlertDialogBuilder setMessageRes(int res) {
			messageView.setText(res);
			return this;
		}
		
		public CustomAlertDialogBuilder setIconDrawable(Drawable drawable) {
			iconView.setImageDrawable(drawable);
			return this;
		}
		
		/**
		 * Each call adds one more child to the customPanel frame.
		 */
		public CustomAlertDialogBuilder addCustomView(View view, Context context){
			FrameLayout customPanel = (FrameLayout) dialog.findViewById(R.id.customPanel);
			customPanel.addView(view);
			return this;
		}
		
		public CustomAlertDialogBuilder setTitleText(CharSequence text) {
			titleView.setText(text);
			return this;
		}
		
		/**
		 * The color string goes through Color.parseColor, which accepts forms such as "#FF0000"
		 * and throws IllegalArgumentException for unknown formats.
		 */
		public CustomAlertDialogBuilder setDividerColor(String color) {
			dividerView.setBackgroundColor(Color.parseColor(color));
			return this;
		}
		
		/**
		 * Unlike the other setters, this one returns nothing and cannot be chained.
		 */
		public void setMessageHidden(boolean hide) {
			if (hide) 
				messageView.setVisibility(View.GONE);
			else
				messageView.setVisibility(View.VISIBLE);
		}
		
		public CustomAlertDialogBuilder setIconResource(int res) {
			iconView.setImageResource(res);
			return this;
		}
		
		public CustomAlertDialogBuilder setMessageText(CharSequence text) {
			messageView.setText(text);
			return this;
		}
		
		public CustomAlertDialogBuilder setTitleColor(String color) {
			titleView.setTextColor(Color.parseColor(color));
			return this;
		}
		
		/**
		 * Both a positive and a negative button must have been set, since getButton returns null
		 * for a missing one. The buttons are read in onShow, once they exist. This path uses
		 * create() and the dialog's own show, so the title-hiding check in the builder's show does
		 * not run here.
		 */
		public static void showDialog(CustomAlertDialogBuilder builder) {
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					okButton.setBackgroundResource(R.drawable.new_collection_playlist_btn_selector);
					cancelButton.setBackgroundResource(R.drawable.new_collection_playlist_btn_selector);
				}
			});
			dialog.show();
		}
		
		/**
		 * These overrides route the standard builder calls to the custom views, so callers using
		 * setTitle, setMessage or setIcon fill the inflated layout.
		 */
		@Override
		public android.app.AlertDialog.Builder setMessage(CharSequence message) {
			return setMessageText(message);
		}
		
		@Override
		public android.app.AlertDialog.Builder setTitle(CharSequence title) {
			return setTitleText(title);
		}
		
		@Override
		public android.app.AlertDialog.Builder setIcon(int iconId) {
			return setIconResource(iconId);
		}
		
		@Override
		public android.app.AlertDialog.Builder setIcon(Drawable icon) {
			return setIconDrawable(icon);
		}
		
		
		@Override
		public android.app.AlertDialog.Builder setMessage(int messageId) {
			return setMessageRes(messageId);
		}
		
		@Override
		public AlertDialog show() {
			// hide the title area when no title was set
			if (titleView.getText().equals("")) 
				dialog.findViewById(R.id.topPanel).setVisibility(View.GONE);
			// The top panel is hidden before super.show() creates and displays the dialog.
			return super.show();
		}
		
	}
