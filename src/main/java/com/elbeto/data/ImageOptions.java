package com.elbeto.data;

import android.graphics.Bitmap;

import com.b.a.b.a.g;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.elbeto.musictube_free.R;

/**
 * Image loader display options for the different kinds of list images.
 */
public class ImageOptions {

	/**
	 * Each call builds a new options instance. The three builders differ only in their placeholder
	 * drawable. RGB_565 uses two bytes per pixel and stores no alpha.
	 */
	public static d_2 videoOptions() {
		d_2  options =new e_2()
		.a(true).b(true).a(Bitmap.Config.RGB_565)
		.d(50)
		.a(R.drawable.video_bg)
				.b(R.drawable.video_bg)
				.c(R.drawable.video_bg)
				.a(g.IN_SAMPLE_POWER_OF_2)
				.c(true)
				.a();
		return options;
	}

	/**
	 * Same settings as videoOptions, with the missing-avatar drawable as placeholder.
	 */
	public static d_2 avatarOptions() {
		d_2  options =new e_2()
				.a(true)
				.a(R.drawable.missing_avatar)
				.b(R.drawable.missing_avatar)
				.c(R.drawable.missing_avatar)
				.b(true)
				.a(Bitmap.Config.RGB_565)
				.d(50)
				.a(g.IN_SAMPLE_POWER_OF_2)
				.c(true)
				.a();
		return options;
	}
	
	/**
	 * Same settings as videoOptions, with the download list's own background drawable.
	 */
	public static d_2 downloadVideoOptions() {
		d_2  options =new e_2()
		.a(true).b(true).a(Bitmap.Config.RGB_565)
		.d(50)
		.a(R.drawable.download_video_bg)
				.b(R.drawable.download_video_bg)
				.c(R.drawable.download_video_bg)
				.a(g.IN_SAMPLE_POWER_OF_2)
				.c(true)
				.a();
		return options;
	}

}
