/*
 * One test walks several device helpers in turn, each time setting shadow state and then reading
 * it back through the helper. It covers RootDetector on build tags, StorageInfo on registered
 * StatFs figures and a removed external card, and MetaDataReader on the application's meta-data
 * with and without entries. It ends with Logger before and after disable and with LogBuffer's time
 * prefix.
 */
package com.instabug.library.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Test
    public void rootSignsStorageMetaDataAndLogs() throws Exception {
        // No test keys, no Superuser.apk and no su lookup here; test keys alone are enough.
        assertFalse(new RootDetector().isDeviceCompromised());
        // Adding test-keys to the build tags is enough to flip the result.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(new RootDetector().isDeviceCompromised());

        // 1000 blocks in total, 300 free and 250 available. Free space reads the available 250
        // blocks, and used space is 1000 minus 250, so 750 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(StorageInfo.formatSize(ShadowStatFs.BLOCK_SIZE * 1000L), StorageInfo.getInternalTotalSpace());
        assertEquals(StorageInfo.formatSize(ShadowStatFs.BLOCK_SIZE * 250L), StorageInfo.getInternalFreeSpace());
        assertEquals(StorageInfo.formatSize(ShadowStatFs.BLOCK_SIZE * 750L), StorageInfo.getInternalUsedSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With the card removed, used space is a message instead of a size.
        assertEquals("No external memory mounted", StorageInfo.getExternalUsedSpace());

        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("report.channel", "beta");
        meta.putBoolean("report.enabled", true);
        // The meta-data is written straight into the package info the reader consults.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("beta", MetaDataReader.getStringMeta(app, "report.channel"));
        assertEquals(Boolean.TRUE, MetaDataReader.getBooleanMeta(app, "report.enabled"));
        // A missing key gives null, not false.
        assertNull(MetaDataReader.getBooleanMeta(app, "report.missing"));
        // a manifest without meta-data entries
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(MetaDataReader.getStringMeta(app, "report.channel"));

        Logger.logDebug("DeviceHelpersTest", "shown");
        Logger.disable();
        Logger.logDebug("DeviceHelpersTest", "hidden");
        List<String> logged = new ArrayList<String>();
        // Only this tag's entries are collected; the line written after disable never reaches the
        // log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceHelpersTest")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("shown"), logged);

        // Lines start with the time they were added: month-day hour:minute:second.millisecond
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        LogBuffer.addLine("played");
        String log = LogBuffer.getLog();
        // Searching back from length - 2 skips the final newline, so the match is the newline
        // before the last line; for "a\nb played\n" this yields "b played\n".
        String line = log.substring(log.lastIndexOf('\n', log.length() - 2) + 1);
        assertTrue(line, line.endsWith(" played\n"));
        // The first 18 characters are exactly the MM-dd HH:mm:ss.SSS stamp.
        long stamped = format.parse(line.substring(0, 18)).getTime();
        // The current time is formatted and parsed the same way, so both sides lack a year and can
        // be compared; they must be within 5 s.
        assertTrue(line, Math.abs(format.parse(format.format(new Date())).getTime() - stamped) < 5000);
    }
}
