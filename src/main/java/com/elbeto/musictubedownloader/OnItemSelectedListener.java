/*
 * Callback that receives the selected item as its map of named values.
 */
package com.elbeto.musictubedownloader;

import java.util.Map;

public interface OnItemSelectedListener {
    void onItemSelected(Map<String, Object> item);
}
