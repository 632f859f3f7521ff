/*
 * Checks that the pull-to-refresh layout from list_layout, attached with only an
 * AbsListViewProvider for GridView, reports a pull through its listener only while the grid sits
 * at its top. It also checks that the header follows the refresh state: visible during a pull or
 * after setRefreshing(true), gone a second after setRefreshComplete. The listener's argument is
 * captured in pulled.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import static stub.Gestures.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elbeto.musictube_free.R;
import com.elbeto.support.actionbar_pulltorefresh.provider.AbsListViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    /**
     * A one-slot array lets the listener lambda store the view; it is reset to null before the
     * second pull.
     */
    private final View[] pulled = new View[1];

    @Test
    public void pullDownOnGridAtItsTopRefreshesAndTheHeaderFollowsTheRefresh() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.list_layout);
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.ptr_video_pull);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Sixty rows, so the grid has room to scroll away from its top.
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(60, "video")));
        // The provider registered for GridView is what decides whether the grid counts as being at
        // its top.
        PullToRefreshAttacher.attach(activity).clearHeaders()
                .addViewProvider(GridView.class, new AbsListViewProvider())
                .setListener(view -> pulled[0] = view).attachTo(layout);
        View header = layout.findViewById(R.id.ptr_header);
        // Lets the layout settle before the first gesture.
        shadowOf(Looper.getMainLooper()).idle();

        pullDown(layout);
        // The listener receives the grid's parent, not the grid itself.
        assertSame(grid.getParent(), pulled[0]);
        assertEquals(View.VISIBLE, header.getVisibility());

        layout.setRefreshComplete();
        // A second of looper time lets the header finish hiding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, header.getVisibility());
        layout.setRefreshing(true);
        assertEquals(View.VISIBLE, header.getVisibility());
        layout.setRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Scrolled away from its top, the grid scrolls instead.
        pulled[0] = null;
        // Selecting row 50 scrolls the grid off its top, so the pull below must not refresh.
        grid.setSelection(50);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(layout);
        assertNull(pulled[0]);
        assertEquals(View.GONE, header.getVisibility());
    }
}
