// Stand-in for PictureSelector 2.x's PictureMimeType (com.luck.picture.lib.config, only AndroidX builds served): the media kinds to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
