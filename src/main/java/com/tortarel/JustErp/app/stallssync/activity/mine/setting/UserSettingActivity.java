/*
 * Settings hub that turns a layout of rows into a menu. Most rows open another settings or
 * management screen with the same slide-in animation. One row instead downloads goods data through
 * the shared DBManager singleton and shows a toast on success. When the bill type is buyer,
 * several goods and print template rows are hidden. A two-button group toggles a saved boolean
 * that also shows or hides the printer row, both at start and on each change.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.PrintTemplateListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.SplitOrderSetActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.UserListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.ChangePriceSetActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodSettingActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsColorSetActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsSizeGroupSetActivity;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstBlueThPrinterActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.SkuRoleSettingActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

public class UserSettingActivity extends MainBaseActivity {

    /**
     * Switches between the left and right print options. The right button means the isBluePrint
     * setting is on.
     */
    private RadioGroup printGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // initView must run after setContentView, since every row is looked up by id in that
        // layout.
        initData();
        initView();
    }

    private void initData() {
        getIntent().getExtras();
    }

    private void initView() {
        initTitleLayout("设置");
        // Each row click starts its target screen and then calls overridePendingTransition, which
        // replaces the default animation with a slide from the right. That call must follow
        // startActivity to apply to that launch.
        findViewById(R.id.ll_sku_role_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, SkuRoleSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_user_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, UserListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_drp_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, DrpListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_printtemplate_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, PrintTemplateListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.ll_goods_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, GoodSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.ll_color_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, GoodsColorSetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.ll_size_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, GoodsSizeGroupSetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_change_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, ChangePriceSetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // Printer row. Its visibility is set further down from isBluePrint, so it may be hidden
        // even though its listener is attached here.
        findViewById(R.id.layout_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, JstBlueThPrinterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // GoodsSaleLimitActivity and BindBinActivity are used without an import, so they belong to
        // this same package.
        findViewById(R.id.ll_goods_sale_limit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, GoodsSaleLimitActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_order_split).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, SplitOrderSetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.ll_goods_bind_bin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, BindBinActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // Opens the price correction screen, which loads its current mode from the server and
        // saves it back there.
        findViewById(R.id.ll_price_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this, PriceSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_download_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity as the context for the download. A successful download
                // shows a toast.
                DBManager.getInstance().downloadSelfGoods(UserSettingActivity.this, new DBManager.OnDBLoadSuccessListener() {
                    @Override
                    public void onSuccess() {
                        showToast("同步成功");
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
        // A bill type of buyer hides the goods info, price change, color, size and print template
        // rows. Any other value leaves every row visible. The listeners stay attached, but hidden
        // rows cannot be tapped.
        if (mSp.getJustSetting("billType").equals("buyer")) {
            findViewById(R.id.ll_goods_info).setVisibility(View.GONE);
            findViewById(R.id.layout_change_price).setVisibility(View.GONE);
            findViewById(R.id.ll_color_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_size_setting).setVisibility(View.GONE);
            findViewById(R.id.layout_printtemplate_manager).setVisibility(View.GONE);
        }
        printGroup = findViewById(R.id.group_print);
        // Defaults to false when the setting has never been saved, so the first visit starts on
        // the left button with the printer row hidden.
        boolean isBluePrint = mSp.getJustSettingBoolean("isBluePrint", false);
        findViewById(R.id.layout_print).setVisibility(isBluePrint ? View.VISIBLE : View.GONE);
        // The button is checked before the listener is attached, so restoring the saved state
        // neither fires the listener nor writes the same value back.
        printGroup.check(isBluePrint ? R.id.btn_right : R.id.btn_left);
        printGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change shows or hides the printer row and persists the choice, so the next
                // onCreate restores the same button and row visibility.
                findViewById(R.id.layout_print).setVisibility(checkedId == R.id.btn_right ? View.VISIBLE : View.GONE);
                mSp.addJustSettingBoolean("isBluePrint", checkedId == R.id.btn_right);
            }
        });
    }

    /**
     * Only delegates to the superclass. Every screen here is opened with startActivity, not for a
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


}
