/*
 * Robolectric tests of SearchResultActivity, each with a fresh site and a bound DownloadService.
 * search() builds an ACTION_SEARCH intent with the query in SearchManager.QUERY and runs the full
 * activity setup. Tests wait on the activity's loading flag and results list. They cover paging
 * from 20 to 25 results, the indicator for an empty search, and two hidden queries that finish the
 * activity and set or clear its network condition flag.
 */
package com.elbeto.musictubedownloader;

import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.elbeto.musictube_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Services;
import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private VideoSiteServer site;

    @Before
    public void start() throws Exception {
        site = VideoSite.start();
        Services.bindDownloadService();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    private static SearchResultActivity search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsResultsAndPagesOnScroll() throws Exception {
        final SearchResultActivity activity = search("session");
        // Both conditions are needed. The loading flag alone could end the wait before the first
        // page is in.
        waitFor(() -> !activity.loading && activity.results.size() == 20);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(20, grid.getCount());

        // Selecting the last of 20 cells fetches the next page, so the 25th result is "Acoustic
        // Session 25".
        grid.setSelection(19);
        waitFor(() -> activity.results.size() == 25);
        assertEquals("Acoustic Session 25", activity.results.get(24).get("video_title"));
    }

    @Test
    public void aQueryThatFindsNothingSaysSo() throws Exception {
        final SearchResultActivity activity = search("no such song");
        // There is no count to wait for, so the end of loading is the only signal.
        waitFor(() -> !activity.loading);
        assertEquals(View.VISIBLE, activity.emptyIndicator.getVisibility());
        assertEquals(activity.getString(R.string.no_search_results), activity.emptyIndicator.getText().toString());
    }

    @Test
    public void theHiddenQueriesSetTheNetworkCondition() {
        SearchResultActivity poor = search("$NetworkIsCrap#");
        // Each hidden query makes the activity finish during setup, and the two queries leave
        // opposite flag values.
        assertTrue(poor.isFinishing());
        assertTrue(poor.isSecretNetworkCondition());

        SearchResultActivity fine = search("$NetworkIsFine#");
        assertTrue(fine.isFinishing());
        assertFalse(fine.isSecretNetworkCondition());
    }
}
