/*
 * Downloads a product list from the server in one request and replaces the local ProductModel
 * table with it, reporting the outcome through OnDBLoadSuccessListener. getInstance hands out one
 * shared instance until destory clears the static reference. Both download methods post page 1
 * with pageSize rows, a JSON filter string and an empty trailing argument. In the callback they
 * delete the table's rows and save the new list. Only downloadSelfGoods records the time of a
 * successful save under "min_modified" and retries by dropping the table.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.ProductRequestModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class DBManager {

    private static DBManager dbManager;
    /**
     * Each request asks only for page 1 with this many rows. No later pages are requested here, so
     * any products beyond the first page are not stored.
     */
    int pageSize = 3000;
    private JustSP mSp;
    public static DBManager getInstance(){
        if (dbManager == null){
            dbManager = new DBManager();
        }
        return dbManager;
    }

    private DBManager(){

    }
    /**
     * Only the static reference is cleared; the next getInstance builds a new instance.
     */
    public void destory(){
        dbManager = null;
    }

    /**
     * 请求数据
     *
     * @param onDBLoadSuccessListener
     */
    public void downloadSelfGoods(final BaseActivity context, final OnDBLoadSuccessListener onDBLoadSuccessListener) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(1);
        parameters.add(pageSize);

        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("jx", "");
        param.put("sku_id", "");
        param.put("c_id", "");
        parameters.add(param.toJSONString());
        parameters.add("");
        JustRequestUtil.post(context, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", parameters, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel productRequestModel, String encrypt) {
                List<ProductModel> skuModelList = productRequestModel.datas;
                try {
                    // Existing rows are deleted before saving, so the table then holds only this
                    // response's products.
                    DbHelper.getDb().delete(ProductModel.class);
                    DbHelper.getDb().save(skuModelList);
                    // The timestamp is taken only after the save succeeds, so "min_modified" marks
                    // the last time the table was replaced.
                    String min_modified = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                    context.mSp.addJustSetting("min_modified", min_modified);
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onSuccess();
                    }
                } catch (DbException dbException) {
                    // If delete or save throws, the whole ProductModel table is dropped and the
                    // list saved again. If that works, the listener gets onSuccess and the return
                    // skips the failure steps below.
                    try {
                        DbHelper.getDb().dropTable(ProductModel.class);//删除表后重新保存
                        DbHelper.getDb().save(skuModelList);
                        String min_modified = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                        context.mSp.addJustSetting("min_modified", min_modified);
                        if (onDBLoadSuccessListener != null) {
                            onDBLoadSuccessListener.onSuccess();
                        }
                        return;
                    } catch (DbException e2) {
                        e2.printStackTrace();
                    }
                    // This is reached only when the fallback also failed. Both exceptions are
                    // printed and the listener gets onFailed.
                    dbException.printStackTrace();
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A request failure shows an error dialog and then reports onFailed. Every
                // listener call is null-checked, so callers may pass null.
                DialogJst.showError(context, msg, ErrorInfoUtil.LEVEL_ERROR);
                if (onDBLoadSuccessListener != null) {
                    onDBLoadSuccessListener.onFailed();
                }
            }
        });
    }

    /**
     * 拉取供应商货品数据
     * @param context
     * @param supplierId
     * @param onDBLoadSuccessListener
     */
    public void downloadSupplierGoods(final BaseActivity context, String supplierId, final OnDBLoadSuccessListener onDBLoadSuccessListener){
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(1);
        parameters.add(pageSize);


        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("supplier_id",supplierId);

        // Supplier goods come from a different endpoint, with isscan=1 in the query, and are
        // filtered only by supplier_id.
        String url="/app/storefront/drpbill/sale_new.aspx?isscan=1" ;
        parameters.add(param.toJSONString());
        parameters.add("");
        JustRequestUtil.post(context, url, "SearchItemPage", parameters, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel productRequestModel, String encrypt) {
                List<ProductModel> skuModelList = productRequestModel.datas;
                try {
                    // Unlike downloadSelfGoods, a save failure here goes straight to onFailed,
                    // with no drop-table retry and no "min_modified" update.
                    DbHelper.getDb().delete(ProductModel.class);
                    DbHelper.getDb().save(skuModelList);
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onSuccess();
                    }
                } catch (DbException dbException) {
                    dbException.printStackTrace();
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(context, msg, ErrorInfoUtil.LEVEL_ERROR);
                if (onDBLoadSuccessListener != null) {
                    onDBLoadSuccessListener.onFailed();
                }
            }
        });
    }


    /**
     * Download results come back through this listener. onSuccess follows a completed save.
     * onFailed follows a request failure or a save that could not be completed.
     */
    public interface OnDBLoadSuccessListener {
        public void onSuccess();

        public void onFailed();
    }
}
