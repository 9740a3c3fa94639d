// Stand-in for PictureSelector 2.x (com.luck.picture.lib, only AndroidX builds served): picks media through the system picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static Context sAppContext;
    /** The system picker has no limit: the result is cut to the count of the last request. */
    static int sMaxSelectNum = 1;
    final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
        sAppContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /** The files the picker returned (at most the requested count): file Uris as their path, content Uris copied to the cache folder. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null)
            return result;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && result.size() < sMaxSelectNum; i++)
                addMedia(result, clip.getItemAt(i).getUri());
        } else {
            addMedia(result, data.getData());
        }
        return result;
    }

    private static void addMedia(List<LocalMedia> result, Uri uri) {
        if (uri == null)
            return;
        if ("file".equals(uri.getScheme())) {
            result.add(new LocalMedia(uri.getPath()));
            return;
        }
        File dir = new File(sAppContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + result.size() + "_" + uri.getLastPathSegment());
        try (InputStream in = sAppContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            result.add(new LocalMedia(file.getPath()));
        } catch (Exception e) {
            Log.e("PictureSelector", "cannot read " + uri, e);
        }
    }
}
