package com.elbeto.musictubedownloader;

import android.app.Activity;

/**
 * Build placeholder, not a stand-in: VideoPlayer (issue 5) is written on another branch and is
 * still on the left-out list here, but VideoPlayerLauncher names VideoPlayer.class and the
 * collection screens call VideoPlayerLauncher. This empty class lets them compile on this branch.
 * Delete this file when VideoPlayer.java comes off the left-out list (javac then reports a
 * duplicate class VideoPlayer).
 */
class VideoPlayer extends Activity {
}
