/*
 * Looks up Android resource ids by name and type in the host app's own package, so the SDK can
 * reach layouts, strings, drawables, colors and styles that the game supplies without compiled R
 * references. Every typed getter goes through one private lookup, and getStringForResName builds
 * on the string lookup to return text directly.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * Resource ids by name, looked up in the context's package.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in the
        // package, and every typed getter passes that 0 through unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * The string of that name, or "" when there is none.
     */
    public static String getStringForResName(Context context, String name) {
        int id = getStringId(context, name);
        // An id of 0 means no such string, and "" is returned instead of calling getString, which
        // would throw for an invalid id.
        return id == 0 ? "" : context.getString(id);
    }
}
