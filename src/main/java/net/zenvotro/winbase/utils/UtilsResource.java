/*
 * Looks up a string resource id by name in the running application's own package.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;

import net.zenvotro.winbase.WinBase;

public class UtilsResource {

    /**
     * The id of the application's string resource with this name, 0 if there is none.
     */
    public static int getStringResIdByName(String name) {
        Context context = WinBase.getApplication();
        // getIdentifier searches by name at runtime, so pass the name as written in the resources,
        // without the R.string prefix.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
