/*
 * Shows a screenshot whose file path arrives in the intent extras, lets the user draw on it in a
 * chosen colour, and collects a message and an email in a sliding composer before sending
 * everything as a bug report. onCreate resolves every layout, view, colour and menu by name
 * through a ResourceIdResolver, styles the bars from the theme's action bar, wires the listeners,
 * and starts an asynchronous snapshot load. The colour layer and the composer layer are kept from
 * being open together by showComposer and showColorPicker. Sending starts from the done menu item
 * or the keyboard's done action, and the activity finishes once the send callback fires. onDestroy
 * cancels the load, starts a SnapshotDeleteTask on the path, detaches drawable callbacks and drops
 * the view references.
 */
package com.instabug.wrapper.impl.v14;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.library.FeedbackCallback;
import com.instabug.library.Instabug;
import com.instabug.library.cache.tasks.SnapshotDeleteTask;
import com.instabug.library.cache.tasks.SnapshotLoadTask;
import com.instabug.library.device.ResourceIdResolver;
import com.instabug.library.prefs.PreferencesProvider;
import com.instabug.library.view.AnnotationView;
import com.instabug.library.view.SlidingLayer;
import com.instabug.library.view.SlidingLayerListener;

/**
 * The activity is itself the click listener for the six colour swatches and the editor-action
 * listener for both text fields. Its view fields are set in onCreate and cleared in onDestroy.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class InstabugAnnotationActivity extends Activity
        implements View.OnClickListener, TextView.OnEditorActionListener {

    AnnotationView annotationView;
    LinearLayout optionsHolder;
    LinearLayout colorSelectorContainer;
    SlidingLayer colorsSlidingLayer;
    SlidingLayer composerSlidingLayer;
    /**
     * The six colour buttons share the activity's onClick. pickColorButton has its own listener,
     * which opens the colour layer.
     */
    FrameLayout blueButton, redButton, greenButton, yellowButton, orangeButton, grayButton, pickColorButton;
    FrameLayout annotationViewHolder;
    ImageButton addMessageButton;
    ImageButton clearAllButton;
    ProgressBar progressSpinner;
    EditText userEmail;
    EditText textComposer;
    ImageView brushIcon;
    View brushStroke;
    View emailSeparator;
    Drawable actionBarBackground;
    private Drawable actionBarSplitBackground;
    /**
     * Read from the SNAPSHOT_FILE_PATH extra. When it is null no load starts, but onDestroy still
     * hands it to the delete task.
     */
    private String snapshotPath;
    private SnapshotLoadTask snapshotLoadTask;
    ResourceIdResolver resourceResolver;
    /**
     * Stays 0 unless applyActionBarStyle finds the framework title view. onCreateOptionsMenu
     * treats 0 as "no tint".
     */
    private int actionBarTextColor;
    /**
     * Records whether the composer listener has forced the soft keyboard open. The toggle calls
     * flip the keyboard's state, so this flag keeps each open or close from toggling twice.
     */
    boolean keyboardShown = false;


    /**
     * Must run after the views are looked up in onCreate, because it sets backgrounds and tints on
     * them. The tint colour comes from the framework's action_bar_title view, when there is one.
     */
    private void applyActionBarStyle() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarStyle attribute to the resource id of that style. The
        // final true follows references down to the concrete style.
        getTheme().resolveAttribute(android.R.attr.actionBarStyle , typedValue, true);

        // The attribute array fixes the indexes: 0 is the normal background and 1 is the split
        // background. Either can be null when the style leaves it unset.
        TypedArray a = getTheme().obtainStyledAttributes(typedValue.resourceId,
                new int[] { android.R.attr.background, android.R.attr.backgroundSplit });

        actionBarBackground = a.getDrawable(0);
        actionBarSplitBackground = a.getDrawable(1);

        // View.setBackground exists only from API 16 (Jelly Bean). Older releases go through the
        // deprecated setBackgroundDrawable, which is kept in a separate method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            applyLegacyBackground();
        } else {
            applyBackground();
        }

        // Recycled only after both drawables have been read out, because a TypedArray must not be
        // used after recycle.
        a.recycle();

        // The title view is looked up by its name in the android package, since it has no public
        // id constant.
        TextView actionBarTitle = (TextView) findViewById(getResources()
                .getIdentifier("action_bar_title", "id", "android"));

        // An action bar without that view (a toolbar, say) leaves the colour at 0 and the icons
        // untinted.
        if (actionBarTitle != null) {
            actionBarTextColor = actionBarTitle.getCurrentTextColor();

            // SRC_ATOP keeps each icon's shape and replaces its colour with the title colour, so
            // the icons match the action bar text.
            brushIcon.setColorFilter(actionBarTextColor, PorterDuff.Mode.SRC_ATOP);
            addMessageButton.setColorFilter(actionBarTextColor, PorterDuff.Mode.SRC_ATOP);
            clearAllButton.setColorFilter(actionBarTextColor, PorterDuff.Mode.SRC_ATOP);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyBackground() {
        // The split background is preferred because these panels sit like a split action bar.
        // Without one, the main bar background is used. When both are null, the view ends up with
        // no background.
        optionsHolder.setBackground(actionBarSplitBackground == null ?
                actionBarBackground : actionBarSplitBackground);

        colorSelectorContainer.setBackground(actionBarSplitBackground == null ?
        actionBarBackground : actionBarSplitBackground);
    }

    private void applyLegacyBackground() {
        optionsHolder.setBackgroundDrawable(actionBarSplitBackground == null ?
                actionBarBackground : actionBarSplitBackground);

        colorSelectorContainer.setBackgroundDrawable(actionBarSplitBackground == null ?
                actionBarBackground : actionBarSplitBackground);
    }

    /**
     * Locks the activity to the orientation it has on entry, including the reversed variants. Only
     * portrait and landscape configurations request a lock; any other value leaves the orientation
     * free.
     */
    private void applyScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Below API 8 the display rotation is not read, so only plain portrait is
                // requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    // A portrait configuration at 90 or 180 degrees counts as upside down. For
                    // example, rotation 180 asks for REVERSE_PORTRAIT and rotation 0 asks for
                    // PORTRAIT.
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    // A landscape configuration at 0 or 90 degrees keeps normal landscape.
                    // Rotation 270 (or 180) asks for REVERSE_LANDSCAPE.
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
                break;
        }
    }

    /**
     * The color layer is closed first when it is open; then the composer is switched.
     * showColorPicker uses the same order with the roles swapped.
     */
    public void showComposer(){
        if(colorsSlidingLayer.isOpened()){
            colorsSlidingLayer.closeLayer(true);
        }
        composerSlidingLayer.switchLayer(true);
    }

    public void showColorPicker(){
        if(composerSlidingLayer.isOpened()){
            composerSlidingLayer.closeLayer(true);
        }
        colorsSlidingLayer.switchLayer(true);
    }


    @Override
    public void onClick(View v) {
        // Any colour tap toggles the colour layer, which normally closes it again after the
        // choice.
        colorsSlidingLayer.switchLayer(true);
		// colorId starts at blue and is overwritten by whichever button matched. The swatch below
		// then takes the same colour as the pen.
		int colorId = resourceResolver.getResourceId("ig_blue", "color");
        if (v.equals(blueButton)) {
            annotationView.setColorResource(resourceResolver.getResourceId("ig_blue", "color"));
            colorId = resourceResolver.getResourceId("ig_blue", "color");
        }else if (v.equals(redButton)) {
            annotationView.setColorResource(resourceResolver.getResourceId("ig_red", "color"));
            colorId = resourceResolver.getResourceId("ig_red", "color");
        }else if (v.equals(greenButton) ) {
            annotationView.setColorResource(resourceResolver.getResourceId("ig_green", "color"));
            colorId = resourceResolver.getResourceId("ig_green", "color");
        }else if (v.equals(grayButton)) {
            annotationView.setColorResource(resourceResolver.getResourceId("ig_gray", "color"));
            colorId = resourceResolver.getResourceId("ig_gray", "color");
        } else if (v.equals(yellowButton)) {
            annotationView.setColorResource(resourceResolver.getResourceId("ig_yellow", "color"));
            colorId = resourceResolver.getResourceId("ig_yellow", "color");
        }else if (v.equals(orangeButton)) {
            annotationView.setColorResource(resourceResolver.getResourceId("ig_orange", "color"));
            colorId = resourceResolver.getResourceId("ig_orange", "color");
        }

        // getColor turns the colour resource id into an ARGB value for the brush-stroke swatch.
        brushStroke.setBackgroundColor(getResources().getColor(colorId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceResolver = new ResourceIdResolver(this);

		// The title, the home-up arrow and the done menu all depend on a framework ActionBar, so a
		// theme without one fails here, before any layout is inflated.
		if(getActionBar() == null) throw new IllegalStateException("ActionBar not found. Please make sure your theme contains an ActionBar");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(Instabug.getInstance().getAnnotationTitle());

        // The orientation is locked before setContentView, so the first layout is built in the
        // locked orientation.
        applyScreenOrientation();
        // Every later findViewById depends on this layout, which is resolved by name.
        setContentView(resourceResolver.getResourceId("activity_instabug","layout"));

        annotationView = (AnnotationView) findViewById(resourceResolver.getResourceId("annotation_view","id"));

        optionsHolder = (LinearLayout) findViewById(resourceResolver.getResourceId("options_holder","id"));

        colorsSlidingLayer = (SlidingLayer) findViewById(resourceResolver.getResourceId("colors_sliding_layer","id"));

        composerSlidingLayer = (SlidingLayer) findViewById(resourceResolver.getResourceId("composer_sliding_layer","id"));

        blueButton = (FrameLayout) findViewById(resourceResolver.getResourceId("color_blue_button","id"));
        redButton = (FrameLayout) findViewById(resourceResolver.getResourceId("color_red_button","id"));
        greenButton = (FrameLayout) findViewById(resourceResolver.getResourceId("color_green_button","id"));
        yellowButton = (FrameLayout) findViewById(resourceResolver.getResourceId("color_yellow_button","id"));
        orangeButton = (FrameLayout) findViewById(resourceResolver.getResourceId("color_orange_button","id"));
        grayButton = (FrameLayout) findViewById(resourceResolver.getResourceId("color_gray_button","id"));
        pickColorButton = (FrameLayout) findViewById(resourceResolver.getResourceId("button_pick_color","id"));
        addMessageButton = (ImageButton) findViewById(resourceResolver.getResourceId("button_add_message","id"));
        clearAllButton = (ImageButton) findViewById(resourceResolver.getResourceId("button_clear_all","id"));
        progressSpinner = (ProgressBar) findViewById(resourceResolver.getResourceId("progress_spinner","id"));
        userEmail = (EditText) findViewById(resourceResolver.getResourceId("user_email","id"));
        emailSeparator = findViewById(resourceResolver.getResourceId("email_separator", "id"));
        // When isEmailFieldEnabled() is false, the email field and its separator are removed from layout.
        // submitAnnotation then sends an empty string for the email.
        if(!Instabug.getInstance().isEmailFieldEnabled()) {
            userEmail.setVisibility(View.GONE);
            emailSeparator.setVisibility(View.GONE);
        }
        else {
            userEmail.setHint(Instabug.getInstance().getEmailHint());
        }
        textComposer = (EditText) findViewById(resourceResolver.getResourceId("text_composer","id"));
        textComposer.setHint(Instabug.getInstance().getCommentHint());
        colorSelectorContainer = (LinearLayout) findViewById(resourceResolver.getResourceId("color_selector_container","id"));
        brushStroke = findViewById(resourceResolver.getResourceId("brush_stroke","id"));
        brushIcon = (ImageView) findViewById(resourceResolver.getResourceId("brush_icon","id"));
        annotationViewHolder = (FrameLayout)findViewById(resourceResolver.getResourceId("annotation_view_holder","id"));

        // Must follow the lookups above, because it writes backgrounds and colour filters onto
        // optionsHolder, colorSelectorContainer, brushIcon and the two image buttons.
        applyActionBarStyle();

        // Both fields report the keyboard's done action to onEditorAction, which submits.
        userEmail.setOnEditorActionListener(this);
        textComposer.setOnEditorActionListener(this);

        // The field is prefilled, trimmed, only when getUserEmail() is non-null and not blank.
        if(Instabug.getInstance().getUserEmail() != null && Instabug.getInstance().getUserEmail().trim().length() > 0){
            userEmail.setText(Instabug.getInstance().getUserEmail().trim());
        }


        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annotationView.clear();
            }
        });

        pickColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        // The swatch starts blue, matching the default colorId in onClick.
        brushStroke.setBackgroundColor(getResources().getColor(resourceResolver.getResourceId("ig_blue","color")));

        addMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComposer();
            }
        });

        // Only the finished transitions matter here. onOpen and onClose fire at the start of the
        // animation and do nothing.
        composerSlidingLayer.setSlidingLayerListener(new SlidingLayerListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onOpened() {
                // Focus goes to the email field when it is shown and its trimmed text differs from
                // getUserEmail(), or when it is null. Otherwise focus goes to the composer.
                if(Instabug.getInstance().isEmailFieldEnabled()) {
                    if (Instabug.getInstance().getUserEmail() == null) {
                        userEmail.requestFocus();
                    } else if (!Instabug.getInstance().getUserEmail().trim().equals(userEmail.getText().toString().trim())){
                        userEmail.requestFocus();
                    } else {
                        textComposer.requestFocus();
                    }
                } else {
                    textComposer.requestFocus();
                }
                // SHOW_FORCED through toggleSoftInputFromWindow flips the keyboard. Calling it
                // while the keyboard is already up would hide it, so the flag limits it to the
                // closed-to-open case.
                if(!keyboardShown) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(textComposer.getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);
                    keyboardShown = true;
                }
            }

            @Override
            public void onClosed() {
                if(keyboardShown) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // HIDE_IMPLICIT_ONLY is passed as the toggle's hide flag. The flag is then
                    // reset so the next open forces the keyboard again.
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    keyboardShown = false;
                }
            }
        });

        // The order of registration does not matter, since onClick tells the buttons apart by
        // identity.
        blueButton.setOnClickListener(InstabugAnnotationActivity.this);
        redButton.setOnClickListener(InstabugAnnotationActivity.this);
        greenButton.setOnClickListener(InstabugAnnotationActivity.this);
        orangeButton.setOnClickListener(InstabugAnnotationActivity.this);
        yellowButton.setOnClickListener(InstabugAnnotationActivity.this);
        grayButton.setOnClickListener(InstabugAnnotationActivity.this);


        // onPostExecute runs on the UI thread, unless onDestroy cancelled the load first. Until it
        // does, the spinner stays visible and the annotation view keeps its layout visibility.
        snapshotLoadTask = new SnapshotLoadTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The task supplies the decoded bitmap. The view is made visible and the spinner
                // hidden in the same step, so the two never show together.
                annotationView.setImageBitmap(bitmap);
                annotationView.setVisibility(View.VISIBLE);
                progressSpinner.setVisibility(View.GONE);
                // Posting waits for the next layout pass. Only then does getMeasuredWidth reflect
                // the new bitmap, and the holder is narrowed to that width.
                annotationView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = annotationViewHolder.getLayoutParams();
                        layoutParams.width = annotationView.getMeasuredWidth();
                        annotationViewHolder.setLayoutParams(layoutParams);
                    }
                });
            }
        };


        snapshotPath = getIntent().getExtras().getString("SNAPSHOT_FILE_PATH");
        if(snapshotPath != null) {
            // With no path the task never runs, so the spinner keeps spinning and no image is
            // shown.
            snapshotLoadTask.execute(snapshotPath);
        }

        SharedPreferences sharedPreferences = PreferencesProvider.getPreferences(this);
        // A missing key reads as true, so a fresh preferences store counts as the first run.
        boolean firstRun = sharedPreferences.getBoolean("ib_first_run", true);
        if (firstRun) {
            // commit writes synchronously, so the flag is already false before the prompt shows.
            // The prompt therefore shows at most once per preferences store.
            sharedPreferences.edit().putBoolean("ib_first_run", false).commit();
            Instabug.getInstance().showFirstRunPrompt(InstabugAnnotationActivity.this);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource and the done item are both resolved by name, like the layout.
        getMenuInflater().inflate(resourceResolver.getResourceId("annotation_activity_menu","menu"), menu);
        MenuItem doneMenuItem = menu.findItem(resourceResolver.getResourceId("menu_annotation_done","id"));
        // The bug icon is tinted only when a title colour was found. A transparent title colour of
        // 0 is treated the same as none.
        if(doneMenuItem != null && actionBarTextColor != 0) {
            Drawable icon = getResources().getDrawable(resourceResolver.getResourceId("ic_action_bug","drawable"));
            icon.setColorFilter(actionBarTextColor, PorterDuff.Mode.SRC_ATOP);
            doneMenuItem.setIcon(icon);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // A load still running must not reach the views released below.
        snapshotLoadTask.cancel(true);
        // The delete task is started whether or not the load finished. Only the path is shared
        // between the two tasks.
        new SnapshotDeleteTask().execute(snapshotPath);
        // unbind views
        // Be aware that NPE could occur when view was not initialized before unbind.
        try {
            // Clearing the callback stops the drawable from holding its view. If the view or its
            // drawable is null, the catch still drops the reference.
            annotationView.getDrawable().setCallback(null);
            annotationView = null;
        } catch (Exception ex) { annotationView = null; }

        optionsHolder = null;

        colorsSlidingLayer = null;

        composerSlidingLayer = null;

        // One try covers all six buttons. A null background on any of them skips the remaining
        // setCallback calls, and the catch then nulls all six fields.
        try {
            blueButton.getBackground().setCallback(null);
            blueButton = null;

            redButton.getBackground().setCallback(null);
            redButton = null;

            greenButton.getBackground().setCallback(null);
            greenButton = null;

            yellowButton.getBackground().setCallback(null);
            yellowButton = null;

            orangeButton.getBackground().setCallback(null);
            orangeButton = null;

            grayButton.getBackground().setCallback(null);
            grayButton = null;
        } catch (Exception ex) {blueButton = redButton = grayButton = null; greenButton = yellowButton = orangeButton = null; }

        pickColorButton = null;

        try {
            addMessageButton.getDrawable().setCallback(null);
            addMessageButton = null;
        } catch (Exception ex) { addMessageButton = null; }

        try {
            clearAllButton.getDrawable().setCallback(null);
            clearAllButton = null;
        } catch (Exception ex) { clearAllButton = null; }

        try {
            // The progress and indeterminate drawables are both detached, because the spinner can
            // hold either one.
            progressSpinner.getProgressDrawable().setCallback(null);
            progressSpinner.getIndeterminateDrawable().setCallback(null);
            progressSpinner = null;
        } catch (Exception ex) { progressSpinner = null; }

        userEmail = null;

        try {
            emailSeparator.getBackground().setCallback(null);
            emailSeparator = null;
        } catch (Exception ex) { emailSeparator = null; }

        textComposer = null;
        colorSelectorContainer = null;

        try {
            brushStroke.getBackground().setCallback(null);
            brushStroke = null;
        } catch (Exception ex) { brushStroke = null; }

        try {
            brushIcon.getDrawable().setCallback(null);
            brushIcon = null;
        } catch (Exception ex) { brushIcon = null; }

        try {
            annotationViewHolder.getBackground().setCallback(null);
            annotationViewHolder = null;
        } catch (Exception ex) { annotationViewHolder = null; }

        // A null split background throws before the main background is reached. The catch then
        // drops both references.
        try {
            actionBarSplitBackground.setCallback(null);
            actionBarBackground.setCallback(null);
        } catch (Exception ex) { actionBarBackground = actionBarSplitBackground = null; }

        resourceResolver = null;

        // The superclass is called last, after every field this class owns has been released.
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            // A back key seen here means the keyboard was dismissed by the user, so the flag is
            // cleared and the next composer open forces the keyboard again.
            if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                keyboardShown = false;
            // Only the done action submits. Validation failures inside submitAnnotation just show
            // a toast and refocus a field.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitAnnotation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the keyboard's default handling of the action in place.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The up arrow finishes the activity without sending anything. onDestroy then discards the
        // snapshot.
        if (item.getItemId() == android.R.id.home) {
            InstabugAnnotationActivity.this.finish();
            handled = true;
        } else if(item.getItemId() == resourceResolver.getResourceId("menu_annotation_done","id")) {
            submitAnnotation();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void submitAnnotation() {
        // Validation order: first a required message when isCommentRequired(), then the email format when
        // isEmailRequired(). The first failure opens the composer, shows a toast and focuses the
        // offending field, and nothing is sent.
        if (Instabug.getInstance().isCommentRequired() && textComposer.getText().toString().trim().isEmpty()) {

            if(!composerSlidingLayer.isOpened()){
                composerSlidingLayer.openLayer(true);
            }

            Toast toast =  Toast.makeText(this, Instabug.getInstance().getCommentRequiredMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            textComposer.requestFocus();

        } else if (Instabug.getInstance().isEmailRequired() && !Patterns.EMAIL_ADDRESS.matcher(userEmail.getText().toString()).matches()) {
            if(!composerSlidingLayer.isOpened()){
                composerSlidingLayer.openLayer(true);
            }
            Toast toast =  Toast.makeText(this, Instabug.getInstance().getInvalidEmailMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            userEmail.requestFocus();

        }

        else {
            // The composer is closed before the send starts, so the progress dialog is not shown
            // over an open text field.
            if(composerSlidingLayer.isOpened()) {
                composerSlidingLayer.closeLayer(true);
            }
            // The dialog is shown with indeterminate set to false and cancelable set to false. The
            // user cannot dismiss it; only the callback below does.
            final ProgressDialog dialog = ProgressDialog.show(this, null, Instabug.getInstance().getSendingMessage(), false, false);

            // The annotated bitmap is built from the current state of the annotation view, so
            // strokes drawn up to this moment are included.
            Bitmap sendBitmap = Instabug.getInstance().getAnnotatedBitmap(annotationView);
            // The message is sent untrimmed, exactly as typed.
            Instabug.getInstance().sendBugReport(sendBitmap, textComposer.getText().toString(),
                    Instabug.getInstance().isEmailFieldEnabled() ? userEmail.getText().toString() : "",  new FeedbackCallback() {
                @Override
                public void onFeedbackSent(boolean success, String errMsg) {
                    // success and errMsg are not read. The dialog closes and the activity finishes
                    // after every reply, whether the send failed or not.
                    dialog.dismiss();
                    InstabugAnnotationActivity.this.finish();
                }
            });
        }
    }
}
