/*
 * SortOrder.parse must return the constant whose name matches exactly, case included, and
 * Chronological for anything else, null among them.
 */
package com.elbeto.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @Test
    public void parsesExactNamesAndFallsBackToChronological() {
        for (SortOrder order : SortOrder.values()) {
            assertEquals(order, SortOrder.parse(order.name()));
        }
        assertEquals(SortOrder.Chronological, SortOrder.parse("alphabetical"));
        assertEquals(SortOrder.Chronological, SortOrder.parse("Newest"));
        // Null input gives the fallback instead of throwing.
        assertEquals(SortOrder.Chronological, SortOrder.parse(null));
    }
}
