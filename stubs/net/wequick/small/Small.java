// Stand-in for Small (net.wequick.small, not served by any registry): opens the Activity a route names in assets/small_routes.json.
package net.wequick.small;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class Small {
    private static final String KEY_URI = "small_uri";
    private static Context sContext;
    private static JSONObject sRoutes;

    public interface OnCompleteListener {
        void onComplete();
    }

    public static boolean isFirstSetUp() {
        return sContext == null;
    }

    public static void preSetUp(Application context) {
        sContext = context;
    }

    public static void setUp(Context context, OnCompleteListener listener) {
        if (sContext == null)
            sContext = context.getApplicationContext();
        if (listener != null)
            listener.onComplete();
    }

    public static Context getContext() {
        return sContext;
    }

    /** "bundle/page?query": starts the Activity of "bundle/page" with the whole uri; false when no screen has that route. */
    public static boolean openUri(String uri, Context context) {
        int q = uri.indexOf('?');
        String route = q < 0 ? uri : uri.substring(0, q);
        String className = routes(context).getString(route);
        if (className == null) {
            Log.w("Small", "no route for " + uri);
            return false;
        }
        Intent intent = new Intent().setClassName(context, className).putExtra(KEY_URI, uri);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** The uri the Activity was opened with, so its query parameters can be read; null when Small did not open it. */
    public static Uri getUri(Activity activity) {
        String uri = activity.getIntent().getStringExtra(KEY_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    private static synchronized JSONObject routes(Context context) {
        if (sRoutes == null) {
            try (InputStream in = context.getAssets().open("small_routes.json")) {
                sRoutes = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("assets/small_routes.json cannot be read", e);
            }
        }
        return sRoutes;
    }
}
