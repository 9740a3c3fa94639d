// Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib.entity, only AndroidX builds served): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The stand-in does not compress: always false, and there is no compressed copy. */
    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
