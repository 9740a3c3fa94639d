/*
 * Picks a print template for one kind of document and sends print jobs for it to the server's
 * SCPrint.aspx endpoint, sometimes forwarding the rendered jobs to a printer host over a
 * websocket. The PrintTypeEnum given at construction selects the preference keys for the saved
 * template and copy count, the template type strings kept from the server list, and the tip shown
 * when none exist. Each print entry point first makes sure printModel is set, by taking the only
 * template, confirming the saved one or opening a selection popup, then builds a one-element
 * parameter list and hands it to doPrint. doPrint posts SubmitPrintTask when the template has no
 * ip, or LoadPrintData when it has one, whose returned bodies are then streamed over a websocket
 * kept in a field. Sale, return and SALE_PEIDAN documents go to BluePrintHelper instead when the
 * isBluePrint setting is on.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JstErp.lib.small.JWebSocketClient;
import com.tortarel.JustErp.app.stallssync.activity.mine.PrintTemplateDetialActivity;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.model.MessageEvent;
import com.tortarel.JustErp.app.stallssync.model.PrintMachineModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.handshake.ServerHandshake;

public class PrintHelper {
    /**
     * Preference keys under which the chosen template for each print type is stored as JSON;
     * getSpKey maps the type to one of them.
     */
    public static String PRINT_SALE_MODEL = "printSaleModel";
    public static String PRINT_SALE_PEIDAN_MODEL = "printSalePeidanModel";
    public static String PRINT_RETURN_MODEL = "printReturnModel";
    public static String PRINT_JIANMA_MODEL = "printJianmaModel";
    public static String PRINT_PURCHASE_IN_MODEL = "printPurchaseInModel";
    public static String PRINT_PURCHASE_OUT_MODEL = "printPurchaseOutModel";
    public static String PRINT_PURCASE_TRASACTION = "printPurchaseTrasaction";
    public static String PRINT_SALE_TRASACTION = "printSaleTrasaction";
    public static String PRINT_PICK = "printPick";
    public static String PRINT_TAGS = "printTags";
    public static String PRINT_GET_MONEY = "getMoney";

    /**
     * Preference keys holding the copy count ("1" or "2") for each print type. The SALE type uses
     * SSYNC_PRINT_COUNT rather than a key built from its template key.
     */
    public static String SSYNC_PRINT_COUNT = "ssyncPrintCount";
    public static String PRINT_SALE_PEIDAN_MODEL_COUNT = "printSalePeidanModel_count";
    public static String PRINT_RETURN_MODEL_COUNT = "printReturnModel_count";
    public static String PRINT_JIANMA_MODEL_COUNT = "printJianmaModel_count";
    public static String PRINT_PURCHASE_IN_MODEL_COUNT = "printPurchaseInModel_count";
    public static String PRINT_PURCHASE_OUT_MODEL_COUNT = "printPurchaseOutModel_count";
    public static String PRINT_PURCASE_TRASACTION_COUNT = "printPurchaseTrasaction_count";
    public static String PRINT_SALE_TRASACTION_COUNT = "printSaleTrasaction_count";
    public static String PRINT_PICK_COUNT = "printPick_count";
    public static String PRINT_TAGS_COUNT = "printTags_count";
    public static String PRINT_GET_MONEY_COUNT = "getMoney_count";
    private BaseActivity activity;
    public JustSP mSp;
    /**
     * Server templates left after getFilterPrintMachineModels; getPrintListPrint replaces the list
     * and the popup builds its radio buttons from it.
     */
    private ArrayList<PrintMachineModel> printMachineModel = new ArrayList<>();
    /**
     * Template used to build print requests; null until restored from preferences, chosen by
     * getPrintListPrint or picked in the popup.
     */
    private PrintMachineModel printModel;
    private RadioGroup rg_printtype, rg_printCountGroup;
    private EasyPopup mEasyPopup;
    private View closeBtn, cancelBtn, commitBtn;
    private PrintTypeEnum printTypeEnum;
    /**
     * Set when a template was restored from preferences, so the next doPrint first re-fetches the
     * template list to confirm that template still exists.
     */
    private boolean needCheckPrintModel = false;
    private String mMethod;
    private List paramList;
    /**
     * Re-read from preferences on every print call, so a settings change takes effect without a
     * new helper.
     */
    private boolean isBluePrint=false;

    /**
     * Stored here and attached only when the popup is first built, so it must be set before the
     * popup is first shown.
     */
    PopupWindow.OnDismissListener onDismissListener;

    /**
     * Leaves printTypeEnum null; a switch on a null enum throws NullPointerException, so on such
     * an instance only members that never reach getSpKey, getSpCountKey, getTipStr or the template
     * filter can run.
     */
    public PrintHelper(BaseActivity activity) {
        this.activity = activity;
        mSp = new JustSP(activity);
    }

    /**
     * Restores the template saved for this type, if any, and marks it for one revalidation against
     * the server list before it is first used to print.
     */
    public PrintHelper(BaseActivity activity, PrintTypeEnum printTypeEnum) {
        this.activity = activity;
        mSp = new JustSP(activity);
        this.printTypeEnum = printTypeEnum;
        String printModelStr = mSp.getJustSetting(getSpKey());
        if (!StringUtil.isEmpty(printModelStr)) {
            this.printModel = JSON.parseObject(printModelStr, PrintMachineModel.class);
            this.needCheckPrintModel = true;
        }
    }


    /**
     * Returns "" when printTypeEnum matches no case.
     */
    public String getSpKey() {
        String sp = "";
        switch (printTypeEnum) {
//                打印销售单
            case SALE:
                sp = PRINT_SALE_MODEL;
                break;
//                打印配货单打印模板
            case SALE_PEIDAN:
                sp = PRINT_SALE_PEIDAN_MODEL;
                break;
//                打印退货单模板
            case RETURN:
                sp = PRINT_RETURN_MODEL;
                break;
//                打印采购入库单模板
            case PURCHASE_IN:
                sp = PRINT_PURCHASE_IN_MODEL;
                break;
//                打印采购退货单模板
            case PURCAASE_OUT:
                sp = PRINT_PURCHASE_OUT_MODEL;
                break;
//                打印件码模板
            case JIANMA:
                sp = PRINT_JIANMA_MODEL;
                break;
//            打印采购流水
            case PURCASE_TRASACTION:
                sp = PRINT_PURCASE_TRASACTION;
                break;
//                打印销售流水
            case SALE_TRASACTION:
                sp = PRINT_SALE_TRASACTION;
                break;
//                打印汇总销售
            case PICK:
                sp = PRINT_PICK;
                break;
            case TAGS:
//                打印商品
                sp = PRINT_TAGS;
                break;
            case GET_MONEY:
//                打印收款单
                sp = PRINT_GET_MONEY;
                break;
        }
        return sp;
    }


    /**
     * Used both to read the copy count in getPrintCount and to write it from the popup's commit
     * button.
     */
    public String getSpCountKey() {
        String sp = "";
        switch (printTypeEnum) {
//                打印销售单
            case SALE:
                sp = SSYNC_PRINT_COUNT;
                break;
//                打印配货单打印模板
            case SALE_PEIDAN:
                sp = PRINT_SALE_PEIDAN_MODEL_COUNT;
                break;
//                打印退货单模板
            case RETURN:
                sp = PRINT_RETURN_MODEL_COUNT;
                break;
//                打印采购入库单模板
            case PURCHASE_IN:
                sp = PRINT_PURCHASE_IN_MODEL_COUNT;
                break;
//                打印采购退货单模板
            case PURCAASE_OUT:
                sp = PRINT_PURCHASE_OUT_MODEL_COUNT;
                break;
//                打印件码模板
            case JIANMA:
                sp = PRINT_JIANMA_MODEL_COUNT;
                break;
//            打印采购流水
            case PURCASE_TRASACTION:
                sp = PRINT_PURCASE_TRASACTION_COUNT;
                break;
//                打印销售流水
            case SALE_TRASACTION:
                sp = PRINT_SALE_TRASACTION_COUNT;
                break;
//                打印汇总销售
            case PICK:
                sp = PRINT_PICK_COUNT;
                break;
            case TAGS:
//                打印商品
                sp = PRINT_TAGS_COUNT;
                break;
            case GET_MONEY:
//                打印收款单
                sp = PRINT_GET_MONEY_COUNT;
                break;
        }
        return sp;
    }


    /**
     * Removes the saved template for all eleven types but keeps the copy counts; printModel on
     * this instance is left as it is.
     */
    public void clearPrintTemp() {
        mSp.removeJustSetting(PRINT_SALE_MODEL);
        mSp.removeJustSetting(PRINT_SALE_PEIDAN_MODEL);
        mSp.removeJustSetting(PRINT_RETURN_MODEL);
        mSp.removeJustSetting(PRINT_JIANMA_MODEL);
        mSp.removeJustSetting(PRINT_PURCHASE_IN_MODEL);
        mSp.removeJustSetting(PRINT_PURCHASE_OUT_MODEL);
        mSp.removeJustSetting(PRINT_PURCASE_TRASACTION);
        mSp.removeJustSetting(PRINT_SALE_TRASACTION);
        mSp.removeJustSetting(PRINT_PICK);
        mSp.removeJustSetting(PRINT_TAGS);
        mSp.removeJustSetting(PRINT_GET_MONEY);

    }

    /**
     * Either prints through Bluetooth, or makes sure a template is chosen and then sends the order
     * id to the print server.
     */
    public void print(final String orderId) {
        isBluePrint = mSp.getJustSettingBoolean("isBluePrint",false);

        if(isBluePrint&&(printTypeEnum == PrintTypeEnum.SALE||printTypeEnum == PrintTypeEnum.RETURN||printTypeEnum == PrintTypeEnum.SALE_PEIDAN)){
            BluePrintHelper bluePrintHelper = new BluePrintHelper(activity);
            // The second argument is true for SALE and SALE_PEIDAN and false for RETURN.
            bluePrintHelper.printOrder(orderId,printTypeEnum==PrintTypeEnum.RETURN?false:true);
        }else{
            if(printModel==null){
                // The callback fires only when a template is settled without the popup; printModel
                // is then non-null, so the recursive call reaches printData. If the popup opens
                // instead, the choice is stored and a later print call finds printModel set.
                getPrintListPrint(new RequestManager.OnLoadSuccessListener() {
                    @Override
                    public void onLoadSuccess(Object data) {
                        printModel = (PrintMachineModel) data;
                        if (printModel != null) {
                            print(orderId);
                        }
                    }
                });
            }else{
                printData(orderId);
            }
        }

    }

    //    去创建模板
    private void gotoCreatPrintModel() {
        // The first listener does nothing; the second opens the template editor so the user can
        // create one.
        DialogWinow.showConfirm(activity, getTipStr(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, PrintTemplateDetialActivity.class);
                activity.startActivityAni(it);
            }
        });

    }

    /**
     * Loads all templates, keeps those of this print type, and either hands one to the listener or
     * asks the user to choose. With printModel null and exactly one template it is passed on
     * directly and not saved to preferences; with several, the popup opens. With printModel set,
     * it is passed on only if its id is still in the list, else the popup opens.
     */
    public void  getPrintListPrint(final RequestManager.OnLoadSuccessListener onLoadSuccessListener){
        JustRequestUtil.post(activity, "/app/scm/SC/SCPrint.aspx",
                "LoadPrintTemplates",
                new RequestCallBack<ArrayList<PrintMachineModel>>() {
                    @Override
                    public void onSuccess(ArrayList<PrintMachineModel> b, String msg) {
                        // Overwritten on every load, so the popup always lists what the server
                        // returned last.
                        printMachineModel = getFilterPrintMachineModels(b);
                        if (!printMachineModel.isEmpty()) {
                            if (onLoadSuccessListener != null) {
                                if(printModel==null&&printMachineModel.size()==1){
                                    onLoadSuccessListener.onLoadSuccess(printMachineModel.get(0));
                                }else if (printModel == null) {
                                    showPayModelWindow();
                                }else {
                                    boolean isValid = false;
                                    // Templates are matched by id here, while initPrintType
                                    // preselects by ptid.
                                    for (PrintMachineModel item : printMachineModel) {
                                        if (printModel.id == item.id) {
                                            isValid = true;
                                            break;
                                        }
                                    }

                                    if (isValid) {
                                        onLoadSuccessListener.onLoadSuccess(printModel);
                                    } else {
                                        showPayModelWindow();
                                    }
                                }
                            } else {
                                // Without a listener the popup always opens, even when a single
                                // template exists.
                                showPayModelWindow();
                            }
                        } else {//打印模板为空的时候
                            // No template of this type exists, so the user is offered to go and
                            // create one.
                            gotoCreatPrintModel();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String strMsg) {
                        DialogJst.showError(activity, strMsg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });

    }

    /**
     * Message telling the user which kind of template to create first; "" when no case matches.
     */
    private String getTipStr() {
        String tipStr = "";
        switch (printTypeEnum) {
//                打印销售单
            case SALE:
                tipStr = "请先去创建销售单打印模板";
                break;
//                打印配货单打印模板
            case SALE_PEIDAN:
                tipStr = "请先去创建配货单打印模板";
                break;
//                打印退货单模板
            case RETURN:
                tipStr = "请先去创建销退打印模板";
                break;
//                打印采购入库单模板
            case PURCHASE_IN:
                tipStr = "请先去创建采购入库打印模板";
                break;
//                打印采购退货单模板
            case PURCAASE_OUT:
                tipStr = "请先去创建采购退货打印模板";
                break;
//                打印件码模板
            case JIANMA:
                tipStr = "请先去创建件码打印模板";
                break;
//            打印采购流水
            case PURCASE_TRASACTION:
                tipStr = "请先去创建采购交易流水打印模板";
                break;
//                打印销售流水
            case SALE_TRASACTION:
                tipStr = "请先去创建采购销售交易流水打印模板";
                break;
//                打印汇总销售
            case PICK:
                tipStr = "请先去创建汇总销售单模板";
                break;
            case TAGS:
//                打印商品
                tipStr = "请先去创建商品模板";
                break;
            case GET_MONEY:
//                打印收款单
                tipStr = "请先去创建收款凭证单模板";
                break;
        }
        return tipStr;
    }

    /**
     * Returns the saved copy count as a string, "1" when nothing is saved; the popup writes only
     * "1" or "2".
     */
    private String getPrintCount() {
        return mSp.getJustSetting(getSpCountKey(), "1");
    }


    /**
     * Keeps items whose type string matches this print type; for example, a RETURN helper given
     * types [order, aftersalein] keeps only the second item. Each item's type must be non-null,
     * since equals is called on it.
     */
    private ArrayList<PrintMachineModel> getFilterPrintMachineModels(ArrayList<PrintMachineModel> data) {
        ArrayList<PrintMachineModel> result = new ArrayList<>();
        switch (printTypeEnum) {
//                打印销售单
            case SALE:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("order_order")) {
                        result.add(item);
                    }
                }
                break;
//                打印配货单打印模板
            case SALE_PEIDAN:
                for (PrintMachineModel item : data) {
                    // SALE_PEIDAN lists "order" templates, although printData sends type
                    // "order_order" for this print type.
                    if (item.type.equals("order")) {
                        result.add(item);
                    }
                }
                break;
//                打印退货单模板
            case RETURN:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("aftersalein")) {
                        result.add(item);
                    }
                }
                break;
//                打印采购入库单模板
            case PURCHASE_IN:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("purchasein")) {
                        result.add(item);
                    }
                }
                break;
