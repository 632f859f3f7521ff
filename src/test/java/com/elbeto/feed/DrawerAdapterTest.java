/*
 * Checks DrawerAdapter's section index, the methods that map fast-scroll sections to list
 * positions and back. Sections are the upper-cased first letters of the channel names, taken in
 * list order. A leading star is kept as its own section.
 */
package com.elbeto.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elbeto.data.module.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    private static DrawerAdapter adapter(String... names) {
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        for (String name : names) {
            items.add(new DrawerItem(name, name + "-id", "http://127.0.0.1/" + name + ".png"));
        }
        return new DrawerAdapter(RuntimeEnvironment.getApplication(), items, null, null);
    }

    @Test
    public void sectionsAreFirstLettersWithTheStarFirst() {
        // Sections by position: the star at 0, A at 1, B at 2 and 3 (Beta and bravo merge despite
        // their case), C at 4.
        DrawerAdapter adapter = adapter("\u2606 Favourites", "alpha", "Beta", "bravo", "Cat");

        assertArrayEquals(new Object[] {"\u2606", "A", "B", "C"}, adapter.getSections());
        assertEquals(0, adapter.getPositionForSection(0));
        // Section 2 (B) starts at position 2, Beta. Position 3, bravo, maps back to that same
        // section.
        assertEquals(2, adapter.getPositionForSection(2));
        assertEquals(0, adapter.getSectionForPosition(0));
        assertEquals(2, adapter.getSectionForPosition(3));
        assertEquals(3, adapter.getSectionForPosition(4));

        assertArrayEquals(new Object[] {"A", "B"}, adapter("alpha", "beta").getSections());
        // An empty list gives an empty section array.
        assertArrayEquals(new Object[] {}, adapter().getSections());
    }
}
