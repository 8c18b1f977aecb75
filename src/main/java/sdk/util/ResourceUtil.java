/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier in the context's own
 * package. It falls back to the static BOkApplication.context when the given context is null. Each
 * typed getter passes a fixed resource type. getDimension, getColorString and getStringByName
 * first resolve an id and then read the resource's value.
 */
package sdk.util;

import android.content.Context;

import com.obmetro.okgame.out.BOkApplication;

public class ResourceUtil
{
    /**
     * Does the same "string" lookup as getStringResId.
     */
    public static int getStringIdentifier(Context context, String name) {
        return getResourceId(context, "string", name);
    }
    
    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
    
    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }
    
    public static int getColorId(Context context, String name) {
        return getResourceId(context, "color", name);
    }
    
    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }
    
    public static int getDimenId(Context context, String name) {
        return getResourceId(context, "dimen", name);
    }
    
    public static int getStringResId(Context context, String name) {
        return getResourceId(context, "string", name);
    }
    
    public static int getResourceId(Context context, String defType, String name) {
        if (context == null) {
            context = BOkApplication.context;
        }
        // getIdentifier returns 0 when no resource of that name and type exists, so callers
        // receive 0 rather than an exception.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Same lookup as getResourceId, with the name before the resource type.
     */
    public static int getIdByName(Context context, String name, String defType) {
        if (context == null) {
            context = BOkApplication.context;
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
    
    public static float getDimension(Context context, String name) {
        if (context == null) {
            context = BOkApplication.context;
        }
        // An unknown name resolves to id 0, and reading resource 0 throws
        // Resources.NotFoundException rather than returning a default.
        return context.getResources().getDimension(getDimenId(context, name));
    }
    
    public static String getColorString(Context context, String key) {
        if (context == null) {
            context = BOkApplication.context;
        }
        int colorId = getColorId(context, key);
        // The color resource is read through getString, and the same rule for a missing name
        // applies as in getDimension.
        return context.getResources().getString(colorId);
    }
    
    public static String getStringByName(Context context, String key) {
        if (context == null) {
            context = BOkApplication.context;
        }
        int stringId = getStringIdentifier(context, key);
        // A missing name again gives id 0, so this read throws instead of returning an empty
        // string.
        return context.getResources().getString(stringId);
    }
}
