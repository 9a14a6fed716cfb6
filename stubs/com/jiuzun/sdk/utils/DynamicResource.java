/*
 * Stand-in for the outside helper com.jiuzun.sdk.utils.DynamicResource (not available): looks a
 * resource id up by type and name in the context's package; 0 when there is no context or no such
 * resource.
 */
package com.jiuzun.sdk.utils;

import android.content.Context;

public class DynamicResource {

    private static int find(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int anim(Context context, String name) {
        return find(context, "anim", name);
    }

    public static int bool(Context context, String name) {
        return find(context, "bool", name);
    }

    public static int dimen(Context context, String name) {
        return find(context, "dimen", name);
    }

    public static int integer(Context context, String name) {
        return find(context, "integer", name);
    }

    public static int interpolator(Context context, String name) {
        return find(context, "interpolator", name);
    }
}
