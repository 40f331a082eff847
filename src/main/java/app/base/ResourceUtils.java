/*
 * Resolves a resource id at run time from its type and name, looking it up in the context's own
 * package rather than through generated R constants.
 */
package app.base;

import android.content.Context;

/**
 * Finds the app's resources by name.
 */
public class ResourceUtils {

    /**
     * @param defType the resource type, e.g. "drawable"
     * @return the id of the app's resource {@code name} of that type, or 0 when there is none
     */
    public static int getIdentifier(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
