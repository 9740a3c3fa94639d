/*
 * Shows a dimmed popup that rounds a money amount down, up or half up at a digit the user picks,
 * and applies the same saved rule without any UI through CacalMoney. The constructor builds the
 * popup and wires its views, then show() calls bindView, which splits the amount into seven digit
 * slots, restores any saved rule and calls changeValue to compute the result and tick the kept
 * digit boxes. Digit taps and the rule dialog re-run changeValue. Commit hands mMoney to the
 * listener and stores the switch, cut index and rule in JustSP under the keys that CacalMoney
 * reads. Change listeners are detached around programmatic setChecked calls so those calls do not
 * re-enter the handlers.
 */
package com.tortarel.JustErp.app.stallssync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.MButton;

/**
 * 金额编辑框
 */

public class MoneyPopu implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EasyPopup mEasyPopup;
    private BaseActivity activity;
    private Switch swich_auto;
    private TextView tv_title, tv_money;
    private MButton btnCancel;
    private MButton btnCommit;
    private ImageView btnEdit;
    private ImageView btnReflash;

    private CheckBox cb_num0;
    private CheckBox cb_num1;
    private CheckBox cb_num2;
    private CheckBox cb_num3;
    private CheckBox cb_num4;
    private CheckBox cb_num5;
    private CheckBox cb_num6;
    private LinearLayout ll_money_type;

    private OnMoneyEditCommitListener listener;
    /**
     * Amount passed to show(), kept so the refresh button can rebuild everything from it.
     */
    private double mSrcMoney;
    /**
     * Current rounded result in yuan, rewritten by every changeValue call and passed on at commit.
     */
    private double mMoney;
    private JustSP mSp;
    /**
     * Index into mItems. 0 truncates, 1 adds one at the last kept digit when a dropped digit is not
     * zero, and 2 rounds half up on the first dropped digit.
     */
    private int mCutType=0;
    /**
     * Digit slots from splitMoney; slot 0 may hold more than one digit, for example 12 for an
     * amount of 120000.
     */
    private int[] mMoneyList=new int[7];
    /**
     * Number of leading slots kept before rounding; 7 keeps every digit, 5 keeps the integer part,
     * 0 keeps nothing.
     */
    private int mCutIndex=7;
    private String[] mItems ={"抹零","向上取整","四舍五入"};
    /**
     * Preference keys shared by the popup and CacalMoney; CUT_INDEX and CUT_TYPE are stored as
     * strings and parsed back with Integer.parseInt.
     */
    public static String AUTO_CUT ="auto_cut";
    public static String CUT_TYPE ="cut_type";
    public static String CUT_INDEX ="cut_index";
    /**
     * Builds and wires the popup once; each later show() only rebinds the values.
     */
    public MoneyPopu(BaseActivity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        mSp = new JustSP(activity);
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.anim_bottom_enter_exit)
                .setContentView(activity, R.layout.popu_money_dialog)
                .apply();
        initView();
    }

    /**
     * The popup is shown first, and bindView then fills the views, so the digits and result are
     * refreshed on every show.
     */
    public void show(double money, OnMoneyEditCommitListener listener) {
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        this.listener = listener;
        bindView(money);
    }

    private void initView() {
        btnEdit = (ImageView) mEasyPopup.findViewById(R.id.btn_edit);
        btnReflash = (ImageView) mEasyPopup.findViewById(R.id.btn_reflash);
        cb_num0=(CheckBox)mEasyPopup.findViewById(R.id.cb_num0);
        cb_num1=(CheckBox)mEasyPopup.findViewById(R.id.cb_num1);
        cb_num2=(CheckBox)mEasyPopup.findViewById(R.id.cb_num2);
        cb_num3=(CheckBox)mEasyPopup.findViewById(R.id.cb_num3);
        cb_num4=(CheckBox)mEasyPopup.findViewById(R.id.cb_num4);
        cb_num5=(CheckBox)mEasyPopup.findViewById(R.id.cb_num5);
        cb_num6=(CheckBox)mEasyPopup.findViewById(R.id.cb_num6);



        btnCancel = (MButton) mEasyPopup.findViewById(R.id.btn_cancel);
        btnCommit = (MButton) mEasyPopup.findViewById(R.id.btn_sure);

        ll_money_type=(LinearLayout)mEasyPopup.findViewById(R.id.ll_money_type);
        tv_title=(TextView)mEasyPopup.findViewById(R.id.tv_title);
        tv_money=(TextView)mEasyPopup.findViewById(R.id.tv_money);
        swich_auto=(Switch)mEasyPopup.findViewById(R.id.swich_auto);
        btnEdit.setOnClickListener(this);
        btnReflash.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ll_money_type.setOnClickListener(this);

        cb_num0.setOnCheckedChangeListener(this);
        cb_num1.setOnCheckedChangeListener(this);
        cb_num2.setOnCheckedChangeListener(this);
        cb_num3.setOnCheckedChangeListener(this);
        cb_num4.setOnCheckedChangeListener(this);
        cb_num5.setOnCheckedChangeListener(this);
        cb_num6.setOnCheckedChangeListener(this);
    }

    /**
     * Hides the settings area in the layout for callers that only want the amount picker.
     */
    public void hideSetBtn(){
        mEasyPopup.findViewById(R.id.layout_set).setVisibility(View.GONE);
    }

    /**
     * Resets the source amount, digits and rule, then runs changeValue with the restored cut index
     * so the result and boxes match the saved rule.
     */
    private void bindView(double money) {
        mMoney=money;
        mSrcMoney = money;

        // Splits the amount, rounded to cents, into seven slots: the first holds the ten-thousands
        // and any higher digits, then four integer digits and two for the cents. For example,
        // 123.45 gives [0,0,1,2,3,4,5]. Index 5 is the tenths digit and index 6 the hundredths digit.
        String[] cm=splitMoney(money);
        cb_num0.setText(""+cm[0]);
        cb_num1.setText(""+cm[1]);
        cb_num2.setText(""+cm[2]);
        cb_num3.setText(""+cm[3]);
        cb_num4.setText(""+cm[4]);
        cb_num5.setText(""+cm[5]);
        cb_num6.setText(""+cm[6]);
        for(int i=0;i<7;i++) {
            mMoneyList[i]=Integer.parseInt(""+cm[i]);
        }

        // Detached so that restoring the saved state with setChecked does not open the
        // confirmation dialog.
        swich_auto.setOnCheckedChangeListener(null);
        // A saved rule is restored only while auto-cut is on; otherwise the cut is reset to
        // truncation with index 7, which keeps the amount as rounded to cents.
        if(mSp.getJustSettingBoolean(AUTO_CUT,false)){
            mCutIndex=Integer.parseInt(mSp.getJustSetting(CUT_INDEX,"7"));
            mCutType=Integer.parseInt(mSp.getJustSetting(CUT_TYPE,"0"));
            swich_auto.setChecked(mSp.getJustSettingBoolean(AUTO_CUT,false));
        }else {
            mCutType=0;
            mCutIndex=7;
            swich_auto.setChecked(false);
        }
        swich_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The positive button only closes the dialog; the switch state is written to
                    // preferences on commit.
                    new AlertDialog.Builder(activity).setTitle("提示").setCancelable(false).setMessage("开启本次开关后，之后每笔单据都会自动应用本次抹零").setPositiveButton("之后每笔自动抹零", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Turning the switch back off fires the listener with isChecked false,
                            // which does nothing, so no second dialog appears.
                            mSp.addJustSettingBoolean(AUTO_CUT, false);
                            swich_auto.setChecked(false);
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });
        tv_title.setText(mItems[mCutType]);
        changeValue(mCutIndex);

    }

    public boolean isSkowing(){
        return mEasyPopup.isShowing();
    }
    /**
     * Replaces the popup's own edit-button listener, whose branch in onClick does nothing.
     */
    public void setOnSkuEditCommitListener(View.OnClickListener onSkuEditCommitListener) {
        btnEdit.setOnClickListener(onSkuEditCommitListener);
    }

    @Override
    public void onClick(View view) {
        // Rebinding also re-reads the saved preferences, so a rule chosen but not committed is
        // dropped.
        if(view == btnReflash){
            bindView(mSrcMoney);
        }else if(view == btnEdit){
            // nothing to do here; callers may replace this listener via setOnSkuEditCommitListener
        }else if(view == ll_money_type){
            // No item is preselected (-1); the chosen rule is applied at the current cut index.
            new AlertDialog.Builder(activity).setSingleChoiceItems(mItems,-1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCutType=which;
                            tv_title.setText(mItems[which]);
                            changeValue(mCutIndex);
                            dialog.dismiss();
                        }
                    }).show();

        }else if(view == btnCommit){
            // The result goes to the listener before the rule is saved, and the index and type are
            // written even when the switch is off; CacalMoney ignores them until AUTO_CUT is true.
            if(listener != null){
                listener.onCommit(mMoney);
            }
            mSp.addJustSettingBoolean(AUTO_CUT,swich_auto.isChecked());
            mSp.addJustSetting(CUT_INDEX,""+mCutIndex);
            mSp.addJustSetting(CUT_TYPE,""+mCutType);
            mEasyPopup.dismiss();
        }else if(view == btnCancel){
            mEasyPopup.dismiss();

        }
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    /**
     * The checked state is ignored: tapping any digit box makes that slot the first one dropped,
     * so tapping box 5 on 123.45 keeps 123.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView==cb_num0){
            changeValue(0);
        }else if(buttonView==cb_num1){
            changeValue(1);
        }else if(buttonView==cb_num2){
            changeValue(2);
        }else if(buttonView==cb_num3){
            changeValue(3);
        }else if(buttonView==cb_num4){
            changeValue(4);
        }else if(buttonView==cb_num5){
            changeValue(5);
        }else if(buttonView==cb_num6){
            changeValue(6);
        }
    }

    /**
     * Rebuilds the amount in cents from the kept slots under the current rule, then redraws the
     * digit boxes; listeners stay off until the end so showValue cannot call back into this
     * method.
     */
    private void changeValue(int index){
        cb_num0.setOnCheckedChangeListener(null);
        cb_num1.setOnCheckedChangeListener(null);
        cb_num2.setOnCheckedChangeListener(null);
        cb_num3.setOnCheckedChangeListener(null);
        cb_num4.setOnCheckedChangeListener(null);
        cb_num5.setOnCheckedChangeListener(null);
        cb_num6.setOnCheckedChangeListener(null);
        int i=0;

        mCutIndex =index;
        mMoney =0;

        switch (mCutType){
            // Truncation: 123.45 with index 5 gives 123, then 12300 cents, which is 123.0.
            case 0:
                for(i=0;i< mCutIndex;i++) {
                    mMoney =mMoney*10+ mMoneyList[i];
                }
                for(i= mCutIndex;i<7;i++){
                    mMoney =mMoney*10;
                }
                break;
            case 1:
                for(i=0;i< mCutIndex;i++) {
                    mMoney =mMoney*10+ mMoneyList[i];
                }
                // With 123.45 and index 5, this gives 123 + 1 = 124, then 12400 cents, then 124.0;
                // 123.00 has nothing past the cut and stays.
                for (int j = mCutIndex; j < 7; j++) if (mMoneyList[j] > 0) { mMoney++; break; }
                for(i= mCutIndex;i<7;i++){
                    mMoney =mMoney*10;
                }
                break;
            // Half up looks only at the first dropped digit: 123.45 with index 6 gives 1234 plus 1
            // because 5 is at least 5, so 12350 cents, which is 123.5.
            case 2:
                for(i=0;i< mCutIndex;i++) {
                    mMoney =mMoney*10+ mMoneyList[i];
                }
                if( mCutIndex<7 && mMoneyList[ mCutIndex]>=5) {
                    mMoney++;
                }
                for(i= mCutIndex;i<7;i++){
                    mMoney =mMoney*10;
                }
                break;
        }
        // The loops above build an amount in cents, so dividing by 100 gives yuan; tv_money shows
        // it in Java's double form, such as "124.0".
        mMoney /=100;
        tv_money.setText(""+ mMoney);

        // Leading zero slots are unticked, and the loop stops at the first non-zero digit; for an
        // all-zero amount it runs to 7 and the next two loops do nothing.
        for(i=0;i<7;i++){
            if(mMoneyList[i]==0){
                showValue(i,false);
            }else if(mMoneyList[i]>0){
                break;
            }
        }
        // Boxes from the first significant digit up to the cut are ticked as kept, and every later
        // one is unticked as dropped.
        for(;i< mCutIndex;i++){
            showValue(i,true);
        }
        for(;i<7;i++){
            showValue(i,false);
        }
        cb_num0.setOnCheckedChangeListener(this);
        cb_num1.setOnCheckedChangeListener(this);
        cb_num2.setOnCheckedChangeListener(this);
        cb_num3.setOnCheckedChangeListener(this);
        cb_num4.setOnCheckedChangeListener(this);
        cb_num5.setOnCheckedChangeListener(this);
        cb_num6.setOnCheckedChangeListener(this);
    }

    /**
     * Maps a slot index to its box; indexes outside 0 to 6 are ignored.
     */
    private void showValue(int index,boolean show){
        switch (index){
            case 0:
                cb_num0.setChecked(show);
                break;
            case 1:
                cb_num1.setChecked(show);
                break;
            case 2:
                cb_num2.setChecked(show);
                break;
            case 3:
                cb_num3.setChecked(show);
                break;
            case 4:
                cb_num4.setChecked(show);
                break;
            case 5:
                cb_num5.setChecked(show);
                break;
            case 6:
                cb_num6.setChecked(show);
                break;
        }
    }
    /**
     * Applies the saved rule to an amount without showing the popup, using the same three rules as
     * changeValue; with auto-cut off the input comes back unchanged, not even rounded to cents.
     */
    public static double CacalMoney(Context activity,double money){
        JustSP mSp=new JustSP(activity);
        if(mSp.getJustSettingBoolean(AUTO_CUT,false)){
            int mCutIndex=Integer.parseInt(mSp.getJustSetting(CUT_INDEX,"7"));
            int mCutType=Integer.parseInt(mSp.getJustSetting(CUT_TYPE,"0"));
            int[] mMoneyList=new int[7];

            // Same seven-slot split as bindView.
            String[] cm=splitMoney(money);
            for(int i=0;i<7;i++) {
                mMoneyList[i]=Integer.parseInt(""+cm[i]);
            }

            // Reused from here on as an accumulator in cents, built the same way as mMoney in
            // changeValue.
            money=0;
            int i=0;
            switch (mCutType){
                case 0:
                    for(i=0;i<mCutIndex;i++) {
                        money =money*10+ mMoneyList[i];
                    }
                    for(i= mCutIndex;i<7;i++){
                        money =money*10;
                    }
                    break;
                case 1:
                    for(i=0;i<mCutIndex;i++) {
                        money =money*10+ mMoneyList[i];
                    }
                    for (int j = mCutIndex; j < 7; j++) if (mMoneyList[j] > 0) { money++; break; }
                    for(i= mCutIndex;i<7;i++){
                        money =money*10;
                    }
                    break;
                case 2:
                    for(i=0;i<mCutIndex;i++) {
                        money =money*10+ mMoneyList[i];
                    }
                    if( mCutIndex<7 && mMoneyList[mCutIndex]>=5) {
                        money++;
                    }
                    for(i= mCutIndex;i<7;i++){
                        money =money*10;
                    }
                    break;
            }
            money /=100;
        }
        return money;
    }

    /**
     * Rounding to whole cents first keeps binary fractions such as 0.1 times 100 from dropping a
     * cent.
     */
    private static String[] splitMoney(double money){
        long cents=Math.round(money*100);
        String[] cm=new String[7];
        // Dividing by a million cents takes everything from ten thousand yuan upward into slot 0;
        // each later slot takes one decimal digit, moving right with div.
        cm[0]=""+cents/1000000;
        long div=100000;
        for(int i=1;i<7;i++){
            cm[i]=""+(cents/div)%10;
            div/=10;
        }
        return cm;
    }

    /**
     * Receives the rounded amount when the user commits.
     */
    public interface OnMoneyEditCommitListener {
        public void onCommit(double money);
    }
}
