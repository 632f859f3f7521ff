/*
 * Captures the current activity's screen, with any showing dialog painted over it at its on-screen
 * position, and writes the result as a PNG under an instabug folder on external storage. The
 * capture happens in onPreExecute on the UI thread, where views can be drawn. doInBackground then
 * crops off the status bar and saves the file away from the UI thread. onPostExecute drops the
 * activity and view references. The fields carry the captured bitmap and the status bar height
 * from the first phase to the second, so cropAndSave depends on onPreExecute having run first.
 */
package com.instabug.library.device;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotTask extends AsyncTask<Void, Void, File> {

    private View decorView;
    private View dialogDecorView;

    private int[] dialogLocation;

    private Activity activity;
    private Dialog dialog;

    private Bitmap screenBitmap;
    private Bitmap dialogBitmap;
    private Bitmap overlayBitmap;

    /**
     * Pixels to trim from the top of the capture; it stays 0 for fullscreen or immersive windows.
     */
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;

    public ScreenshotTask(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    private File saveBitmap(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory() + "/instabug/");
        file.mkdirs();
        // The millisecond timestamp plus the activity class name keeps captures taken at different
        // moments from overwriting each other.
        File outFile = new File(file, "bug_" +  System.currentTimeMillis() + "_" + activity.getLocalClassName() + ".png");
        FileOutputStream out;
        try {
            out = new FileOutputStream(outFile);
            Logger.logDebug("Image Path"  , outFile.getAbsolutePath());
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The source bitmaps are recycled only after the write succeeds; when an exception is
            // thrown they are left as they are.
            try {
                if (screenBitmap != null && !screenBitmap.isRecycled()) {
                    screenBitmap.recycle();
                }

                if (dialogBitmap != null && !dialogBitmap.isRecycled()) {
                    dialogBitmap.recycle();
                }

                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                }
            } catch (Exception exc) {
                //failed to recycle()
            }

            return outFile;
        } catch (FileNotFoundException e) {
            Logger.logError("Instabug"  , "File not found: " + e.getMessage());
        } catch (IOException e) {
            Logger.logError("Instabug"  , "Error accessing file: " + e.getMessage());
        }

        // Null is returned when the file cannot be opened or written, and onPostExecute receives
        // that null as its result.
        return null;
    }

    protected File cropAndSave(Void... params) {
        // For example, a 1080x1920 capture with statusBarHeight 72 yields a 1080x1848 bitmap that
        // starts at row 72.
        Bitmap croppedBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight,
                screenBitmap.getWidth(), screenBitmap.getHeight() - statusBarHeight);
        return saveBitmap(croppedBitmap);
    }

    protected void clearReferences(File result) {
        // Nulling these fields lets the activity, dialog and views be garbage collected even while
        // the finished task object is still referenced.
        super.onPostExecute(result);
        activity = null;
        dialog = null;
        decorView = null;
        dialogDecorView = null;
    }

    @Override
    protected File doInBackground(Void... params) {
        return cropAndSave(params);
    }

    @Override
    protected void onPostExecute(File result) {
        clearReferences(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        decorView = activity.getWindow().getDecorView();

        // A dialog that exists but is not showing is left out of the capture.
        if (dialog != null && dialog.isShowing()) {
            dialogDecorView = dialog.getWindow().getDecorView();

            dialogLocation = new int[2];
            dialogDecorView.getLocationOnScreen(dialogLocation);
        }

        Point dimen = new Point();
        WindowManager winMan = activity.getWindowManager();
        // getSize needs API 13; older devices fall back to the Display width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            winMan.getDefaultDisplay().getSize(dimen);
        }
        else {
            Display d = winMan.getDefaultDisplay();
            dimen.x = d.getWidth();
            dimen.y = d.getHeight();
        }

        screenWidth = dimen.x;
        screenHeight = dimen.y;

        statusBarHeight = 0;

        boolean fullscreenActivity = false;
        boolean forceNotFullscreen = false;

        fullscreenActivity = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        forceNotFullscreen = (activity.getWindow().getAttributes().flags  & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0;
        // The status bar is measured when the window is not fullscreen, or when
        // FLAG_FORCE_NOT_FULLSCREEN overrides a fullscreen flag.
        if (!fullscreenActivity || forceNotFullscreen) {
            // getIdentifier returns 0 when no such resource exists, which is why the id is checked
            // with resId > 0.
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0 && !DeviceUtils.isImmersive(activity)) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
            }
        }//end fullscreen check

        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and keeps no alpha channel.
        screenBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenBitmap);

        decorView.draw(canvas);

        if (dialogDecorView != null) {
            dialogBitmap = Bitmap.createBitmap(dialogDecorView.getWidth(), dialogDecorView.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvasDialog = new Canvas(dialogBitmap);

            dialogDecorView.draw(canvasDialog);
            // dialogLocation holds screen coordinates, and they are used directly as the offset on
            // the activity canvas.
            canvas.drawBitmap(dialogBitmap, dialogLocation[0], dialogLocation[1], new Paint());
        }
    }



}