//                打印采购退货单模板
            case PURCAASE_OUT:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("purchaseout")) {
                        result.add(item);
                    }
                }
                break;
//                打印件码模板
            case JIANMA:
                for (PrintMachineModel item : data) {
                    // JIANMA and TAGS both keep "tags" templates, so they choose from the same
                    // list.
                    if (item.type.equals("tags")) {
                        result.add(item);
                    }
                }
                break;
//            打印采购流水
            case PURCASE_TRASACTION:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("purchasetransaction")) {
                        result.add(item);
                    }
                }
                break;
//                打印销售流水
            case SALE_TRASACTION:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("saletransaction")) {
                        result.add(item);
                    }
                }
                break;
//                打印汇总销售
            case PICK:
                for (PrintMachineModel item : data) {
                    if (item.type.equals("pick")) {
                        result.add(item);
                    }
                }
                break;
            case TAGS:
//                打印商品
                for (PrintMachineModel item : data) {
                    if (item.type.equals("tags")) {
                        result.add(item);
                    }
                }
                break;
            case GET_MONEY:
//                打印收款单
                for (PrintMachineModel item : data) {
                    if (item.type.equals("certificate_receipts")) {
                        result.add(item);
                    }
                }
                break;
        }
        return result;
    }


    /**
     * Builds the popup once, wires its buttons, then on every call resets the copy radio from
     * preferences and rebuilds the template radios before showing it centred.
     */
    private void showPayModelWindow() {
        if (mEasyPopup == null) {
            mEasyPopup = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    //背景透明度设为40%
                    .setDimValue(0.4f)
                    //启用背景变暗
                    .setBackgroundDimEnable(true)
                    //点击PopupWindow之外的地方不消失
                    .setOutsideTouchable(false)
                    //禁用焦点和外部点击
                    .setFocusAndOutsideEnable(false)
                    .setWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.anim_bottom_enter_exit)
                    .setAnimationStyle(android.R.style.Animation_Dialog)
                    .setContentView(activity, R.layout.popu_paymodel)
                    .apply();
            rg_printtype = (RadioGroup) mEasyPopup.findViewById(com.tortarel.JustErp.app.stallssync.R.id.rg_printtype);
            closeBtn = mEasyPopup.findViewById(com.tortarel.JustErp.app.stallssync.R.id.btn_close);
            cancelBtn = mEasyPopup.findViewById(com.tortarel.JustErp.app.stallssync.R.id.btn_cancel);
            commitBtn = mEasyPopup.findViewById(com.tortarel.JustErp.app.stallssync.R.id.btn_sure);
            rg_printCountGroup = (RadioGroup) mEasyPopup.findViewById(com.tortarel.JustErp.app.stallssync.R.id.rg_printCountGroup);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEasyPopup.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEasyPopup.dismiss();
                }
            });

            commitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy count is saved before the template check, so it is stored even when
                    // no template radio is checked and the popup stays open.
                    mSp.addJustSetting(getSpCountKey(), rg_printCountGroup.getCheckedRadioButtonId() == com.tortarel.JustErp.app.stallssync.R.id.rb_one ? "1" : "2");

                    // getCheckedRadioButtonId returns a template id because initPrintType uses the
                    // template id as the view id; the tag holds the same id as an Integer.
                    RadioButton radio = (RadioButton) rg_printtype.findViewById(rg_printtype.getCheckedRadioButtonId());
                    if (radio != null) {
                        for (int i = 0; i < printMachineModel.size(); i++) {
                            if (radio.getTag() != null) {
                                if (printMachineModel.get(i).id == (int) radio.getTag()) {
                                    printModel = printMachineModel.get(i);
                                    // Persists the chosen template, so later helpers of this type
                                    // restore it in the constructor.
                                    mSp.addJustSetting(getSpKey(), JSON.toJSONString(printModel));
                                    break;
                                }
                            }
                        }
                        mEasyPopup.dismiss();
                        // The template was just picked from a fresh server list, so doPrint need
                        // not revalidate it.
                        needCheckPrintModel = false;
                    }
                }
            });

            if (onDismissListener != null) {
                mEasyPopup.setOnDismissListener(onDismissListener);
            }
        }
        String printCount = getPrintCount();
        // "2" checks rb_two; anything else, including an empty string, checks rb_one.
        rg_printCountGroup.check(!StringUtil.isEmpty(printCount) && printCount.equals("2") ? com.tortarel.JustErp.app.stallssync.R.id.rb_two : com.tortarel.JustErp.app.stallssync.R.id.rb_one);
        initPrintType();
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * Replaces the radio buttons with one per template in printMachineModel.
     */
    private void initPrintType() {
        rg_printtype.removeAllViews();
        RadioButton rb;
        for (int i = 0; i < printMachineModel.size(); i++) {
            rb = (RadioButton) activity.getLayoutInflater().inflate(com.tortarel.JustErp.app.stallssync.R.layout.item_radiobutton_sample, null);
            rb.setTag(printMachineModel.get(i).id);
            rb.setText(printMachineModel.get(i).name);
            rb.setId(printMachineModel.get(i).id);
            // Preselects the button whose ptid matches the current template, or the only button
            // when one template exists.
            if ((printModel != null && printModel.ptid == printMachineModel.get(i).ptid) || printMachineModel.size() == 1)     //选中当前模板或唯一的模板
            {
                rb.setChecked(true);
            }
            rg_printtype.addView(rb);
        }
    }


    /**
     * Requires printModel to be set; print calls this only after that is ensured.
     */
    private void printData(String orderId) {
        ToastUtil.show(activity, "正在打印，请勿关闭");
        String method = "LoadPrintData";
        // A template without an ip is printed by the server; one with an ip gets LoadPrintData,
        // whose result is sent to that host over the websocket.
        if (StringUtil.isEmpty(printModel.ip)) {
            method = "SubmitPrintTask";
        }
        List param = new ArrayList();
        JSONObject o = new JSONObject();
        o.put("ids", orderId);
        // SALE_PEIDAN templates are of type "order", but the request is sent with type
        // "order_order".
        if (printTypeEnum == PrintTypeEnum.SALE_PEIDAN) {
            o.put("type", "order_order");
        } else {
            o.put("type", printModel.type);
        }
        o.put("sub_type", printModel.sub_type);
        // Copies is sent as the stored string, "1" or "2".
        o.put("copies", getPrintCount());
        o.put("pt_id", printModel.ptid);
        o.put("jht_custom_info", printModel.jht_custom_info);
        // Only return slips carry from_io.
        if (printTypeEnum == PrintTypeEnum.RETURN) {
            o.put("from_io", true);
        }
        o.put("auto_id", printModel.id);
        param.add(o.toString());
        doPrint(method, param);
    }

    /**
     * Posts a MessageEvent with eventIndex 3 on the default EventBus after a SALE_PEIDAN print
     * succeeds on the server.
     */
    private void refreshPeidanPage() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventIndex = 3;
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Prints transaction records for one drp_coid between two dates, fetching a template first in
     * the same way print does.
     */
    public void printFlow(final String drp_coid, final String start_date, final String end_date) {
        if(printModel==null){
            getPrintListPrint(new RequestManager.OnLoadSuccessListener() {
                @Override
                public void onLoadSuccess(Object data) {
                    printModel = (PrintMachineModel) data;
                    if (printModel != null) {
                        printFlow(drp_coid,start_date,end_date);
                    }
                }
            });
        }else{
            String method = "LoadPrintData";
            if (StringUtil.isEmpty(printModel.ip)) {
                method = "SubmitPrintTask";
            }
            ToastUtil.show(activity, "正在打印，请勿关闭");
            List param = new ArrayList();
            JSONObject o = new JSONObject();
            o.put("type", printModel.type);
            o.put("sub_type", printModel.sub_type);
            o.put("copies", getPrintCount());
            o.put("pt_id", printModel.ptid);
            o.put("jht_custom_info", printModel.jht_custom_info);
            o.put("start_date", start_date);
            o.put("end_date", end_date);
            o.put("drp_coid", drp_coid);
            // The same drp_coid value is also sent as seller_id.
            o.put("seller_id", drp_coid);
            o.put("auto_id", printModel.id);
            param.add(o.toString());
            doPrint(method, param);
        }

    }

    /**
     * Prints a payment voucher for pay_id, with the same template-first flow as print.
     */
    public void printGetMoney(final String pay_id) {
        if(printModel==null){
            getPrintListPrint(new RequestManager.OnLoadSuccessListener() {
                @Override
                public void onLoadSuccess(Object data) {
                    printModel = (PrintMachineModel) data;
                    if (printModel != null) {
                        printGetMoney(pay_id);
                    }
                }
            });
        }else{
            String method = "LoadPrintData";
            if (StringUtil.isEmpty(printModel.ip)) {
                method = "SubmitPrintTask";
            }
            ToastUtil.show(activity, "正在打印，请勿关闭");
            List param = new ArrayList();
            JSONObject o = new JSONObject();
            o.put("type", printModel.type);
            o.put("sub_type", printModel.sub_type);
            o.put("copies", getPrintCount());
            o.put("pt_id", printModel.ptid);
            o.put("jht_custom_info", printModel.jht_custom_info);
            o.put("pay_id", pay_id);
            o.put("auto_id", printModel.id);
            param.add(o.toString());
            doPrint(method, param);
        }

    }

    /**
     * Prints labels for a list of SKUs, each carrying a qty field, with the same template-first
     * flow as print.
     */
    public void printSkus(final JSONArray skus) {
        if(printModel==null){
            getPrintListPrint(new RequestManager.OnLoadSuccessListener() {
                @Override
                public void onLoadSuccess(Object data) {
                    printModel = (PrintMachineModel) data;
                    if (printModel != null) {
                        printSkus(skus);
                    }
                }
            });
        }else{
            String method = "LoadPrintData";
            if (StringUtil.isEmpty(printModel.ip)) {
                method = "SubmitPrintTask";
            }
            ToastUtil.show(activity, "正在打印，请勿关闭");
            List param = new ArrayList();
            JSONArray cacheJson = new JSONArray();
            if (skus != null) {
                for (int i = 0; i < skus.size(); i++) {
                    JSONObject item = skus.getJSONObject(i);
                    // Each SKU must have qty; unboxing a missing Integer throws
                    // NullPointerException.
                    int currentQty = skus.getJSONObject(i).getInteger("qty");
                    // With copies "2", qty is doubled in the item: qty 3 is sent as 6. The copies
                    // field is sent as well.
                    if (!StringUtil.isEmpty(getPrintCount()) && getPrintCount().equals("2")) {
                        item.put("qty", currentQty * 2);
                    }
                    // Uses the qty read before doubling; a SKU with qty 0 or below is dropped.
                    if (currentQty > 0) {
                        cacheJson.add(item);
                    }
                }
            }
            JSONObject o = new JSONObject();
            o.put("type", printModel.type);
            o.put("sub_type", printModel.sub_type);
            o.put("copies", getPrintCount());
            o.put("pt_id", printModel.ptid);
            o.put("jht_custom_info", printModel.jht_custom_info);
            o.put("skus", cacheJson);
            o.put("auto_id", printModel.id);
            param.add(o.toString());
            doPrint(method, param);
        }

    }

    /**
     * Sends a built print request. When the template came from preferences, it first re-fetches
     * the template list; the callback clears the flag and calls back in with the same method and
     * param. If the saved template is gone, the popup opens and this request is not sent.
     */
    private void doPrint(String method, List param) {
        mMethod = method;
        paramList = param;
        if (needCheckPrintModel) {
            getPrintListPrint(new RequestManager.OnLoadSuccessListener() {
                @Override
                public void onLoadSuccess(Object data) {
                    needCheckPrintModel = false;
                    doPrint(method, param);
                }
            });
        } else {
            JustRequestUtil.post(activity, "/app/scm/SC/SCPrint.aspx",
                    method,
                    param,
                    new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject o, String msg) {
                            // Only status "success" leads on; any other status gets no message.
                            String status = StringUtil.getString(o, "status", "");
                            if (status.equalsIgnoreCase("success")) {
                                // The server printed the job itself, so the work is finished here.
                                if (method.equalsIgnoreCase("SubmitPrintTask")) {
                                    if (printTypeEnum == PrintTypeEnum.SALE_PEIDAN) {
                                        refreshPeidanPage();
                                    }
                                    ToastUtil.show(activity, "打印完毕，请关闭！");
                                } else {
                                        // Here the server only renders the job, and each of its
                                        // requestBodys is forwarded as one websocket message to
                                        // the printer host. If the socket is not open, or is open
                                        // to another template's host, the bodies are sent from
                                        // onOpen after connecting. Otherwise they go out now,
                                        // 100 ms apart, on a thread of their own.
                                        printRequestBodys = o.getJSONArray("requestBodys");
                                    // printIndex counts replies from the printer host from 1;
                                    // onMessage shows it in its toasts.
                                    printIndex = 1;
                                    // A new socket is needed when there is none, it is closed, or
                                    // it points at a different host than the current template's
                                    // ip.
                                    if (client == null || !client.isOpen() || !client.getURI().getHost().equals(printModel.ip)) {
                                        if (client != null) client.close();
                                        initWebSocket();
                                    } else {
                                        // Copies of the current bodies and client are taken so
                                        // that the sending thread is not affected if a later job
                                        // replaces these fields.
                                        final JSONArray bodys = printRequestBodys;
                                        final JWebSocketClient socket = client;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (int i = 0; i < bodys.size(); i++) {
                                                    socket.send(bodys.get(i).toString());
                                                    try {
                                                        Thread.sleep(100);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String strMsg) {
                            DialogJst.showError(activity, strMsg, ErrorInfoUtil.LEVEL_TOAST);
                        }
                    });
        }
    }

    /**
     * 1-based index shown in the websocket reply toasts; reset before each job is sent.
     */
    private int printIndex = 0;
    /**
     * Opens a websocket to the template's ip on port 13528; nothing happens when printModel is
     * null.
     */
    private void initWebSocket() {
        if(printModel!=null){
            URI uri = URI.create("ws://" + printModel.ip + ":13528");
            client = new JWebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.e("JWebSocketClient", "onOpen()");
                    // Reset again because onOpen may run after a new job has changed the fields.
                    printIndex = 1;
                    // Sends every body of the current job, 100 ms apart, on the socket's thread.
                    for (int i = 0; i < printRequestBodys.size(); i++) {
                        client.send(printRequestBodys.get(i).toString());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onMessage(String message) {
                    Log.e("JWebSocketClient", "onMessage()" + message);
                    // Only replies whose cmd is "print" are handled; others are logged and
                    // ignored.
                    JSONObject result = JSON.parseObject(message);
                    String cmd = StringUtil.getString(result, "cmd", "");
                    if (cmd.equalsIgnoreCase("print")) {
                        // With 3 bodies, replies 1 and 2 show success for 1 and 2 and raise
                        // printIndex to 3; reply 3 finds 3 not below 3 and shows the finished
                        // message. A failed reply leaves printIndex unchanged.
                        if (printIndex < printRequestBodys.size()) {
                            String status = StringUtil.getString(result, "status", "");
                            if (status.equalsIgnoreCase("success")) {
                                ToastUtil.show(activity, "第" + printIndex + "张票据发送成功！");
                                printIndex++;
                            } else {
                                ToastUtil.show(activity, "第" + printIndex + "张票据发送失败！");
                            }
                        } else {
                            ToastUtil.show(activity, "打印完毕，请关闭！");
                        }
                    }
                }

                // Closing and errors are only logged; the next LoadPrintData job sees the client
                // not open and reconnects.
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e("JWebSocketClient", "onClose()");
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("JWebSocketClient", "onError()");
                }
            };
            // Connects on the socket's own thread; onOpen sends the bodies.
            client.connect();
        }

    }

    /**
     * Kept open between jobs and reused while it is open and its host equals the template's ip.
     */
    private JWebSocketClient client;
    /**
     * requestBodys of the latest LoadPrintData result, read by onOpen when sending and by
     * onMessage when counting replies.
     */
    private JSONArray printRequestBodys;
}
