/*
 * Builds a URI for a resource id, with this package as authority and the id as the path, and looks
 * up a resource id by name in this package. The scheme and the resource type are decoded strings.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import strings.StringDecoder;

public class ResourceUtils {

    public static Uri buildResourceUri(Context context,int resId){
        return new Uri.Builder()
                .scheme(StringDecoder.decode("",""))
                .authority(context.getPackageName())
                .path(Integer.toString(resId))
                .build();
    }

    public static int getResourceIdentifier(Context context,String resName){
        // getIdentifier returns 0 when no resource matches the name.
        return context.getResources().getIdentifier(resName,StringDecoder.decode("",""),
                context.getPackageName());
    }
}
