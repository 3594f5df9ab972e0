/*
 * Finds a drawable's resource id by name in the app's package, or 0 when there is none.
 */
package com.mirolia.ul;

import android.content.Context;

public class CPResourceUtil {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
