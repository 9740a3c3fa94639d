/*
 * Edits one product, either loading an existing one by the "id" extra or starting empty, and saves
 * it through the sale_new.aspx endpoint. Its colors (mColorPics) and sizes (tvSize text) define
 * the SKU list. reflashSkus rebuilds skuModels as every color paired with every size, reusing SKUs
 * whose properties_value matches and moving the rest into removedSkuModels. Color pictures are
 * uploaded to Qiniu as soon as they are picked. The main picture waits until commit, when
 * upErpPicToQiniu uploads it and then doCommit sends the JSON from getParamList. The grid adapter
 * and both picture adapters share the single mColorPics list, so any change to it must be followed
 * by notifying all of them.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.helper.ItemDragHelperCallback;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseSupplierActivity;
import com.tortarel.JustErp.app.stallssync.model.CategoryModel;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.DragGridView;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述： 商品信息
 */

public class GoodsActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell apart the category, brand, supplier, size
     * and color screens. The picture picker uses PictureSelectorHelper.REQUEST_CODE_PICK_PIC
     * instead.
     */
    private int REQUEST_CODE_CATEGORY = 1000;
    private int REQUEST_CODE_BRAND = 1001;
    private int REQUEST_CODE_SUPPLIER = 1002;
    private int REQUEST_CODE_SIZE = 1003;
    private int REQUEST_CODE_COLOR = 1004;
    private ImageView goodImg;
    private EditText edName, edKuan;
    private TextView tvCategory, tvSupplierName, tvSize;
    private GoodsSkuAdaper mAdapter;
    private RecyclerView mRecycleView, picsRecycleView, picsRecycleViewShow;
    private DragGridView gvColor;
    private ColorAdapter mColorAdapter;
    /**
     * Product id from the "id" extra. When it is empty the screen creates a new product: the
     * delete button is hidden, "isnew" is sent as true, and a successful save also downloads the
     * seller's goods again.
     */
    private String i_id;
    /**
     * Server autoid of the product, taken from the loaded model and sent back as "auto_id" on
     * save.
     */
    private String auto_id;
    /**
     * URL of the main product picture. It starts as the server value and is replaced only after a
     * newly picked image uploads successfully.
     */
    private String erpPic;
    TextView deleteBtn;
    /**
     * SKU rows shown under the header. Once bound, reflashSkus refills this same list in place
     * with clear/addAll, so the adapter and the bulk-edit watchers keep working on one shared
     * instance.
     */
    public ArrayList<SkuModel> skuModels = new ArrayList<>();
    private EditText allSalePriceEdit, allCostPriceEdit, allStockEdit;
    /**
     * Color entries (name plus picture) in display order. The same list object backs ColorAdapter,
     * dragAdapter and dragAdapterShow.
     */
    private List<ColorPic> mColorPics = new ArrayList<>();
    /**
     * SKUs dropped by reflashSkus or removeSku. getSkusJsonArry still sends the ones that have a
     * sku_id, with an empty sku_id field.
     */
    private ArrayList<SkuModel> removedSkuModels = new ArrayList<>();
    /**
     * Distinct color names known to the screen, kept alongside mColorPics and handed to
     * dragAdapter. Additions and deletions must update both lists.
     */
    private ArrayList<String> allColors = new ArrayList<>();
    private RvDragAdapter dragAdapter, dragAdapterShow;
    /**
     * Read from the "packActivated" extra, defaulting to 1. A value of 0 locks the bulk stock
     * field.
     */
    private int packActivated = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initHeaderView, because the header is attached to mAdapter and
        // i_id is read in initView; the id branch below also depends on that order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        doControl = false;
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        isShowInputBtn = false;
        // The permission key is looked up once here. The result decides whether the bulk stock
        // field and the adapter's stock cells can be edited.
        hasUpdateStockPersmision = mSp.isShow("@更多-商品管理-修改库存");
        packActivated = getIntent().getIntExtra("packActivated", 1);
        initView();
        initHeaderView();
        // The uploader is initialised before any picture can be picked, since every upload path
        // calls QnUploadHelper.uploadPic.
        QnUploadHelper.init();
        // With an id the SKUs come from the server, and skuModels stays empty until that response
        // arrives. Without an id an empty list is handed to the adapter at once.
        if (!StringUtil.isEmpty(i_id)) {
            initTitleLayout("商品详情页");
            getSkuByIid();
        } else {
            initTitleLayout("新增商品");
            skuModels = new ArrayList<>();
            mAdapter.setNewData(skuModels);
        }
    }

    private void initView() {
        // Everything that depends on the edit mode reads this value, so it must be set before the
        // rest of setup.
        i_id = getIntent().getStringExtra("id");
        deleteBtn = findViewById(R.id.right_title_text_view);
        deleteBtn.setText("删除");
        deleteBtn.setVisibility(StringUtil.isEmpty(i_id) ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener is the cancel action and does nothing. Only the second one
                // deletes.
                DialogWinow.showConfirm(GoodsActivity.this, "删除商品?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDelete();
                    }
                });
            }
        });
        mRecycleView = findViewById(R.id.listview);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsSkuAdaper(this);
        // The adapter is bound before initHeaderView adds the header. Row positions therefore
        // start after getHeaderLayoutCount, which the bulk watchers rely on.
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setPackActivated(packActivated);
        mAdapter.setHasUpdateStockPersmision(hasUpdateStockPersmision);
    }

    private boolean hasUpdateStockPersmision;

    private void initHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.item_addgoods_base_msg, null);
        mAdapter.addHeaderView(headerView);
        goodImg = headerView.findViewById(R.id.img_goods);
        edName = headerView.findViewById(R.id.ed_name);
        edKuan = headerView.findViewById(R.id.ed_kuan);
        tvCategory = headerView.findViewById(R.id.tv_category);
        tvSupplierName = headerView.findViewById(R.id.tv_supplier_name);
        tvSize = headerView.findViewById(R.id.tv_size);
        gvColor = headerView.findViewById(R.id.gv_color);
        // The grid gets mColorPics itself rather than a copy. Removals made in ColorAdapter
        // therefore change the list the picture adapters also display.
        mColorAdapter = new ColorAdapter(GoodsActivity.this, gvColor, mColorPics);
        gvColor.setmRecycleView(mRecycleView);
        gvColor.setAdapter(mColorAdapter);

        //动态改变颜色拖动效果的监听器
        gvColor.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int form, int to) {
                //记录系统颜色的位置
                ArrayList<String> colors = new ArrayList<>();
                for (ColorPic colorPic : mColorPics) {
                    colors.add(colorPic.color);
                }
                ColorPic color = mColorPics.get(form);
                //上下拖动或者是左右拖动同位置交换
                mColorPics.remove(color);//删除当前的颜色
                mColorPics.add(to, color);//添加到to的上一个，往下拖动的一个
                //刷新数据
                for (int i = 0; i < colors.size(); i++) {
                    mColorPics.get(i).color = colors.get(i);
                }
                // All three views over mColorPics are refreshed, because they share the reordered
                // list.
                mColorAdapter.notifyDataSetChanged();
                dragAdapter.notifyDataSetChanged();
                dragAdapterShow.notifyDataSetChanged();
            }
        });
        goodImg.setOnClickListener(this);
        headerView.findViewById(R.id.btn_add_color).setOnClickListener(this);
        headerView.findViewById(R.id.btn_size).setOnClickListener(this);
        headerView.findViewById(R.id.btn_category).setOnClickListener(this);
        headerView.findViewById(R.id.btn_supplier_name).setOnClickListener(this);
        allSalePriceEdit = headerView.findViewById(R.id.ed_sale_price_all);
        allCostPriceEdit = headerView.findViewById(R.id.ed_cost_price_all);
        allStockEdit = headerView.findViewById(R.id.ed_stock_all);

        // The field is locked when either the permission is missing or packActivated is 0. The
        // click toast then reports the permission reason first.
        if (!hasUpdateStockPersmision || packActivated == 0) {
            allStockEdit.setFocusable(false);
            allStockEdit.setFocusableInTouchMode(false);
            allStockEdit.setAlpha(0.4f);
            allStockEdit.setCursorVisible(false);
            allStockEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasUpdateStockPersmision) {
                        showToast("您没有权限修改库存");
                    } else {
                        showToast("精细库存不能保存");
                    }
                }
            });
        }
        allCostPriceEdit.setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.tv_cost_tip).setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls of at least 10 pixels hide the keyboard, which ignores small
                // jitters.
                if (Math.abs(dy) >= 10) {
                    hideIme();
                }
            }
        });

        allSalePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the typed text into every SKU present at that moment. SKUs that
                // reflashSkus creates later start with no value.
                for (SkuModel m : skuModels) {
                    m.sale_price = s.toString();
                }
                // The range starts after the header rows, so the header, which holds this
                // EditText, is not rebound while the user types.
                mAdapter.notifyItemRangeChanged(mAdapter.getHeaderLayoutCount(), skuModels.size());
            }
        });

        allCostPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same bulk copy as for sale price, applied to cost_price.
                for (SkuModel m : skuModels) {
                    m.cost_price = s.toString();
                }
                mAdapter.notifyItemRangeChanged(mAdapter.getHeaderLayoutCount(), skuModels.size());
            }
        });

        allStockEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same bulk copy, applied to qty. It can only be typed into when the lock above is
                // off.
                for (SkuModel m : skuModels) {
                    m.qty = s.toString();
                }
                mAdapter.notifyItemRangeChanged(mAdapter.getHeaderLayoutCount() + 0, skuModels.size());
            }
        });
        initDragRecycleView(headerView);
    }

    private void initDragRecycleView(View headerView) {
        picsRecycleViewShow = headerView.findViewById(R.id.recyclerView_pics_show);
        // Read-only three-column view of the color pictures. It receives no click listener and is
        // marked just-show.
        GridLayoutManager managerShow = new GridLayoutManager(this, 3);
        picsRecycleViewShow.setLayoutManager(managerShow);
        dragAdapterShow = new RvDragAdapter(this, mColorPics, null);
        picsRecycleViewShow.setAdapter(dragAdapterShow);
        dragAdapterShow.setJustShow(true);
        picsRecycleView = headerView.findViewById(R.id.recyclerView_pics);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        picsRecycleView.setLayoutManager(manager);
        // Long-press drag is switched on for the editable picture grid only.
        ItemDragHelperCallback callback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(picsRecycleView);
        // The editable grid gets the click listener that picks or deletes pictures. It also holds
        // the show adapter and allColors so that it can keep them in sync.
        dragAdapter = new RvDragAdapter(this, mColorPics, onDragItemClickListener);
        picsRecycleView.setAdapter(dragAdapter);
        dragAdapter.setShowDragAdapter(dragAdapterShow);
        dragAdapter.setAllColors(allColors);
    }

    /**
     * Removes every SKU whose color (when removeColor is true) or size equals value. Matches are
     * collected first and removed after the loop, so the list is never changed while it is being
     * iterated.
     */
    private void removeSku(String value,boolean removeColor) {
        ArrayList<SkuModel> cacheModels = new ArrayList<>();
        for (SkuModel sku : skuModels) {
            if(removeColor){
                if (!StringUtil.isEmpty(sku.color) && sku.color.equals(value)) {
                    cacheModels.add(sku);
                }
            }else{
                if (!StringUtil.isEmpty(sku.size) && sku.size.equals(value)) {
                    cacheModels.add(sku);
                }
            }

        }
        for (SkuModel skuModel : cacheModels) {
            // Only SKUs that already exist on the server (non-empty sku_id) are remembered, and
            // each one at most once.
            if (!StringUtil.isEmpty(skuModel.sku_id) && !removedSkuModels.contains(skuModel))
                removedSkuModels.add(skuModel);
        }
        skuModels.removeAll(cacheModels);
    }

    /**
     * Returns the first SKU whose color and size both equal the arguments, or null. Rows missing
     * either field are skipped, so they can never match.
     */
    private SkuModel getSameSku(String color, String size, ArrayList<SkuModel> models) {
        boolean sameColor = false;
        boolean sameSize = false;
        for (SkuModel skuModel : models) {
            if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
                continue;
            }
            sameColor = skuModel.color.equals(color);
            sameSize = skuModel.size.equals(size);
            if (sameColor && sameSize) {
                return skuModel;
            }
        }
        return null;
    }

    public PictureSelectorHelper picPickHeleper;
    /**
     * Index in mColorPics of the color whose picture is being picked, or -1 for the main product
     * picture. onActivityResult reads it to route the picked image.
     */
    public int imageIndex = -1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_goods) {
            imageIndex = -1;
            // Only the local path is stored when the result arrives. The upload waits for commit.
            picPickHeleper.choosePicLowQuality(this, 1);

        } else if (id == R.id.btn_commit) {
            // getParamList runs here only to validate and show its messages, and its result is not
            // used. doCommit builds the list again after the main picture upload, so the saved
            // JSON includes the new erpPic.
            if (getParamList() != null) {
                upErpPicToQiniu();
            }

        } else if (id == R.id.btn_category) {
            Intent intent = new Intent(this, CategoryBindActivity.class);
            startActivityForResultAni(intent, REQUEST_CODE_CATEGORY);

        } else if (id == R.id.btn_supplier_name) {
            Intent intent = new Intent(this, ChooseSupplierActivity.class);
            startActivityForResultAni(intent, REQUEST_CODE_SUPPLIER);
        } else if (id == R.id.btn_size) {
            Intent intent = new Intent(this, GoodsSizeGroupSetActivity.class);
            intent.putExtra("Action", "Select");
            startActivityForResultAni(intent, REQUEST_CODE_SIZE);
        } else if (id == R.id.btn_add_color) {
            // Passes the colors already chosen so the color screen can show them. The result
            // handler still filters duplicates itself.
            ArrayList<String> colors = new ArrayList<>();
            for (ColorPic colorPic : mColorPics) {
                colors.add(colorPic.color);
            }
            Intent intent = new Intent(this, GoodsColorSetActivity.class);
            intent.putStringArrayListExtra("colors", colors);
            intent.putExtra("Action", "Select");
            startActivityForResultAni(intent, REQUEST_CODE_COLOR);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves every field unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // One picked image is routed by imageIndex: -1 previews it as the main picture, and
            // any other value uploads it straight away for that color.
            if (selectList.size() == 1) {
                LocalMedia media = selectList.get(0);
                // Prefers the compressed file when the picker produced one, here and in every
                // branch below.
                if (imageIndex == -1) {
                    if (media.isCompressed()) {
                        imageUrl = media.getCompressPath();
                    } else {
                        imageUrl = media.getPath();
                    }
                    Glide.with(this).load(imageUrl).into(goodImg);
                } else {
                    if (media.isCompressed()) {
                        upErpPicToQiniu(mColorPics.get(imageIndex).color, media.getCompressPath());
                    } else {
                        upErpPicToQiniu(mColorPics.get(imageIndex).color, media.getPath());
                    }
                }

            } else {
                // For several images, image i is assigned to color imageIndex + i. The picker
                // limit of mColorPics.size() - imageIndex keeps that index inside the list; with
                // imageIndex 2 of 5 colors, at most 3 images map to colors 2, 3 and 4.
                picPathArray.clear();
                for (int i = 0; i < selectList.size(); i++) {
                    LocalMedia media = selectList.get(i);
                    // The old picture is cleared first, so a color whose upload is finally dropped
                    // ends up with no picture rather than the previous one.
                    mColorPics.get(imageIndex + i).pic = "";
                    if (media.isCompressed()) {
                        picPathArray.add(new ColorPic(mColorPics.get(imageIndex + i).color, media.getCompressPath()));
                    } else {
                        picPathArray.add(new ColorPic(mColorPics.get(imageIndex + i).color, media.getPath()));
                    }
                }
                // Uploads run one at a time. An empty selection reaches lotsUpErpPicToQiniu with
                // an empty queue and only rebuilds the SKUs.
                lotsUpErpPicToQiniu();
            }
        } else if (requestCode == REQUEST_CODE_CATEGORY) {
            CategoryModel categoryModel = (CategoryModel) data.getSerializableExtra("model");
            if (!StringUtil.isEmpty(categoryModel.name)) {
                tvCategory.setText(categoryModel.name);
                // The category id travels in the view tag, and getParamList reads it back as a
                // String for "c_id".
                tvCategory.setTag(categoryModel.cid);
            }
        } else if (requestCode == REQUEST_CODE_SUPPLIER) {
            SupplierModel selectedSupplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
            if (!StringUtil.isEmpty(selectedSupplierModel.name)) {
                tvSupplierName.setText(selectedSupplierModel.name);
                // The supplier id is kept in the tag, the same way as the category id, and sent as
                // "supplier_id".
                tvSupplierName.setTag(selectedSupplierModel.supplier_id);
            }
        } else if (requestCode == REQUEST_CODE_SIZE) {
            // The size text is the only store of the chosen sizes. reflashSkus parses it right
            // after it changes.
            tvSize.setText(data.getStringExtra("size"));
            reflashSkus();
        } else if (requestCode == REQUEST_CODE_COLOR) {
            List<String> colors = data.getStringArrayListExtra("colors");
            // Drops names already present, so only new colors are appended and existing pictures
            // and order are kept.
            for (ColorPic colorPic : mColorPics) {
                colors.remove(colorPic.color);
            }
            for (String color : colors) {
                mColorPics.add(new ColorPic(color, ""));
                allColors.add(color);
            }
            dragAdapter.notifyDataSetChanged();
            dragAdapterShow.notifyDataSetChanged();
            // The SKU list is rebuilt only after both color lists have been updated, because it is
            // derived from mColorPics.
            reflashSkus();

        }
    }

    /**
     * 根据款号获得商品sku信息
     */
    private void getSkuByIid() {
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "LoadSkusByIid", list, new RequestCallBack<ProductModel>() {
                    @Override
                    public void onSuccess(ProductModel model, String msg) {
                        // A null model leaves the screen with the empty list and title set in
                        // onCreate.
                        if (model != null) {
                            skuModels = model.skus != null ? model.skus : new ArrayList<SkuModel>();
                            for (SkuModel skuModel : skuModels) {
                                if (!StringUtil.isEmpty(skuModel.properties_value)) {
                                    // Only one trailing ";" is stripped, giving keys in the
                                    // "color;size" or "color" form that reflashSkus builds and
                                    // matches.
                                    if (skuModel.properties_value.endsWith(";")) {
                                        skuModel.properties_value = skuModel.properties_value.substring(0, skuModel.properties_value.length() - 1);
                                    }
                                }
                            }
                            bindView(model);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }

                });
    }

    /**
     * 绑定商品信息UI控件
     */
    private void bindView(ProductModel model) {
        // skuModels was just replaced in getSkuByIid, so the adapter is pointed at the new list
        // before anything else.
        mAdapter.setNewData(skuModels);
        erpPic = model.pic;
        edName.setText(model.name);
        edKuan.setText(model.i_id);
        tvCategory.setText(model.c_name);
        tvCategory.setTag(model.c_id);
        if (!StringUtil.isEmpty(model.supplier_name)) {
            tvSupplierName.setText(model.supplier_name);
            tvSupplierName.setTag(model.supplier_id);
        } else {
            String supplier_name = getIntent().getStringExtra("supplier_name");
            String supplier_id = getIntent().getStringExtra("supplier_id");
            if (!StringUtil.isEmpty(supplier_name)) {
                tvSupplierName.setText(supplier_name);
            }
            if (!StringUtil.isEmpty(supplier_id)) {
                tvSupplierName.setTag(supplier_id);
            }
        }
        auto_id = model.autoid;
        if (!StringUtil.isEmpty(model.pic)) {
            ImageLoaderManager.loadImage(this, model.pic, goodImg);
        }
        if (model.sizeList != null) {
            // Written with " / " between sizes, which reflashSkus turns back into a list by
            // removing spaces and splitting on "/".
            tvSize.setText(StringUtil.listToString(model.sizeList, " / "));
        }
        if (model.skus != null) {
            Map<String, String> colorToPics = new HashMap<>();
            for (SkuModel skuModel : model.skus) {
                // Fills in a missing color from properties_value. "红" is used whole, "红;M" gives
                // "红", and a value still ending in ";" has every ";" removed.
                if (StringUtil.isEmpty(skuModel.color) && !StringUtil.isEmpty(skuModel.properties_value)) {
                    if (!skuModel.properties_value.contains(";")) {
                        skuModel.color = skuModel.properties_value;
                    } else if (skuModel.properties_value.endsWith(";")) {
                        skuModel.color = skuModel.properties_value.replace(";", "");
                    } else {
                        skuModel.color = skuModel.properties_value.split(";")[0];
                    }
                }
                if (!StringUtil.isEmpty(skuModel.color)) {
                    // Only the first SKU of each color creates a ColorPic, so mColorPics keeps
                    // first-seen order and that SKU's picture. The map is only used to check
                    // whether a color was already seen.
                    if (!colorToPics.containsKey(skuModel.color)) {
                        mColorPics.add(new ColorPic(skuModel.color, skuModel.pic));
                    }
                    colorToPics.put(skuModel.color, skuModel.pic);
                }
                // Also counts colors that are empty but not null, unlike mColorPics, which skips
                // empty ones.
                if (skuModel.color != null && !allColors.contains(skuModel.color)){
                    allColors.add(skuModel.color);
                }
            }
            dragAdapter.notifyDataSetChanged();
            dragAdapterShow.notifyDataSetChanged();
        }
    }

    /**
     * 获得保存sku的参数列表对象
     *
     * @return skuList
     */
    private List getParamList() {
        List list = new ArrayList();
        String name = edName.getText().toString();
        // The product name is the only header field checked here. Style number, category and
        // supplier may be empty.
        if (StringUtil.isEmpty(name)) {
            showToast("请输入商品名称");
            return null;
        }
        String categoryName = tvCategory.getText().toString();
        // Null when no category was chosen and none was loaded. The cast only accepts a String
        // tag.
        String categoryId = (String) tvCategory.getTag();
        String kuan = edKuan.getText().toString();
        JSONObject object = new JSONObject();
        object.put("i_id", kuan);
        object.put("name", name);
        object.put("auto_id", auto_id);
        object.put("qty", "");
        // Whether the server treats this as a new product depends on the id extra, not on the
        // style number typed in.
        object.put("isnew", StringUtil.isEmpty(i_id));
        object.put("properties_value", "");
        object.put("pic", erpPic);
        object.put("supplier_id", tvSupplierName.getTag());
        object.put("supplier_name", tvSupplierName.getText().toString());
        JSONArray skusJsonArry = getSkusJsonArry();
        // null means a SKU had no valid sale price and getSkusJsonArry has already shown the
        // dialog, so no second message is shown here.
        if (skusJsonArry == null) {
            return null;
        } else if (skusJsonArry.isEmpty()) {
            showToast("颜色、尺码均要输入");
            return null;
        }
        object.put("skus", skusJsonArry);
        System.out.println(object.getString("skus"));
        object.put("price", "");
        object.put("c_price", "");
        object.put("c_id", categoryId);
        object.put("c_name", categoryName);
        // The call takes two arguments: the product JSON string and the literal "erp".
        list.add(object.toJSONString());
        list.add("erp");
        return list;
    }

    /**
     * sku信息
     */
    private JSONArray getSkusJsonArry() {
        JSONArray array = new JSONArray();
        for (SkuModel model : skuModels) {
            String sale_price = model.sale_price;
            // A SKU is accepted only if its sale price is present and does not parse to 0; "0" and
            // "0.00" are both rejected. The first failing SKU stops the whole build.
            if (!StringUtil.isEmpty(sale_price) && StringUtil.toFloat(sale_price) != 0) {

                JSONObject object = new JSONObject();
                object.put("name", edName.getText().toString());
                object.put("c_price", model.cost_price);
                object.put("osku_id", model.osku_id);
                object.put("price", model.sale_price);
                object.put("properties_value", model.properties_value);
                object.put("qty", model.qty);
                object.put("sku_id", model.sku_id);
                object.put("autoid", model.autoid);
                String pic = model.pic;
                // The SKU's picture is replaced by the picture of the color entry with the same
                // name. If several match, the last one wins.
                if (mColorPics != null && mColorPics.size() > 0) {
                    for (ColorPic colorPic : mColorPics) {
                        if (colorPic.color.equals(model.color))
                            pic = colorPic.pic;
                    }
                }
                object.put("pic", pic);
                array.add(object);
            } else {
                String color = StringUtil.isEmpty(model.color) ? "" : model.color;
                // The message names the failing SKU as "color;size", with empty text for any
                // missing part.
                DialogJst.sendConfrimMessage(this, "请输入售价：" + color + ";" + (StringUtil.isEmpty(model.size) ? "" : model.size), null);
                return null;
            }
        }
        // SKUs removed from the editor are still sent if they exist on the server, with sku_id
        // blanked and autoid kept.
        for (SkuModel model : removedSkuModels) {
            if (!StringUtil.isEmpty(model.sku_id)) {
                JSONObject object = new JSONObject();
                object.put("name", edName.getText().toString());
                object.put("c_price", model.cost_price);
                object.put("osku_id", model.osku_id);
                object.put("price", model.sale_price);
                object.put("properties_value", model.properties_value);
                object.put("qty", model.qty);
                object.put("sku_id", "");
                object.put("autoid", model.autoid);
                array.add(object);
            }
        }


        return array;
    }

    /**
     * 删除商品
     */
    private void doDelete() {
        List<Object> list = new ArrayList<>();
        // The id from the intent identifies the product. The button is only visible when that id
        // is set.
        list.add(i_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "DelItem", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String o, String msg) {
                        showToast("删除成功");
                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }

                });
    }

    private void upErpPicToQiniu() {
        // Without a newly picked main picture the save goes ahead with the existing erpPic.
        if (StringUtil.isEmpty(imageUrl)) {
            doCommit(getParamList());
            return;
        }
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx",
                "GetQiNiuToken", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s, String msg) {
                        // A fresh token is requested for every upload. A token failure shows the
                        // error and nothing is saved.
                        token = s;
                        QnUploadHelper.uploadPic(imageUrl, DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
                            @Override
                            public void success(String url) {
                                // The stored URL is the fixed CDN prefix plus the key returned by
                                // the uploader.
                                erpPic = "https://static.cdn.example/" + url;
                                doCommit(getParamList());
                            }

                            @Override
                            public void fail(String key, ResponseInfo info) {
                                //如果失败就不传了，这里就直接保存吧
                                doCommit(getParamList());
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    private ArrayList<ColorPic> picPathArray = new ArrayList<>();

    /**
     * Processes the queue in picPathArray one head entry at a time. When it is empty, the SKUs are
     * rebuilt so they pick up the new color pictures.
     */
    private void lotsUpErpPicToQiniu() {
        if (picPathArray.isEmpty()) {
            reflashSkus();
            return;
        }
        upErpPicToQiniu(picPathArray.get(0));
    }

    /**
     * Consecutive upload failures for the current head of picPathArray. It is shared across the
     * chain and reset on any success or drop.
     */
    private int errorCount = 0;

    private void upErpPicToQiniu(final ColorPic colorPath) {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx",
                "GetQiNiuToken", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s, String msg) {
                        token = s;
                        // The key combines the local path's hash and a timestamp, so two colors
                        // uploaded in the same moment still get different keys.
                        QnUploadHelper.uploadPic(colorPath.pic, colorPath.pic.hashCode() + "_" + DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
                            @Override
                            public void success(String url) {
                                errorCount = 0;
                                for (int i = 0; i < mColorPics.size(); i++) {
                                    ColorPic colorPic = mColorPics.get(i);
                                    if (colorPic.color.equals(colorPath.color)) {
                                        mColorPics.get(i).pic = "https://static.cdn.example/" + url;
                                        // The finished entry is removed before the next call,
                                        // because lotsUpErpPicToQiniu always takes entry 0 and
                                        // would upload it again otherwise.
                                        picPathArray.remove(0);
                                        lotsUpErpPicToQiniu();
                                        dragAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void fail(String key, ResponseInfo info) {
                                // A "file exists" error is treated as success: the color gets the
                                // URL built from the key it tried to use.
                                if (info.error.equals("file exists")) {
                                    errorCount = 0;
                                    for (int i = 0; i < mColorPics.size(); i++) {
                                        ColorPic colorPic = mColorPics.get(i);
                                        if (colorPic.color.equals(colorPath.color)) {
                                            mColorPics.get(i).pic = "https://static.cdn.example/" + key;
                                            picPathArray.remove(0);
                                            lotsUpErpPicToQiniu();
                                            dragAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // Any other failure retries the same entry. On the third
                                    // failure in a row it is dropped, so one bad file cannot stall
                                    // the queue.
                                    errorCount++;
                                    if (errorCount == 3) {
                                        errorCount = 0;
                                        picPathArray.remove(0);
                                    }
                                    lotsUpErpPicToQiniu();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    private String token, imageUrl;

    /**
     * Uploads one picture for one color, used when a single image is picked for a color. An empty
     * path does nothing, and an upload failure is ignored, leaving that color without the new
     * picture.
     */
    private void upErpPicToQiniu(final String color, final String imageurl) {
        if (StringUtil.isEmpty(imageurl)) {
            return;
        }
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx",
                "GetQiNiuToken", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s, String msg) {
                        token = s;
                        QnUploadHelper.uploadPic(imageurl, DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
                            @Override
                            public void success(String url) {
                                // Only the first entry with this name is updated. The SKUs are
                                // then rebuilt so each one copies its color's new picture.
                                for (ColorPic colorPic : mColorPics) {
                                    if (colorPic.color.equals(color)) {
                                        colorPic.pic = "https://static.cdn.example/" + url;
                                        reflashSkus();
                                        dragAdapter.notifyDataSetChanged();
                                        dragAdapterShow.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void fail(String key, ResponseInfo info) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }


    /**
     * Sends the prepared list as SaveItemForDoucang. On success it returns RESULT_OK to the caller
     * and closes the screen.
     */
    private void doCommit(List list) {

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "SaveItemForDoucang", list, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String o, String msg) {
                        setResult(RESULT_OK);
                        if (!StringUtil.isEmpty(i_id))
                            showToast("修改成功");
                        else {
                            showToast("添加成功");
                            // Only a newly added product triggers downloadSelfGoods; edits do not.
                            DBManager.getInstance().downloadSelfGoods(GoodsActivity.this, null);
                        }

                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(GoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }

                });
    }

    private View.OnClickListener onDragItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_color) {
                // The picture view stores its position under the img_color tag key. The delete
                // view uses the plain tag.
                int position = (int) v.getTag(R.id.img_color);
                imageIndex = position;
                // Allows as many images as there are colors from this position to the end, which
                // onActivityResult relies on when it maps image i to color position + i.
                picPickHeleper.choosePicLowQuality(GoodsActivity.this, mColorPics.size() - imageIndex);
            } else {
                int position = (int) v.getTag();
                // 执行删除操作
                allColors.remove(mColorPics.get(position).color);
                mColorPics.remove(position);
                dragAdapter.notifyDataSetChanged();
                dragAdapterShow.notifyDataSetChanged();
                reflashSkus();
            }
        }
    };

    /**
     * Pairs a color name with its picture: a local path while an upload is pending, a CDN URL
     * after upload, or "" when there is none.
     */
    class ColorPic {
        public ColorPic(String color, String pic) {
            this.color = color;
            this.pic = pic;
        }

        public String color, pic;
    }

    /**
     * 显示颜色组合的自定义adapter
     */
    class ColorAdapter extends BaseAdapter {
        private List<ColorPic> itemBeanList;
        private Context mContext;
        private GridView mFlowLayout;

        public ColorAdapter(Context context, GridView flowLayout, List<ColorPic> list) {
            itemBeanList = list;
            mContext = context;
            mFlowLayout = flowLayout;
        }

        @Override
        public int getCount() {
            return itemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_color, mFlowLayout, false);
            TextView tv_color = (TextView) view.findViewById(R.id.tv_color);
            tv_color.setText(itemBeanList.get(position).color + "");//显示颜色组合的信息
            ImageView colorImg = (ImageView) view.findViewById(R.id.img_color);

            colorImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageIndex = position;
                    // Uses the same picture limit as the drag grid, so a multi-pick here also
                    // fills consecutive colors from this one.
                    picPickHeleper.choosePicLowQuality(GoodsActivity.this, mColorPics.size() - imageIndex);
                }
            });
            if (!StringUtil.isEmpty(itemBeanList.get(position).pic)) {
                Glide.with(mContext).load(itemBeanList.get(position).pic).into(colorImg);
            }
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allColors.remove(itemBeanList.get(position).color);
                    // itemBeanList is mColorPics, so this removal also changes the picture grids,
                    // which are notified next.
                    itemBeanList.remove(position);
                    notifyDataSetChanged();
                    dragAdapter.notifyDataSetChanged();
                    dragAdapterShow.notifyDataSetChanged();
                    reflashSkus();
                }
            });
            iv_delete.setVisibility(View.VISIBLE);


            return view;
        }

    }

    /**
     * Rebuilds skuModels as every color in mColorPics paired with every size in tvSize. With
     * colors [红] and text "S / M", the keys are "红;S" and "红;M". Empty size text splits into one
     * empty string, giving one SKU per color keyed by the color name alone.
     */
    private void reflashSkus() {
        String[] sizes = tvSize.getText().toString().replace(" ", "").split("/");
        Map<String, SkuModel> skuModelMap = new HashMap<>();
        // Indexes current SKUs by properties_value. If two share a key, the later one wins.
        for (SkuModel sku : skuModels) {
            skuModelMap.put(sku.properties_value, sku);
        }
        List<SkuModel> skuModelList = new ArrayList<>();
        for (ColorPic colorPic : mColorPics) {
            for (String size : sizes) {
                if (StringUtil.isEmpty(size)) {
                    // A matched SKU is reused, keeping its prices, stock and ids; it takes the
                    // color's picture and leaves the map so it is not also marked removed.
                    if (skuModelMap.containsKey(colorPic.color)) {
                        SkuModel model = skuModelMap.get(colorPic.color);
                        model.pic = colorPic.pic;
                        skuModelList.add(model);
                        skuModelMap.remove(colorPic.color);
                    } else {
                        SkuModel skuModel = new SkuModel();
                        skuModel.color = colorPic.color;
                        skuModel.pic = colorPic.pic;
                        skuModel.size = size;
                        skuModel.properties_value = colorPic.color;
                        skuModelList.add(skuModel);
                    }

                } else {
                    if (skuModelMap.containsKey(colorPic.color + ";" + size)) {
                        SkuModel model = skuModelMap.get(colorPic.color + ";" + size);
                        model.pic = colorPic.pic;
                        skuModelList.add(model);
                        skuModelMap.remove(colorPic.color + ";" + size);
                    } else {
                        // New SKUs start with no price, so a save fails until a sale price is
                        // entered for them.
                        SkuModel skuModel = new SkuModel();
                        skuModel.color = colorPic.color;
                        skuModel.pic = colorPic.pic;
                        skuModel.size = size;
                        skuModel.properties_value = colorPic.color + ";" + size;
                        skuModelList.add(skuModel);
                    }
                }
            }
        }
        // Whatever is left in the map no longer fits any color and size pair. Those SKUs are kept
        // here so that ones with a sku_id are sent on save.
        removedSkuModels.addAll(skuModelMap.values());
        // The list is refilled in place rather than replaced, so every holder of skuModels sees
        // the new rows.
        skuModels.clear();
        skuModels.addAll(skuModelList);
        mAdapter.setNewData(skuModels);
    }

    private void setLabels() {
        // Builds a comma-separated list of sku ids, with the trailing comma trimmed. With no SKUs
        // it stays "".
        String ids = "";
        for (SkuModel m : skuModels) {
            ids += m.sku_id + ",";
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("set_type", "add");
        object.put("skuids", ids);
        // Posts one "add" request that applies this fixed set of labels to all the SKUs collected
        // above.
        object.put("labels", "红色标,黄色标,绿色标,蓝色标,紫色标,同款换,不打印");
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/item/itemsku/itemsku.aspx",
                "SetLabels", list, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        showToast("添加成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(GoodsActivity.this, msg);
                    }

                });
    }


}
