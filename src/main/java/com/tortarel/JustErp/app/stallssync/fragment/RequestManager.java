/*
 * Static helpers that call server methods through JustRequestUtil.post, passing a page path, a
 * method name and, where needed, a list of positional arguments. Each success callback parses the
 * fastjson reply into a model, or a list of models, and hands it to an OnLoadSuccessListener as a
 * plain Object, so each caller casts to the type its method delivers. Failures go to showError,
 * which casts the activity to BaseActivity; several methods also cast it to MainBaseActivity for
 * toasts and focus. The SKU lookups that take an EditText clear that field when nothing is found
 * or the call fails, and some of them then return focus to it.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {

    /**
     * Delivers an ArrayList<DrpModel>. A "guest" key adds a first entry labelled "散客", and then
     * the items in each "v" group of "data" follow in order. For example,
     * {"guest":"g","data":[{"v":[{"id":"7","name":"A"}]}]} gives [(g,散客),(7,A)].
     */
    public static void getDrpList(final Activity activity, final OnLoadSuccessListener onLoadSuccessListener) {
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o, String msg) {

                JSONObject s = JSONObject.parseObject(o);
                // If the reply does not parse to an object, nothing is delivered and no error is
                // shown.
                if (s != null) {
                    final ArrayList<DrpModel> drpModels = new ArrayList<>();
                    if (s.containsKey("guest")) {
                        DrpModel drpModel = new DrpModel(s.getString("guest"), "散客");
                        drpModels.add(drpModel);
                    }

                    if (s.containsKey("data")) {

                        JSONArray dataArr = s.getJSONArray("data");
                        for (int i = 0; i < dataArr.size(); i++) {
                            JSONObject flagObject = dataArr.getJSONObject(i);
                            if (flagObject.containsKey("v")) {
                                JSONArray itemArr = flagObject.getJSONArray("v");
                                for (int j = 0; j < itemArr.size(); j++) {
                                    JSONObject drpObject = itemArr.getJSONObject(j);
                                    // Items that lack either "id" or "name" are skipped silently;
                                    // groups without "v" add nothing.
                                    if (drpObject.containsKey("id") && drpObject.containsKey("name")) {
                                        new JSONObject();
                                        DrpModel drpModel = new DrpModel(drpObject.getString("id"), drpObject.getString("name"));
                                        drpModels.add(drpModel);
                                    }
                                }
                            }
                        }
                    }
                    // This is the only method that null-checks the listener; the others call it
                    // directly.
                    if (onLoadSuccessListener != null) {
                        onLoadSuccessListener.onLoadSuccess(drpModels);
                    }
                }
            }

            @Override
            public void onFailure(int status, String errMag) {
                new DialogWinow((BaseActivity) activity).setType(DialogWinow.TYPE.ERROR).setContent(errMag).show();
            }
        });
    }

    /**
     * The data type depends on the caller: DrpModel list, DrpSkusModel, SkuItemModel or
     * DrpSkusModel.SkusBean.
     */
    public interface OnLoadSuccessListener {
        void onLoadSuccess(Object data);
    }

    /**
     * Looks up a bill by its scanned code through the "ScanCode" method, with the code as the only
     * argument, and delivers it only if its type fits the billType given.
     */
    public static void loadSkusFromDrp(final Activity activity, String code, final BillType billType, final OnLoadSuccessListener onLoadSuccessListener) {
        List<Object> postStrings = new ArrayList<>();
        postStrings.add(code);
        JustRequestUtil.post(activity, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "ScanCode",
                postStrings, new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(Object returnValue, String msg) {
                        // An empty return value that comes with a message is treated as a server
                        // warning: the message is shown and the listener is not called.
                        if (StringUtil.isEmpty((String) returnValue) && !StringUtil.isEmpty(msg)) {
                            DialogJst.showError(activity, msg, ErrorInfoUtil.LEVEL_WARN);
                            return;
                        }
                        DrpSkusModel drpSkus = JSON.parseObject((String) returnValue, DrpSkusModel.class);
                        // SALE accepts type "sale" or "drppurchase", and RETURN accepts only
                        // "return". Any other BillType passes through unchecked. For example, SALE
                        // with type "return" shows "不是拿货单", and nothing is delivered.
                        if (billType == BillType.SALE && (!drpSkus.type.equals("sale") && !drpSkus.type.equals("drppurchase"))) {
                            DialogJst.showToast(activity, "不是拿货单", 1);
                        } else if (billType == BillType.RETURN && !drpSkus.type.equals("return")) {
                            DialogJst.showToast(activity, "不是退货单", 1);
                        } else {
                            onLoadSuccessListener.onLoadSuccess(drpSkus);
                        }
                    }

                    @Override
                    public void onFailure(int status, String errMag) {
                        showError(activity, errMag);
                    }
                });
    }

    /**
     * Same "ScanCode" request and warning handling as the overload above, but with no bill-type
     * check, so any scanned bill is delivered.
     */
    public static void loadSkusFromDrp(final Activity activity, String code, final OnLoadSuccessListener onLoadSuccessListener) {
        List<Object> postStrings = new ArrayList<>();
        postStrings.add(code);
        JustRequestUtil.post(activity, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "ScanCode", postStrings, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object returnValue, String msg) {
                if (StringUtil.isEmpty((String) returnValue) && !StringUtil.isEmpty(msg)) {
                    DialogJst.showError(activity, msg, ErrorInfoUtil.LEVEL_WARN);
                    return;
                }
                DrpSkusModel drpSkus = JSON.parseObject((String) returnValue, DrpSkusModel.class);
                onLoadSuccessListener.onLoadSuccess((DrpSkusModel) drpSkus);

            }

            @Override
            public void onFailure(int status, String errMag) {
                showError(activity, errMag);

            }
        });
    }

    /**
     * Arguments are sent in positional order: 1, 1, a JSON filter and an empty string. The filter
     * asks for an exact (isfuzzy false) match on sku_id.
     */
    public static void searchSkuPage(final Activity activity, final EditText et, String code, final OnLoadSuccessListener onLoadSuccessListener) {
        List<Object> postStrings = new ArrayList<>();
        postStrings.add(1);
        postStrings.add(1);
        JSONObject skuMap = new JSONObject();
        skuMap.put("sku_id", code);
        skuMap.put("isfuzzy", false);
        postStrings.add(skuMap.toJSONString());
        postStrings.add("");

        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "SearchSkuPage", postStrings, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object returnValue, String msg) {
                String o = returnValue.toString();

                JSONObject re = JSON.parseObject(o);
                boolean b = re.containsKey("datas");
                if (b) {
                    JSONArray arr = re.getJSONArray("datas");
                    if (arr.size() > 0) {
                        // Only the first row of "datas" is used, and its checked quantity is
                        // preset to "1".
                        SkuItemModel skuItemModel = JSON.parseObject(arr.getString(0), SkuItemModel.class);
                        skuItemModel.checked_qty = "1";
                        onLoadSuccessListener.onLoadSuccess(skuItemModel);


                    } else {
                        // Both a missing "datas" key and an empty array show the same toast and
                        // clear the input.
                        Toast.makeText(activity, "没查询到相关商品", Toast.LENGTH_SHORT).show();
                        et.setText("");
                    }
                } else {
                    Toast.makeText(activity, "没查询到相关商品", Toast.LENGTH_SHORT).show();
                    et.setText("");
                }
            }

            @Override
            public void onFailure(int status, String errMag) {
                showError(activity, errMag);
                et.setText("");
            }
        });
    }

    /**
     * The callback is typed as a list of SkusBean, so JustRequestUtil delivers the parsed list
     * here and the method takes only its first entry.
     */
    public static void loadSkuFavorite(final Activity activity, String code, String drp_co_id, final OnLoadSuccessListener onLoadSuccessListener) {
        List<Object> postStrings = new ArrayList<>();
        postStrings.add(code);
        postStrings.add(drp_co_id);
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "LoadSkuFavorite", postStrings, new RequestCallBack<ArrayList<DrpSkusModel.SkusBean>>() {

            @Override
            public void onSuccess(ArrayList<DrpSkusModel.SkusBean> list, String msg) {
                if (list.size() > 0) {
                    DrpSkusModel.SkusBean skusBean = list.get(0);
                    // The cost price is filled from the drp price here, whereas LoadSkuInfo fills
                    // the sale price from it instead.
                    skusBean.cost_price = skusBean.drp_price;
                    skusBean.purchase_qty = "1";
                    skusBean.isSelected = true;
                    onLoadSuccessListener.onLoadSuccess(skusBean);
                } else {
                    ((MainBaseActivity)activity).showToast("没查询到相关商品");
                }
            }

            @Override
            public void onFailure(int status, String errMag) {
                showError(activity, errMag);
            }
        });
    }


    /**
     * Sends code, drp_co_id and 0 to "LoadSkuInfo" and delivers a DrpSkusModel.SkusBean built from
     * the "sku" field of the reply.
     */
    public static void LoadSkuInfo(final Activity activity, final EditText et, String code, String drp_co_id, final OnLoadSuccessListener onLoadSuccessListener) {
        List<Object> postStrings = new ArrayList<>();
        postStrings.add(code);
        postStrings.add(drp_co_id);
        postStrings.add(0);
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "LoadSkuInfo", postStrings, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object returnValue, String msg) {
                JSONObject jsonObject = JSON.parseObject(returnValue.toString());
                if (jsonObject.containsKey("sku")) {
                    DrpSkusModel.SkusBean skusBean = JSON.parseObject(jsonObject.getString("sku"), DrpSkusModel.SkusBean.class);
                    // The bean is preset as a selected line with quantity "1" and a sale price
                    // taken from drp_price.
                    skusBean.sale_price = skusBean.drp_price;
                    skusBean.purchase_qty = "1";
                    skusBean.isSelected = true;
                    onLoadSuccessListener.onLoadSuccess(skusBean);
                } else {
                    ((MainBaseActivity)activity).showToast("没查询到相关商品");
                    et.setText("");
                    // Focus is given back to the cleared field 300 ms later through postDelayed,
                    // not at once.
                    et.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainBaseActivity)activity).setFocus(et);
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int status, String errMag) {
                et.setText("");
                showError(activity, errMag);
                et.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainBaseActivity)activity).setFocus(et);
                    }
                }, 300);
            }
        });
    }

    /**
     * Same "LoadSkuInfo" method and argument layout, but on the drpbill page, with a supplier id,
     * and it delivers a SkuItemModel with a checked quantity of "1".
     */
    public static void LoadSupplierSkuInfo(final Activity activity, final EditText et, String code, String supplier_id, final OnLoadSuccessListener onLoadSuccessListener) {
        List<Object> postStrings = new ArrayList<>();
        postStrings.add(code);
        postStrings.add(supplier_id);
        postStrings.add(0);
        JustRequestUtil.post(activity, "/app/storefront/drpbill/sale_new.aspx", "LoadSkuInfo", postStrings, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object returnValue, String msg) {
                JSONObject jsonObject = JSON.parseObject((String) returnValue);
                if (jsonObject.containsKey("sku")) {
                    SkuItemModel skuItemModel = JSON.parseObject(jsonObject.getString("sku"), SkuItemModel.class);
                    skuItemModel.checked_qty = "1";
                    onLoadSuccessListener.onLoadSuccess(skuItemModel);
                } else {
                    ((MainBaseActivity)activity).showToast("没查询到相关商品");
                    et.setText("");
                    et.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainBaseActivity)activity).setFocus(et);
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int status, String errMag) {
                ((MainBaseActivity)activity).showToast("没查询到相关商品");
                et.setText("");
                et.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainBaseActivity)activity).setFocus(et);
                    }
                }, 300);
                // On failure the user sees both the not-found toast and the error dialog, and the
                // field is cleared and refocused after 300 ms.
                showError(activity, errMag);
            }
        });
    }


    /**
     * Shows errMag in an error-style DialogWinow; the activity must be a BaseActivity because of
     * the cast.
     */
    public static void showError(Activity activity, String errMag) {
        new DialogWinow((BaseActivity) activity).setType(DialogWinow.TYPE.ERROR).setContent(errMag).show();
    }
}
