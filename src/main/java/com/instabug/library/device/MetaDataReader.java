package com.instabug.library.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * <p>
 * For reading meta data.
 * </p>
 */
public class MetaDataReader {

    private static Object getMetaData(String key, Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A key not present, or a manifest without meta-data, yields null.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return null;
        }
    }

    /**
     * <p>
     * To get the String value of a meta value
     * </p>
     * @param context: context
     * @param key: meta key
     * @return the meta value, or null if the package or the key is not found
     */
    public static String getStringMeta(Context context, String key) {
        // Throws ClassCastException if the stored value is not a String.
        return (String)getMetaData(key, context);
    }

    /**
     * <p>
     * To get the Boolean value of a meta value
     * </p>
     * @param context: context
     * @param key: meta key
     * @return the meta value, or null if the package is not found
     */
    public static Boolean getBooleanMeta(Context context, String key) {
        // A missing key returns null, so callers unboxing to boolean must check first.
        return (Boolean) getMetaData(key, context);

    }

}
