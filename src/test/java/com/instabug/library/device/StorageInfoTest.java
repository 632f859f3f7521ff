/*
 * Checks that StorageInfo.formatSize divides by 1024 into plain bytes, KB or MB, drops any
 * remainder, never goes past MB and groups digits with commas.
 */
package com.instabug.library.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {

    @Test
    public void sizesDropRemaindersUpToMegabytesWithCommas() {
        assertEquals("999", StorageInfo.formatSize(999));
        assertEquals("1,023", StorageInfo.formatSize(1023));
        // 1536 bytes is 1.5 KB, and the half is dropped, so the result is 1 KB, not 2.
        assertEquals("1 KB", StorageInfo.formatSize(1536));
        assertEquals("1,023 KB", StorageInfo.formatSize(1024 * 1024 - 1));
        assertEquals("1 MB", StorageInfo.formatSize(1024 * 1024));
        assertEquals("5,120 MB", StorageInfo.formatSize(5368709120L));
        assertEquals("1,048,576 MB", StorageInfo.formatSize(1L << 40));
    }
}
