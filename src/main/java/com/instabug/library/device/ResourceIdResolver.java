/*
 * Looks up resource ids by name and type in the context's own package, using the Resources and
 * package name captured at construction.
 */
package com.instabug.library.device;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIdResolver {
	private Resources resources;
	private String packageName;
	
	public ResourceIdResolver(Context context) {
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}
	
	public int getResourceId(String name, String defType) {
		// getIdentifier returns 0 when no such resource exists.
		return this.resources.getIdentifier(name, defType, this.packageName);
	}

}
