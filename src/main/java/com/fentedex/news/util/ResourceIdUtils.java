package com.fentedex.news.util;

import com.fentedex.news.App;

/**
 * Looks up a drawable of the app by its resource name, as the bundled channel lists name their icons.
 */
public final class ResourceIdUtils {

    private ResourceIdUtils() {
    }

    /** The drawable's id, or 0 when the app has no drawable of that name. */
    public static int getIdByName(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return App.instance.getResources().getIdentifier(name, "drawable", App.instance.getPackageName());
    }
}
