package com.elbeto.download;

import java.util.HashMap;
import java.util.List;

/**
 * Data structure holding the download tasks and their offsets.
 *
 */
public class DownloadState {
    /**
     * Plain holder with public fields; both stay null until set.
     */
    public List<DownloadItem> tasks;
    public HashMap<Integer, Long> offsets;
}
