/*
 * ImageView that records finger strokes as Paths, each with its own copy of the Paint, and replays
 * them over the image in onDraw. Touch down starts a new path from a snapshot of the current
 * paint, while move and up extend it with straight segments. The two lists stay index-aligned, so
 * stroke i is drawn with paint i. Changing the colour affects only later strokes, and clear drops
 * all of them.
 */
package com.instabug.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.instabug.library.device.ResourceIdResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the snapshot and lets the user draw strokes over it with a finger, each stroke in the
 * colour chosen when it began (blue at first).
 */
public class AnnotationView extends ImageView {

    /**
     * Converted to pixels with the display density; at density 2.0 strokes are 8 px wide.
     */
    private static final float STROKE_WIDTH_DP = 4;

    /**
     * Grows together with paints on ACTION_DOWN and is cleared together with it, so both lists
     * always have the same length.
     */
    private final List<Path> paths = new ArrayList<Path>();
    private final List<Paint> paints = new ArrayList<Paint>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke under the finger; moves and the final up extend it.
     */
    private Path currentPath;

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        // The starting colour is found by the resource name ig_blue.
        setColorResource(new ResourceIdResolver(context).getResourceId("ig_blue", "color"));
    }

    /** Colour of the strokes drawn from now on, as a colour resource id. */
    public void setColorResource(int colorResId) {
        // Changes only the template paint; strokes already drawn keep their own copies.
        paint.setColor(getResources().getColor(colorResId));
    }

    /** Removes every stroke. */
    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                // Copying freezes this stroke's colour and width; sharing one Paint would recolour
                // every stroke on the next setColorResource.
                paints.add(new Paint(paint));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each event adds one straight segment to its last point; the historical points
                // batched inside a move event are not used.
                currentPath.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel or a second pointer going down, are not consumed.
                return false;
        }
        invalidate();
        // Returning true on ACTION_DOWN is what keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the strokes land on top of it.
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
