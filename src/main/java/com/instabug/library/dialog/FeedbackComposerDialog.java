/*
 * Builds a full-width feedback form with an optional email field and a message field, configured
 * from the Instabug singleton's settings. Tapping send checks the message, then the email, each
 * only if the settings require it. A failing check shows a centered long toast, focuses that field
 * and keeps the dialog open. When both pass, the dialog closes and the two texts go to
 * Instabug.sendFeedback.
 */
package com.instabug.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.library.FeedbackCallback;
import com.instabug.library.Instabug;

public class FeedbackComposerDialog extends Dialog {
	
	private View emailSeparator;
	EditText emailField, messageField;	
	private TextView sendButton;
	
	public FeedbackComposerDialog(Context context) {
		super(context, context.getResources().getIdentifier("InstabugBorderlessDialog", "style", context.getPackageName()));
		setupViews(context);
	}
	
	
	private void setupViews(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources resources = context.getResources();
		setContentView(resources.getIdentifier("feedback_composer_dialog", "layout", context.getPackageName()));
		Window dialogWindow = getWindow();
		// The layout is set after setContentView so the window spans the screen width and grows
		// only to fit its content.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// show/hide email if user enabled
		emailSeparator = findViewById((resources.getIdentifier("email_separator", "id", context.getPackageName())));
		emailField = (EditText) findViewById((resources.getIdentifier("user_email", "id", context.getPackageName())));
		// When the email field is disabled, it and its separator are removed from the layout with
		// GONE rather than just hidden.
		if (!Instabug.getInstance().isEmailFieldEnabled()) {
			emailField.setVisibility(View.GONE);
			emailSeparator.setVisibility(View.GONE);
		}else{
			emailField.setHint(Instabug.getInstance().getEmailHint());

			// A stored email is prefilled, trimmed, only when it is non-blank; otherwise the field
			// stays empty and shows the hint.
			if (Instabug.getInstance().getUserEmail()!= null &&Instabug.getInstance().getUserEmail().trim().length()>0){
				emailField.setText(Instabug.getInstance().getUserEmail().trim());
			}
		}
		

		// Setup message composer
		messageField = (EditText) findViewById((resources.getIdentifier("text_composer", "id", context.getPackageName())));
		messageField.setHint(Instabug.getInstance().getCommentHint());
		sendButton = (TextView) findViewById((resources.getIdentifier("send_message", "id", context.getPackageName())));
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check for required message
				if (Instabug.getInstance().isCommentRequired()) {
					// A whitespace-only message counts as empty; for example, "   " trims to ""
					// and fails the check.
					if (messageField.getText().toString().trim().isEmpty()) {
						Toast toast = Toast.makeText(getContext(), Instabug.getInstance().getCommentRequiredMessage(),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						messageField.requestFocus();
						return;
					}
				}
				// check for email format
				if (Instabug.getInstance().isEmailRequired()) {
					// The untrimmed email text must match Patterns.EMAIL_ADDRESS in full, so a
					// trailing space fails.
					if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
						Toast toast = Toast.makeText(getContext(), Instabug.getInstance().getInvalidEmailMessage(),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						emailField.requestFocus();
						return;

					}
				}
				// The dialog is dismissed before sending, so the form closes without waiting for
				// the result.
				dismiss();
				Instabug.getInstance().sendFeedback(messageField.getText().toString(), emailField.getText().toString(),new FeedbackCallback() {
					
					@Override
					public void onFeedbackSent(boolean status, String message) {
						
						
					}
				});
			}
		});
	}
}
