/*
 * Resolves resource IDs by name at run time, using a Resources object and package name cached once
 * from the first Context passed to setContext. Every lookup method reads those two statics, so
 * setContext must run first; otherwise resources is null and any lookup throws.
 */
package com.zenlenix;

import android.content.Context;
import android.content.res.Resources;

public final class AR {
	public static Resources resources;
	public static String packagename="";
	public static int loadBo=0;
	public static void setContext(Context context) {
		// loadBo makes later calls no-ops, so the first context's resources and package name stay
		// in use.
		if(loadBo==1)return;
		loadBo=1;
		resources=context.getResources();
		packagename=context.getPackageName();
	}
	public static int getlayoutID(String reid) {
		return resources.getIdentifier(reid, "layout", packagename);
	}
    public static int getID(String reid) {
        return resources.getIdentifier(reid, "id", packagename);
    }
    public static int getmipmapID(String reid) {
		return resources.getIdentifier(reid, "mipmap", packagename);
    }
    public static int getcolorID(String reid) {
        return resources.getIdentifier(reid, "color", packagename);
    }
    public static String getString(String reid) {
        int id= resources.getIdentifier(reid, "string", packagename);
        // An unknown name gives id 0 from getIdentifier, and getString(0) then throws
        // Resources.NotFoundException.
        return resources.getString(id);
    }
	public static int getAnim(String eid){
		return resources.getIdentifier(eid, "anim", packagename);
	}
}
