/*
 * Builds Universal Image Loader display options for video thumbnails, channel avatars and
 * downloaded-video thumbnails. All three set memory and disk caching, RGB_565 decoding, a 50 ms
 * load delay, power-of-two downsampling and EXIF orientation handling. They differ only in the
 * drawable shown while loading, for an empty URI and on failure.
 */
package com.elbeto.data;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elbeto.musictube_free.R;

/**
 * Image loader display options for the different kinds of list images.
 */
public class ImageOptions {

	/**
	 * Each call builds a new options object. RGB_565 uses two bytes per pixel and has no alpha
	 * channel, half the memory of ARGB_8888.
	 */
	public static DisplayImageOptions videoOptions() {
		DisplayImageOptions  options =new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(50)
		.showImageOnLoading(R.drawable.video_bg)
				.showImageForEmptyUri(R.drawable.video_bg)
				.showImageOnFail(R.drawable.video_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.considerExifParams(true)
				.build();
		return options;
	}

	/**
	 * The missing_avatar drawable covers all three placeholder states.
	 */
	public static DisplayImageOptions avatarOptions() {
		DisplayImageOptions  options =new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.missing_avatar)
				.showImageForEmptyUri(R.drawable.missing_avatar)
				.showImageOnFail(R.drawable.missing_avatar)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(50)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.considerExifParams(true)
				.build();
		return options;
	}
	
	public static DisplayImageOptions downloadVideoOptions() {
		DisplayImageOptions  options =new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(50)
		.showImageOnLoading(R.drawable.download_video_bg)
				.showImageForEmptyUri(R.drawable.download_video_bg)
				.showImageOnFail(R.drawable.download_video_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.considerExifParams(true)
				.build();
		return options;
	}

}
