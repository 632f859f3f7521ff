/*
 * Checks three DataUtils helpers under Robolectric: grouping a digit string with commas, turning
 * video maps into Bundles and back, and reading the grid column count from the app's resources.
 * The bundle test puts one complete map and one map holding only an id in the same list. The list
 * conversion must therefore skip the incomplete map rather than fail on it.
 */
package com.elbeto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void addsThousandSeparators() {
        // An empty string comes back as "0", not as an empty string.
        assertEquals("0", DataUtils.addThousandSeparators(""));
        assertEquals("999", DataUtils.addThousandSeparators("999"));
        assertEquals("123,456", DataUtils.addThousandSeparators("123456"));
        assertEquals("1,234,567", DataUtils.addThousandSeparators("1234567"));
    }

    @Test
    public void videoMapsRoundTripThroughBundlesAndIncompleteOnesAreDropped() {
        Map<String, Object> video = new HashMap<String, Object>();
        for (String key : new String[] {"video_id", "video_title", "video_website_url", "video_duration", "video_pic",
                "video_author", "video_published_time", "video_likes_num", "video_dislikes_num"}) {
            video.put(key, key + "-value");
        }
        // The view count is an Integer while every other value is a String; the bundle stores it
        // as the string "42", as the assertion below checks.
        video.put("video_view_count", 42);
        Map<String, Object> incomplete = new HashMap<String, Object>();
        incomplete.put("video_id", "x");
        List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();
        videos.add(incomplete);
        videos.add(video);

        ArrayList<Bundle> bundles = DataUtils.mapListToBundles(videos);

        // Only the complete map survives. The incomplete one comes first in the list, gets null
        // from mapToVideoBundle and is skipped, so the complete map ends up at index 0.
        assertEquals(1, bundles.size());
        assertEquals("42", bundles.get(0).getString("video_view_count"));
        // Converting back gives a map whose String fields match what went in.
        Map<String, Object> back = DataUtils.bundleToVideoMap(bundles.get(0));
        assertEquals("video_title-value", back.get("video_title"));
        assertNull(DataUtils.mapToVideoBundle(incomplete));
    }

    @Test
    public void gridColumnsComeFromResourcesInPortrait() {
        assertEquals(2, DataUtils.getGridColumnCount(RuntimeEnvironment.getApplication()));
    }
}
