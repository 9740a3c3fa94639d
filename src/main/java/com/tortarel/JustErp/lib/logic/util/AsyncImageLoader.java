/*
 * Loads images for callers from three sources: a URL-keyed map of weak references, PNG files in
 * MapiConfig.MESSAGE_UPLOAD_PATH named from an MD5 of the URL, and a download of the URL on a new
 * thread. Downloads send their result to a Handler created on the calling thread, so the callback
 * runs on that thread's looper. The loadDrawable overloads return null except when the first one
 * finds a live cached entry; callers get images through the callback. The cache map is locked on
 * every access, while drawable and filePath are instance fields written by several methods, and
 * the quick loaders set filePath, which later downloads then use as their save directory.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.ImageFactory;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
    /**
     * Values are weak references, so an entry can outlive its Drawable; a null get() must be
     * treated as a miss.
     */
    private HashMap<String, WeakReference<Drawable>> imageCache;

    /**
     * Shared by every call.
     */
    Drawable drawable;
    /**
     * Directory where downloads are saved; null or empty turns saving off.
     */
    private String filePath;

    /**
     * Passing a map lets several loaders share one cache, and null gives this loader its own.
     * filePath stays null, so nothing is saved until a quick-load method sets it.
     */
    public AsyncImageLoader(HashMap<String, WeakReference<Drawable>> imageCache) {
        if (imageCache == null) {
            this.imageCache = new HashMap<String, WeakReference<Drawable>>();
        } else {
            this.imageCache = imageCache;
        }

    }

    public AsyncImageLoader(String filePath) {
        imageCache = new HashMap<String, WeakReference<Drawable>>();
        this.filePath = filePath;
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final String size) {
        // 在内存缓存中，则返回Drawable对象
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                WeakReference<Drawable> softReference = imageCache.get(imageUrl);
                if (drawable != null) {
                    drawable = null;
                }
                // If the reference has been cleared, control falls through to a fresh download,
                // which replaces the entry.
                drawable = softReference.get();
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl, size);
            }
        };
        new Thread() {
            @Override
            public void run() {
                // A null or empty URL starts the thread but posts nothing, so the callback never
                // runs.
                if (imageUrl != null && !"".equals(imageUrl)) {
                    Drawable drawable = loadImageFromUrl(imageUrl);
                    if (drawable != null) {
                        // This overload names the saved file with Tools.getFileName, not the
                        // MD5-based name that loadQuickImage looks for.
                        String fileName = Tools.getFileName(imageUrl);
                        if (drawable != null && filePath != null && !filePath.equals("")) {
                            Tools.saveImageToSD(((BitmapDrawable) drawable).getBitmap(), filePath, fileName);
                        }
                        synchronized (imageCache) {
                            imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
                        }
                        // Only a successful download is posted; on failure the callback is not
                        // called.
                        Message message = handler.obtainMessage(0, drawable);
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();
        return null;
    }

    /**
     * Reports through the callback in every case, including null for an empty URL or a failed
     * download, and passes imageUrl as both the url and size arguments.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl, imageUrl);
            }
        };
        // Even this immediate result goes through the message queue, so the callback runs after
        // this method returns.
        if (StringUtil.isEmpty(imageUrl)) {
            drawable = null;
            Message message = handler.obtainMessage(0, drawable);
            handler.sendMessage(message);
        } else {

            // loadQuickImage also sets filePath to the upload directory, so a download below saves
            // there under the same MD5 name it will look for next time.
            drawable = loadQuickImage(imageUrl);
            if (drawable != null) {
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
                        Drawable drawable = loadImageFromUrl(imageUrl);
                        if (drawable != null && filePath != null && !filePath.equals("")) {
                            Tools.saveImageToSD(((BitmapDrawable) drawable).getBitmap(), filePath, fileName);
                        }
                        synchronized (imageCache) {
                            // A failed download caches a reference to null and posts null, so the
                            // callback sees the failure.
                            imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
                        }
                        Message message = handler.obtainMessage(0, drawable);
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }
        return null;
    }


    /**
     * Downloads, scales with size as both width and height bounds, saves and posts the scaled
     * Bitmap, without touching the cache. Nothing is posted if the download fails or filePath is
     * unset, so then the callback never runs.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallbackBitmap imageCallback, final float size) {

        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, imageUrl);
            }
        };

        new Thread() {
            @Override
            public void run() {
                String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null && filePath != null && !filePath.equals("")) {
                    ImageFactory fac = new ImageFactory();

                    Bitmap bitmap = ImageUtile.drawableToBitmap(drawable);

                    final Bitmap bit = fac.ratio(bitmap, size, size);

                    Tools.saveImageToSD(bit, filePath, fileName);

                    if (bit != null) {
                        Message message = handler.obtainMessage(0, bit);
                        handler.sendMessage(message);
                    }
                }

            }
        }.start();


        return null;
    }


    public Drawable loadQuickImage(String imageUrl) {
        WeakReference<Drawable> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            // A cleared reference returns null here without checking the disk.
            return softReference.get();
        } else {
            // 在图片上传的目录中查找
            File file = null;
            // From here on, downloads by this loader save into the upload directory.
            filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
            File dirFile = new File(filePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
            file = new File(filePath + "/" + fileName);
            if (file != null && file.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Writes the shared drawable field, and that same object is cached and returned.
                drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return drawable;
            } else {
                return null;
            }

        }
    }

    /**
     * Same disk lookup as loadQuickImage but bypasses the weak cache both ways, so each call
     * decodes the file again.
     */
    public Drawable loadQuickNocacheImage(String imageUrl) {
        // 在图片上传的目录中查找
        File file = null;
        filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
        file = new File(filePath + "/" + fileName);
        if (file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return drawable;
        } else {
            return null;
        }
    }

    /**
     * Loads the file already scaled by ImageFactory.ratio with size as both bounds; it sets
     * filePath but leaves the drawable field alone.
     */
    public Bitmap loadQuickNocacheImageMap(String imageUrl, float size) {
        // 在图片上传的目录中查找
        File file = null;
        filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
        file = new File(filePath + "/" + fileName);

        Bitmap bitmap = null;

        ImageFactory fac = new ImageFactory();

        if (file != null && file.exists()) {
            bitmap = fac.ratio(filePath + "/" + fileName, size, size);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Opens the URL with URL.openStream and decodes with Drawable.createFromStream; a malformed
     * URL, a network error or a decode exception gives null, and once opened the stream is closed
     * on each path.
     */
    public Drawable loadImageFromUrl(String url) {
        URL m;
        InputStream i = null;
        Drawable result = null;
        boolean flag = false;
        try {
            m = new URL(url);
            if (m == null || (i = (InputStream) m.openStream()) == null) {
                return result;
            }
            flag = true;
            try {
                result = Drawable.createFromStream(i, "src");
            } catch (Exception decodeError) {
                i.close();
                return result;
            }
        } catch (Exception openError) {
            if (flag) {
                try {
                    i.close();
                } catch (IOException closeError) {
                }
            }

            return null;
        }
        if (i != null) {
            try {
                i.close();
            } catch (IOException closeError) {
                // A failed close discards an already decoded image.
                return null;
            }
        }
        return result;
    }

    /**
     * size carries the string passed to the first loadDrawable overload; the second overload
     * passes the URL there.
     */
    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl, String size);
    }

    /**
     * Receives the scaled Bitmap from the third loadDrawable overload, with size again holding the
     * URL, not the numeric size.
     */
    public interface ImageCallbackBitmap {
        void imageLoaded(Bitmap imageDrawable, String imageUrl, String size);
    }
}
