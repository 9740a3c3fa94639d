package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import com.tortarel.JustErp.lib.utils.datepicker.DateUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Singleton. init(activity) must run before choosePicture or chooseVedio, because those methods
 * use the static selector that init creates. That selector stays tied to the last activity passed
 * to init.
 */
public class PictureSelectorHelper {

    private static PictureSelectorHelper pictureSelector;
    private int maxPicNum = 1;
    private int minPicNum = 1;
    private static PictureSelector selector;
    /**
     * Request codes for onActivityResult. The methods below pass the literal 188, so changing this
     * field does not change the code they send.
     */
    public static int REQUEST_CODE_PICK_PIC = 0x000000BC;//188
    public static int REQUEST_CODE_PICK_VEDIO = 0x0000006F;//111
    PictureSelectionModel dragFrame;

    private PictureSelectorHelper() {
    }

    public static synchronized PictureSelectorHelper getInstance() {
        if (pictureSelector == null) {
            pictureSelector = new PictureSelectorHelper();
        }
        return pictureSelector;
    }

    /**
     * Builds a preconfigured model in dragFrame but does not open it. Min and max counts come from
     * the fields, both 1. compressSavePath is a timestamp taken once, when init runs.
     */
    public void init(Activity activity) {
        selector = PictureSelector.create(activity);
        dragFrame = selector.openGallery(PictureMimeType.ofAll())
                .maxSelectNum(maxPicNum)
                // 最小选择数量
                .minSelectNum(minPicNum)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .imageFormat(".JPEG")// 拍照保存图片格式后缀
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .isGif(true)// 是否显示gif图片
                .compressSavePath(DateUtil.timeStamp())//压缩图片保存地址
                .glideOverride(150, 150)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(true)// 是否开启点击声音
                .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(false)// 裁剪是否可放大缩小图片
                .videoQuality(1).videoMaxSecond(15).videoMinSecond(10).recordVideoSecond(15).isDragFrame(false);
    }

    public void choosePicture() {
        // Opens a new gallery model, so none of the settings held in dragFrame apply here; only
        // the max count is set.
        selector.openGallery(PictureMimeType.ofImage()).maxSelectNum(maxPicNum).forResult(188);
    }

    public void chooseVedio() {
        // Video only, single selection, recording capped at 15 s. The result arrives under
        // REQUEST_CODE_PICK_VEDIO (111).
        selector.openGallery(PictureMimeType.ofVideo()).maxSelectNum(1).recordVideoSecond(15).forResult(REQUEST_CODE_PICK_VEDIO);
    }

    /**
     * Works without init, because it creates its own selector from the given activity. number is
     * the maximum selection and the minimum is 1.
     */
    public void choosePic(Activity activity, int number) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式(不设置为默认样式)
                .maxSelectNum(number)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Same as choosePic, plus crop settings: a 1:1 ratio, an 800x800 crop size and a draggable
     * crop frame.
     */
    public void choosePicLowQuality(Activity activity, int number) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(number)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .cropWH(800, 800)
                .openClickSound(true) // 是否开启点击声音 true or false
                .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult code
    }
}
