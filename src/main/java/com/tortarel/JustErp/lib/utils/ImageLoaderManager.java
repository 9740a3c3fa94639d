/*
 * Loads images into ImageViews through Glide, with a shared logo drawable as placeholder and error
 * image. Each loader first returns without doing anything when the context is null or is a
 * destroyed Activity, since Glide rejects requests for a destroyed Activity.
 */
package com.tortarel.JustErp.lib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderManager {
    /**
     * Shared across calls; loadImage clones it before changing it, so one request's size override
     * does not leak into the next request.
     */
    static RequestOptions defaultOptions = new RequestOptions().placeholder(R.drawable.erp_msg_logo).error(R.drawable.erp_msg_logo);

    /**
     * @param context
     * @param resIdOrFile 资源id或者文件名
     * @param iv
     */
    public static void loadImage(Context context, String resIdOrFile, ImageView iv) {
        Log.e("ImageLoaderManager", "url=" + resIdOrFile);
        // An empty source skips Glide and shows the logo directly; any other source loads at
        // natural size by passing w and h as 0.
        if (StringUtil.isEmpty(resIdOrFile)) {
            iv.setImageResource(R.drawable.erp_msg_logo);
        } else {
            loadImage(context, resIdOrFile, iv, 0, 0);
        }
    }

    public static void loadImage(Context context, String resIdOrFile, ImageView iv, int w, int h) {
        RequestOptions myOptions = defaultOptions.clone();
        // The override applies only when width and height are both positive; for example, 100 and
        // 0 keeps the natural size.
        if (w > 0 && h > 0) {
            myOptions.override(w, h);
        }
        if (context != null) {
            if (context instanceof Activity) {
                if (assertIsDestroyed((Activity) context)) {
                    return;
                }
            }
        } else {
            return;
        }


        try {
            Log.e("loadImage:", resIdOrFile);
            Glide.with(context).load(resIdOrFile).apply(myOptions).into(iv);
        } catch (Exception e) {
            Log.e("ImageLoaderManager", "loadImage failed: " + resIdOrFile, e);
            if (iv != null) {
                iv.setImageResource(R.drawable.erp_msg_logo);
            }
        }
    }

    public static void loadRounderCornerImage(Context context, String resIdOrFile, ImageView iv, int rounderCorner) {
        if (context != null) {
            if (context instanceof Activity) {
                if (assertIsDestroyed((Activity) context)) {
                    return;
                }
            }
        } else {
            return;
        }
        // Applies GlideRoundTransform with the given corner value and sets the logo as placeholder
        // only.
        RequestOptions myOptions = new RequestOptions().transform(new GlideRoundTransform(rounderCorner));
        myOptions.placeholder(R.drawable.erp_msg_logo);
        Glide.with(context).load(resIdOrFile).apply(myOptions).into(iv);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean assertIsDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so on older devices this returns false and the
        // Activity is treated as alive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

}
