/*
 * Checks how VideoUrlResolver picks a stream URL against the site server. getVideoUrl with a
 * boolean starts at itag 22 or 18 and steps down the chain until the site offers one. The
 * one-argument form climbs up from the bottom of the chain. A video that cannot play yields the
 * site's reason text prefixed with "reason=". getHigherItag and getLowerItag return their input
 * unchanged at the chain's ends.
 */
package com.elbeto.youtube;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlResolverTest {

    private static VideoSiteServer site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = VideoSite.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    private static String stream(String id, int itag) {
        // Builds the URL in the form the site serves for a given id and itag.
        return site.baseUrl() + "/videoplayback?id=" + id + "&itag=" + itag;
    }

    @Test
    public void qualityPathStartsAtHdOrSdAndStepsDown() {
        assertEquals(stream("sj001", 22), VideoUrlResolver.getVideoUrl("sj001", true));
        assertEquals(stream("sj001", 18), VideoUrlResolver.getVideoUrl("sj001", false));
        // no 22 or 18: steps down to 17
        assertEquals(stream("nb004", 17), VideoUrlResolver.getVideoUrl("nb004", true));
    }

    @Test
    public void lowestPathClimbsFromTheBottom() {
        // nb004's lowest offered itag is 13; for sj001 the climb first finds 18.
        assertEquals(stream("nb004", 13), VideoUrlResolver.getVideoUrl("nb004"));
        assertEquals(stream("sj001", 18), VideoUrlResolver.getVideoUrl("sj001"));
    }

    @Test
    public void aVideoThatCantPlayGivesTheReason() {
        assertEquals("reason=This video is not available in your country.", VideoUrlResolver.getVideoUrl("nb005", true));
    }

    @Test
    public void itagStepsFollowTheChainAndStopAtItsEnds() {
        assertEquals(22, VideoUrlResolver.getHigherItag(18));
        // 37 is the top of the chain, and both 13 and 5 return themselves when stepping down.
        assertEquals(37, VideoUrlResolver.getHigherItag(37));
        assertEquals(17, VideoUrlResolver.getLowerItag(18));
        assertEquals(13, VideoUrlResolver.getLowerItag(13));
        assertEquals(5, VideoUrlResolver.getLowerItag(5));
    }
}
