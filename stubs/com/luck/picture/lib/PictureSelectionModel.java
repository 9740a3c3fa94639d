// Stand-in for PictureSelector 2.x's PictureSelectionModel (com.luck.picture.lib, only AndroidX builds served): starts the system picker.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;

/** The system picker offers no grid, camera, crop or compression, so only the media kind and the count are used. */
public class PictureSelectionModel {
    private final PictureSelector mSelector;
    private final int mMimeType;
    private int mMaxSelectNum = 1;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        mSelector = selector;
        mMimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int value) {
        mMaxSelectNum = value;
        return this;
    }

    /**
     * These setters ignore their value and only return the model for chaining, so a minimum count,
     * cropping, compression or camera setting never takes effect, unlike the library, which
     * applies them in its own picker screens.
     */
    public PictureSelectionModel minSelectNum(int value) { return this; }
    public PictureSelectionModel imageSpanCount(int value) { return this; }
    public PictureSelectionModel selectionMode(int value) { return this; }
    public PictureSelectionModel previewImage(boolean value) { return this; }
    public PictureSelectionModel previewVideo(boolean value) { return this; }
    public PictureSelectionModel enablePreviewAudio(boolean value) { return this; }
    public PictureSelectionModel isCamera(boolean value) { return this; }
    public PictureSelectionModel imageFormat(String value) { return this; }
    public PictureSelectionModel isZoomAnim(boolean value) { return this; }
    public PictureSelectionModel setOutputCameraPath(String value) { return this; }
    public PictureSelectionModel enableCrop(boolean value) { return this; }
    public PictureSelectionModel compress(boolean value) { return this; }
    public PictureSelectionModel isGif(boolean value) { return this; }
    public PictureSelectionModel compressSavePath(String value) { return this; }
    public PictureSelectionModel hideBottomControls(boolean value) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean value) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean value) { return this; }
    public PictureSelectionModel showCropFrame(boolean value) { return this; }
    public PictureSelectionModel showCropGrid(boolean value) { return this; }
    public PictureSelectionModel openClickSound(boolean value) { return this; }
    public PictureSelectionModel previewEggs(boolean value) { return this; }
    public PictureSelectionModel cropCompressQuality(int value) { return this; }
    public PictureSelectionModel minimumCompressSize(int value) { return this; }
    public PictureSelectionModel synOrAsy(boolean value) { return this; }
    public PictureSelectionModel rotateEnabled(boolean value) { return this; }
    public PictureSelectionModel scaleEnabled(boolean value) { return this; }
    public PictureSelectionModel videoQuality(int value) { return this; }
    public PictureSelectionModel videoMaxSecond(int value) { return this; }
    public PictureSelectionModel videoMinSecond(int value) { return this; }
    public PictureSelectionModel recordVideoSecond(int value) { return this; }
    public PictureSelectionModel isDragFrame(boolean value) { return this; }
    public PictureSelectionModel theme(int value) { return this; }
    public PictureSelectionModel glideOverride(int a, int b) { return this; }
    public PictureSelectionModel withAspectRatio(int a, int b) { return this; }
    public PictureSelectionModel cropWH(int a, int b) { return this; }

    /**
     * This starts the system ACTION_GET_CONTENT picker instead of the library's own gallery
     * activity. The result comes back through the Activity's onActivityResult with requestCode.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (mMimeType == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else if (mMimeType == PictureMimeType.ofVideo()) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectNum > 1);
        // This is stored in a static, so the next obtainMultipleResult call trims against the
        // count of the most recent request, whichever model made it.
        PictureSelector.sMaxSelectNum = mMaxSelectNum;
        mSelector.mActivity.startActivityForResult(intent, requestCode);
    }
}
