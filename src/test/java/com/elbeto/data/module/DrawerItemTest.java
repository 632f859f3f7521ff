/*
 * Checks DrawerItem's natural order and its lookup. Collections.sort orders items by channel name
 * without regard to case. indexOfChannel finds an item by its channel id, not its name, and falls
 * back to index 0 when no id matches.
 */
package com.elbeto.data.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerItemTest {

    @Test
    public void channelsSortByNameIgnoringCaseAndAreFoundById() {
        DrawerItem popular = DrawerItem.popularItem(RuntimeEnvironment.getApplication());
        DrawerItem neon = new DrawerItem("neon Beats", "neonbeats", "");
        DrawerItem acoustic = new DrawerItem("Acoustic Hall", "acoustichall", "");
        List<DrawerItem> channels = new ArrayList<DrawerItem>(Arrays.asList(neon, popular, acoustic));

        Collections.sort(channels);
        // The expected order puts the popular item last, so its name from the resources must sort
        // after "neon Beats" when case is ignored.
        assertEquals(Arrays.asList(acoustic, neon, popular), channels);

        // Only the id counts for lookup: the name differs, but the id is that of the popular item,
        // which sits at index 2 after sorting.
        DrawerItem renamed = new DrawerItem("Other name", "Music_Popular", "");
        assertEquals(2, DrawerItem.indexOfChannel(channels, renamed));
        // not found falls back to the first channel
        assertEquals(0, DrawerItem.indexOfChannel(channels, new DrawerItem("x", "gone", "")));
    }
}
