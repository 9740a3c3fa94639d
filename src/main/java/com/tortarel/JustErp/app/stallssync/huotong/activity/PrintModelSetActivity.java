/*
 * Lets the user edit one print template setting on a form and save it to the server. On create the
 * form is built, then loadData fetches the stored setting over HTTP and initViewData fills the
 * widgets from it. As radio buttons and check boxes change, onCheckedChanged writes their meaning
 * straight into the shared mPrintSettingModel, so that one object is filled both from the server
 * and from user input. Remark rows and QR code rows can be added and removed at runtime; each is
 * tracked in lists of EditTexts whose order is the order saved. On commit saveData copies the text
 * fields and title size into the model and packs the QR rows into a keyed JSON map, then
 * savePrintSetting posts it and closes the screen on success.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.PrintSettingModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PrintModelSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView tvRight;
    private EditText remarkEdit;
    private CheckBox rbtnTiaomaWithOrderCode;
    private CheckBox rbtnSpecInsteadName;
    private CheckBox rbtnShowBanlance;
    private RadioButton rbtnSkuPrinte;
    private RadioButton rbtnAnKuanPrint;
    private RadioButton rbtnOrderCrossPrint;
    private RadioButton rbtnAnKuanCrossPrint;
    private RadioButton rbtnCrossKuanSinglePrint;
    private RadioButton rbtnTitleSize1;
    private RadioButton rbtnTitleSize2;
    private RadioButton rbtnTitleSize3;
    private RadioButton rbtnTitleSize4;
    private RadioButton btnTSC;
    private RadioButton rbtnEscPos;
    private RadioButton btn11cm;
    private RadioButton btn10cm;
    private RadioButton btn8cm;
    private EditText edModelName;
    private EditText edErweima;
    private EditText edErweimaName;
    private EditText edPrintCount;
    private LinearLayout layoutOtherRemark;
    private LinearLayout qrLayout;
    private View addRemarkBtn;
    private View addQrBtn;
    private RadioGroup titlesizeGroup;
    private PrintSettingModel mPrintSettingModel;
    /**
     * Thirteen buttons whose index carries meaning in onCheckedChanged: 0 to 2 are the flag check
     * boxes, 3 to 7 the five template choices, 8 and 9 the printer command set, and 10 to 12 the
     * paper width. Reordering the assignments in initView changes what each button writes.
     */
    private CompoundButton[] rbtnArray = new CompoundButton[13];
    /**
     * One EditText per remark row, in screen order. The first is the fixed remark field of the
     * activity layout; it stays in the list because only added rows get a delete listener.
     */
    private ArrayList<EditText>otherRemarkEditArray = new ArrayList<>();
    /**
     * Background view of the remark row just added that should play the slide-in animation; null
     * means the next layout pass shows no animation.
     */
    View aniView;
    /**
     * Same role as aniView, for the most recently added QR row.
     */
    View aniQrView;
    /**
     * Parsed from the tag of the template button chosen last; stays -1 until one is selected.
     */
    protected int modelIndex = -1;
    /**
     * Parallel to qrNameArray: index i in both lists is the same QR row. Index 0 is the fixed pair
     * from the activity layout, which maps to the unsuffixed qrcode and qrname keys on save.
     */
    private ArrayList<EditText>qrCodeArray = new ArrayList<>();
    private ArrayList<EditText>qrNameArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_model_set);
        // Views and listeners must exist before loadData, because the server reply checks buttons
        // and relies on onCheckedChanged already being attached to record them in the model.
        initView();
        loadData();
    }

    private void initView() {
        initTitleLayout("模板配置");
        edModelName = ((EditText) findViewById(R.id.ed_model_name));
        edErweima = ((EditText) findViewById(R.id.ed_qrcode));
        qrCodeArray.add(edErweima);
        edErweimaName = ((EditText) findViewById(R.id.ed_qrname));
        qrNameArray.add(edErweimaName);
        edPrintCount = ((EditText) findViewById(R.id.ed_print_count));
        layoutOtherRemark = ((LinearLayout) findViewById(R.id.layout_other_remark));
        findViewById(R.id.btn_commit).setOnClickListener(this);
        rbtnTiaomaWithOrderCode = ((CheckBox) findViewById(R.id.rbtn_tiaoma_with_order_code));
        rbtnSpecInsteadName = ((CheckBox) findViewById(R.id.rbtn_spec_instead_name));
        rbtnShowBanlance = ((CheckBox) findViewById(R.id.rbtn_show_banlance));
        rbtnSkuPrinte = ((RadioButton) findViewById(R.id.rbtn_sku_printe));
        rbtnAnKuanPrint = ((RadioButton) findViewById(R.id.rbtn_an_kuan_print));
        rbtnOrderCrossPrint = ((RadioButton) findViewById(R.id.rbtn_order_cross_print));
        rbtnAnKuanCrossPrint = ((RadioButton) findViewById(R.id.rbtn_an_kuan_cross_print));
        rbtnCrossKuanSinglePrint = ((RadioButton) findViewById(R.id.rbtn_cross_kuan_single_print));
        btnTSC = ((RadioButton) findViewById(R.id.btn_TSC));
        rbtnEscPos = ((RadioButton) findViewById(R.id.rbtn_esc_pos));
        btn11cm = ((RadioButton) findViewById(R.id.btn_11cm));
        btn10cm = ((RadioButton) findViewById(R.id.btn_10cm));
        btn8cm = ((RadioButton) findViewById(R.id.btn_8cm));
        rbtnArray[0] = rbtnTiaomaWithOrderCode;
        rbtnArray[1] = rbtnSpecInsteadName;
        rbtnArray[2] = rbtnShowBanlance;
        rbtnArray[3] = rbtnSkuPrinte;
        rbtnArray[4] = rbtnAnKuanPrint;
        rbtnArray[5] = rbtnOrderCrossPrint;
        rbtnArray[6] = rbtnAnKuanCrossPrint;
        rbtnArray[7] = rbtnCrossKuanSinglePrint;
        rbtnArray[8] = btnTSC;
        rbtnArray[9] = rbtnEscPos;
        rbtnArray[10] = btn11cm;
        rbtnArray[11] = btn10cm;
        rbtnArray[12] = btn8cm;
        // Must run after rbtnArray is filled, since it walks every slot of the array.
        setLeftDrawable();
        rbtnTitleSize1 = ((RadioButton) findViewById(R.id.rbtn_textsize_1));
        rbtnTitleSize2 = ((RadioButton) findViewById(R.id.rbtn_textsize_2));
        rbtnTitleSize3 = ((RadioButton) findViewById(R.id.rbtn_textsize_3));
        rbtnTitleSize4 = ((RadioButton) findViewById(R.id.rbtn_textsize_4));
        // The four title size buttons get the same left image but no onCheckedChanged; their
        // choice is read only when saving.
        ViewUtil.setLeftBtnImg(rbtnTitleSize1, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize2, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize3, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize4, 18);
        titlesizeGroup = ((RadioGroup) findViewById(R.id.grou_titlesize));
        // The fourth size button is handled apart from the group. Picking any grouped size reports
        // an id above zero and unchecks it, while clearCheck reports -1 and leaves it alone.
        titlesizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId>0){
                    rbtnTitleSize4.setChecked(false);
                }
            }
        });
        // Clicking the fourth size empties the group first; clearCheck fires the group listener
        // with -1, so the setChecked(true) that follows is not undone.
        rbtnTitleSize4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlesizeGroup.clearCheck();
                rbtnTitleSize4.setChecked(true);
            }
        });
        qrLayout = ((LinearLayout) findViewById(R.id.layout_qrcode));
        addQrBtn = findViewById(R.id.layout_add_qr);
        // User-added rows pass empty strings, which makes them animate and take focus.
        addQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQrLayout("","");
            }
        });
        remarkEdit = (EditText)findViewById(R.id.ed_other_remark);
        otherRemarkEditArray.add(remarkEdit);
        addRemarkBtn = findViewById(R.id.layout_del);
        // The add-remark button reuses the layout_del id; inside added remark rows the same id
        // deletes instead.
        addRemarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOtherRemark("");
            }
        });
    }

    /**
     * Adds one QR row below the existing ones and puts its two fields at the end of the parallel
     * lists, so its list position matches its save key. An empty qrCode marks a row added by the
     * user, which gets the slide animation and focus; restored rows pass their stored code and
     * appear without animation.
     */
    private void addQrLayout(String qrCode,String qrName){
        final View qrItemLayout = getLayoutInflater().inflate(R.layout.item_print_model_qrcode, null);
        if(qrCode.equals("")){
            aniQrView = qrItemLayout.findViewById(R.id.bg_qr);
        }else{
            aniQrView = null;
        }
        // Hides the plus view, so the row's layout_add_qr acts as delete through the listener
        // attached below.
        qrItemLayout.findViewById(R.id.view_plus).setVisibility(View.GONE);
        final EditText qrCodeEdit = ((EditText) qrItemLayout.findViewById(R.id.ed_qrcode));
        final EditText qrNameEdit = ((EditText)qrItemLayout.findViewById(R.id.ed_qrname));
        qrCodeArray.add(qrCodeEdit);
        qrNameArray.add(qrNameEdit);
        final View delView = qrItemLayout.findViewById(R.id.layout_add_qr);
        qrCodeEdit.setText(qrCode);
        qrNameEdit.setText(qrName);
        if(StringUtil.isEmpty(qrCode)){
            qrCodeEdit.requestFocus();
        }
        qrLayout.addView(qrItemLayout);
        // This listener removes itself on the first layout pass. The null check, together
        // with clearing aniQrView when the animation ends, keeps it from replaying.
        qrItemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                qrItemLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(aniQrView!=null){
                    aniQrView.setVisibility(View.VISIBLE);
                    // Left is passed twice, so only the vertical position changes: from the view's
                    // top to one view height lower. For example, top 0 and height 48 gives 0 to
                    // 48.
                    AnimatorSet set = Animator.translate(aniQrView, aniQrView.getLeft(),aniQrView.getLeft(), aniQrView.getTop(), aniQrView.getTop()+aniQrView.getHeight(), 500);
                    set.addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            aniQrView = null;
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animation) {
                        }
                    });
                }
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row root is passed, and delQrItem searches it for the row's fields.
                delQrItem((ViewGroup) qrItemLayout);
            }
        });
    }
    /**
     * Gives each of the thirteen buttons the size 18 left image and makes this activity their
     * check listener.
     */
    private void setLeftDrawable() {
        for(int i=0;i<rbtnArray.length;i++){
            ViewUtil.setLeftBtnImg(rbtnArray[i], 18);
            rbtnArray[i].setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_title_text_view:
                addOtherRemark("");
                break;

            // Commit validates and saves; nothing is sent if no title size can be determined.
            case R.id.btn_commit:
                saveData();
                break;
        }
    }

    /**
     * Makes the five template buttons at indices 3 to 7 act as one exclusive choice. The tag must
     * hold a decimal integer string, or Integer.valueOf throws. Unchecking the others fires
     * onCheckedChanged with false, which does nothing for these indices. Re-checking btn, which is
     * already checked, fires nothing, so there is no loop.
     */
    private void swichModelRbtns(CompoundButton btn){
        modelIndex = Integer.valueOf((String)btn.getTag());
        for(int i=0;i<5;i++){
            rbtnArray[i+3].setChecked(false);
        }
        btn.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked selects a template, printer or paper value; unchecking
        // one of those does not clear the field, so the model keeps the last value chosen. The
        // model is created lazily because the user may click before the server reply arrives.
        if(isChecked){
            if(mPrintSettingModel==null)
                mPrintSettingModel = new PrintSettingModel();
            if(buttonView == rbtnArray[3]){
                swichModelRbtns(buttonView);
                // Template codes are not in button order: index 3 writes "2", 4 writes "0", 5
                // writes "1", 6 writes "3" and 7 writes "4". initViewData maps them back the same
                // way.
                mPrintSettingModel.printtmp="2";
            }else if(buttonView == rbtnArray[4]){
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp="0";
            } else if(buttonView == rbtnArray[5]){
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp="1";
            } else if(buttonView == rbtnArray[6]){
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp="3";
            } else if(buttonView == rbtnArray[7]){
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp="4";
            } else if(buttonView == rbtnArray[8]){
                mPrintSettingModel.print_code="tsc";
            } else if(buttonView == rbtnArray[9]){
                mPrintSettingModel.print_code="esc";
            } else if(buttonView == rbtnArray[10]){
                mPrintSettingModel.print_size="11";
            } else if(buttonView == rbtnArray[11]){
                mPrintSettingModel.print_size="10";
            } else if(buttonView == rbtnArray[12]){
                mPrintSettingModel.print_size="8";
            }
        }
        // The three check boxes record both states as text. For example, unchecking the balance
        // box stores "false" in drp_amount, and initViewData reads it back with
        // Boolean.parseBoolean.
        if(buttonView == rbtnArray[0]){
            mPrintSettingModel.barcode = String.valueOf(isChecked);
        }else if(buttonView == rbtnArray[1]){
            mPrintSettingModel.propertie = String.valueOf(isChecked);
        }else if(buttonView == rbtnArray[2]){
            mPrintSettingModel.drp_amount = String.valueOf(isChecked);
        }
    }

    /**
     * Copies the form into the model and sends it. The first QR pair is written both to the flat
     * qrcode and qrname fields and to the qrcodes map.
     */
    private void saveData(){
        if(mPrintSettingModel==null)
            mPrintSettingModel = new PrintSettingModel();
        mPrintSettingModel.qrcode = edErweima.getText().toString();
        mPrintSettingModel.qrname = edErweimaName.getText().toString();
        mPrintSettingModel.title = edModelName.getText().toString();
        mPrintSettingModel.copies = edPrintCount.getText().toString();
        // Remarks are rebuilt from the rows each time, so a deleted row no longer appears. Empty
        // rows are still saved as empty strings, which initViewData later skips.
        if(mPrintSettingModel.remarks==null){
            mPrintSettingModel.remarks = new ArrayList<>();
        }else{
            mPrintSettingModel.remarks.clear();
        }
        for(EditText editText:otherRemarkEditArray){
            mPrintSettingModel.remarks.add(editText.getText().toString());
        }
        // Group choices map to "0", "1" and "2", and the separate fourth button overrides them
        // with "100". If nothing is checked, an earlier value already in the model, such as one
        // loaded from the server, still passes the check below.
        int textSizeCheckId = titlesizeGroup.getCheckedRadioButtonId();
        if(textSizeCheckId == R.id.rbtn_textsize_1){
            mPrintSettingModel.titlesize = "0";
        }else if(textSizeCheckId == R.id.rbtn_textsize_2){
            mPrintSettingModel.titlesize = "1";
        }else if(textSizeCheckId == R.id.rbtn_textsize_3){
            mPrintSettingModel.titlesize = "2";
        }
        if (rbtnTitleSize4.isChecked()) {
            mPrintSettingModel.titlesize = "100";
        }
        if(StringUtil.isEmpty(mPrintSettingModel.titlesize)){
            showToast("请选择标题文字大小");
            return;
        }
        // A fresh map on each save drops the keys of removed rows. Row 0 uses unsuffixed keys and
        // row i the suffix i, so three rows give qrcode, qrname, qrcode1, qrname1, qrcode2 and
        // qrname2.
        mPrintSettingModel.qrcodes = new JSONObject();
        for(int i=0;i<qrCodeArray.size();i++){
            String s = "";
            if(i!=0){
                s+=i;
            }
            mPrintSettingModel.qrcodes.put("qrcode"+s,qrCodeArray.get(i).getText().toString());
            mPrintSettingModel.qrcodes.put("qrname"+s,qrNameArray.get(i).getText().toString());
        }
        savePrintSetting();
    }

    /**
     * Asks the server for the stored setting with the SearchPrintTmp call. An empty reply or an
     * empty JSON object leaves the form blank with no model, and failures are ignored, so the user
     * can still fill in the form from scratch.
     */
    private void loadData(){
        JustRequestUtil.post(PrintModelSetActivity.this, "/app/storefront/bill/sale_new.aspx", "SearchPrintTmp", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s, String message) {
                if (!StringUtil.isEmpty(s)) {
                    JSONObject jo = JSONObject.parseObject(s);
                    if (!jo.isEmpty()) {
                        PrintSettingModel printSettingModel = JSONObject.toJavaObject(jo, PrintSettingModel.class);
                        initViewData(printSettingModel);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    /**
     * Fills the form from a loaded setting. mPrintSettingModel is replaced first, so the
     * setChecked calls below fire onCheckedChanged into this same object and write back the values
     * they came from.
     */
    private void initViewData(PrintSettingModel printSettingModel){
        mPrintSettingModel = printSettingModel;
        edModelName.setText(printSettingModel.title);
        edErweima.setText(printSettingModel.qrcode);
        edErweimaName.setText(printSettingModel.qrname);
        edPrintCount.setText(printSettingModel.copies);
        //备注
        if(printSettingModel.remarks!=null && printSettingModel.remarks.size()>0){
            // Only the first remark goes into the fixed field, and later ones get new rows. Empty
            // entries are skipped, so a blank first entry leaves the fixed field as it is, and the
            // next non-empty remark opens a new row.
            for(int i=0;i<printSettingModel.remarks.size();i++){
                String s = printSettingModel.remarks.get(i);
                if(!StringUtil.isEmpty(s)){
                    if(i==0){
                        remarkEdit.setText(printSettingModel.remarks.get(0));
                    }else{
                        addOtherRemark(s);
                    }
                }
            }
        }
        // Focus returns to the title after the new rows took it.
        edModelName.requestFocus();
        rbtnTiaomaWithOrderCode.setChecked(Boolean.parseBoolean(printSettingModel.barcode));
        rbtnSpecInsteadName.setChecked(Boolean.parseBoolean(printSettingModel.propertie));
        rbtnShowBanlance.setChecked(Boolean.parseBoolean(printSettingModel.drp_amount));
        //标题字体
        if(printSettingModel.titlesize!=null){
            switch (printSettingModel.titlesize){
                case "0":
                    rbtnTitleSize1.setChecked(true);
                    break;
                case "1":
                    rbtnTitleSize2.setChecked(true);
                    break;
                case "2":
                    rbtnTitleSize3.setChecked(true);
                    break;
            }
            // Any value not found inside the text "012" checks the fourth size. For example, "100"
            // gives indexOf -1.
            rbtnTitleSize4.setChecked("012".indexOf(printSettingModel.titlesize)<0);
        }
        //打印模板
        if(printSettingModel.printtmp!=null){
            switch (printSettingModel.printtmp){
                case "2":
                    rbtnSkuPrinte.setChecked(true);
                    break;
                case "0":
                    rbtnAnKuanPrint.setChecked(true);
                    break;
                case "1":
                    rbtnOrderCrossPrint.setChecked(true);
                    break;
                case "3":
                    rbtnAnKuanCrossPrint.setChecked(true);
                    break;
                case "4":
                    rbtnCrossKuanSinglePrint.setChecked(true);
                    break;
            }
        }
        //打印机类型
        if(printSettingModel.print_code!=null){
            switch (printSettingModel.print_code){
                case "esc":
                    rbtnEscPos.setChecked(true);
                    break;
                case "tsc":
                    btnTSC.setChecked(true);
                    break;
            }
        }
        //打印纸
        if(printSettingModel.print_size!=null){
            // The width is first turned into an index from 0 to 2, then into a button. An unknown
            // width leaves the index at -1 and checks no button.
            int index = -1;
            switch (printSettingModel.print_size){
                case "11":
                    index = 0;
                    break;
                case "10":
                    index = 1;
                    break;
                case "8":
                    index = 2;
                    break;
            }
            switch (index){
                case 0:
                    btn11cm.setChecked(true);
                    break;
                case 1:
                    btn10cm.setChecked(true);
                    break;
                case 2:
                    btn8cm.setChecked(true);
                    break;
            }
        }
        //二维码集合
        JSONObject qr = printSettingModel.qrcodes;
        // Data with only the flat qrcode and qrname fields is turned into a one-row map, but only
        // when both are non-empty.
        if((qr==null||qr.isEmpty())&&!StringUtil.isEmpty(printSettingModel.qrcode)&&!StringUtil.isEmpty(printSettingModel.qrname)){
            qr = new JSONObject();
            qr.put("qrcode",printSettingModel.qrcode);
            qr.put("qrname",printSettingModel.qrname);
        }
        if(qr!=null){
            // The map is read as key pairs: six keys give three rows, while an odd key count
            // restores no rows at all. Row 0 fills the fixed fields, and a row is skipped unless
            // both of its suffixed keys exist.
            int len = qr.size()%2==0 ? qr.size()/2:0;
            for(int i=0;i<len;i++){
                String s = "";
                if(i!=0){
                    s+=i;
                }
                if(qr.containsKey("qrcode"+s)&&qr.containsKey("qrname"+s)){
                    if(i==0){
                        edErweima.setText(qr.getString("qrcode"));
                        edErweimaName.setText(qr.getString("qrname"));
                    }else{
                        // A non-empty stored code makes the restored row appear without the slide
                        // animation.
                        addQrLayout(qr.getString("qrcode"+s),qr.getString("qrname"+s));
                    }
                }
            }
        }
    }

    /**
     * Sends the whole model as one JSON string parameter with the SavePrintTmp call. On success it
     * shows a toast and closes; on failure the screen stays open with the edits.
     */
    private void savePrintSetting() {
        List<Object> param = new ArrayList<>();
        param.add(JSON.toJSONString(mPrintSettingModel));
        JustRequestUtil.post(PrintModelSetActivity.this, "/app/storefront/bill/sale_new.aspx", "SavePrintTmp", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String message) {
                showToast("保存成功!");
                finish();
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    /**
     * Adds a remark row at the end and appends its field to otherRemarkEditArray, so the saved
     * order follows screen order. An empty remark marks a user-added row, which gets the slide
     * animation; each new row takes focus.
     */
    private void addOtherRemark(String remark) {
        final View layoutView = getLayoutInflater().inflate(R.layout.item_print_model_other_remark, null);
        if(remark.equals("")){
            aniView = layoutView.findViewById(R.id.bg);
        }else{
            aniView = null;
        }
        EditText edOtherRemark = ((EditText)layoutView.findViewById(R.id.ed_other_remark));
        View delView = layoutView.findViewById(R.id.layout_del);
        edOtherRemark.setText(remark);
        edOtherRemark.requestFocus();
        // Hides the plus view, so the row's layout_del works as delete.
        layoutView.findViewById(R.id.view_plus_remark).setVisibility(View.GONE);
        otherRemarkEditArray.add(edOtherRemark);
        layoutOtherRemark.addView(layoutView);
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so the animation can start only on the first
                // layout pass; aniView is cleared when it ends.
                layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(aniView!=null){
                    aniView.setVisibility(View.VISIBLE);
                    AnimatorSet set = Animator.translate(aniView, aniView.getLeft(),aniView.getLeft(), aniView.getTop(), aniView.getTop()+aniView.getHeight(), 500);
                    set.addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            aniView = null;
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animation) {
                        }
                    });
                }
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the delete view, and delItem uses its parent as the row.
                delItem(v);
            }
        });
    }

    /**
     * Slides the row's background back up, the reverse of addOtherRemark, and removes the row only
     * when the animation ends. It relies on the delete view's direct parent being the row root and
     * on that row's third child being its EditText, which is the object taken out of
     * otherRemarkEditArray.
     */
    private void delItem(final View view){
        final ViewGroup parent = (ViewGroup) view.getParent();
        View btn = parent.findViewById(R.id.bg);
        btn.setVisibility(View.VISIBLE);
        View text = parent.getChildAt(0);
        AnimatorSet set = Animator.translate(btn, text.getLeft(), text.getLeft(), text.getTop()+text.getHeight(), text.getTop(), 500);
        set.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Index and count are read before removal. With other rows left, focus goes to the
                // row above, or to the new first row when the top row was deleted.
                int index = layoutOtherRemark.indexOfChild(parent);
                int count = layoutOtherRemark.getChildCount();
                layoutOtherRemark.removeView(parent);
                otherRemarkEditArray.remove(parent.getChildAt(2));
                if(count>1){
                    if(index>0){
                        layoutOtherRemark.getChildAt(index-1).requestFocus();
                    }else if(index==0){
                        layoutOtherRemark.getChildAt(0).requestFocus();
                    }
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
    }

    /**
     * Performs the same slide-back as delItem, for a QR row. The fields are found by id inside the
     * row.
     */
    private void delQrItem(final ViewGroup parent){
        View btn = parent.findViewById(R.id.bg_qr);
        btn.setVisibility(View.VISIBLE);
        View text = parent.getChildAt(0);
        AnimatorSet set = Animator.translate(btn, text.getLeft(), text.getLeft(), text.getTop()+text.getHeight(), text.getTop(), 500);
        set.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                EditText codeEdit = ((EditText) parent.findViewById(R.id.ed_qrcode));
                EditText nameEdit = ((EditText) parent.findViewById(R.id.ed_qrname));
                // Removing from both lists keeps them aligned, and later rows move up one suffix
                // on the next save: deleting row 1 of three saves the old row 2 under qrcode1 and
                // qrname1.
                qrCodeArray.remove(codeEdit);
                qrNameArray.remove(nameEdit);
                qrLayout.removeView(parent);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
    }
}
