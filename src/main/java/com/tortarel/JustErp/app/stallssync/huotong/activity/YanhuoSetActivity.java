/*
 * Settings screen with three switches that load their state from stored settings and write every
 * change straight back under fixed keys. The needYanhuo switch also shows or hides the bottom
 * button area. The reset button, after confirmation, only returns RESULT_OK to the caller. The
 * cancel button first checks a permission through mSp, then asks for confirmation, posts
 * CancelOrder for the Intent's orderId, and returns -2 on success.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class YanhuoSetActivity extends BaseActivity{

    private SlideSwitch showGoodsSwitch;
    private SlideSwitch needYanhuoSwitch;
    private SlideSwitch zhuSwitch;
    private boolean showCompletedGoods;
    private boolean needYanhuo;
    private boolean zhuYanhuo;
    private View bottomLayout;
    /**
     * These strings are the settings keys behind the three switches. Renaming one makes its switch
     * start from false and ignore any stored value.
     */
    private String showCompletedGoodsSp = "showCompletedGoods";
    private String needYanhuoSp = "needYanhuo";
    private String zhuYanhuoSp = "zhuYanhuo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanhuo_set);
        initTitleLayout("设置");
        // Read here and used only by cancelOrder. It is null if the Intent has no orderId extra.
        orderid = getIntent().getStringExtra("orderId");
        showCompletedGoods = mSp.getJustSettingBoolean(showCompletedGoodsSp,false);
        needYanhuo = mSp.getJustSettingBoolean(needYanhuoSp,false);
        zhuYanhuo = mSp.getJustSettingBoolean(zhuYanhuoSp,false);

        showGoodsSwitch = (SlideSwitch)findViewById(R.id.switch_show_goods);
        needYanhuoSwitch = (SlideSwitch)findViewById(R.id.switch_yanhuo);
        zhuSwitch = (SlideSwitch)findViewById(R.id.switch_zhu);
        bottomLayout = findViewById(R.id.layout_bottom);
        // The bottom area starts matched to the stored needYanhuo value, and the needYanhuo
        // listener keeps it matched afterwards.
        bottomLayout.setVisibility(needYanhuo ? View.VISIBLE : View.GONE);


        // States are set before any listener is attached, so restoring them cannot write anything
        // back to settings.
        showGoodsSwitch.setState(showCompletedGoods);
        needYanhuoSwitch.setState(needYanhuo);
        zhuSwitch.setState(zhuYanhuo);

        showGoodsSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                showCompletedGoods = true;
                mSp.addJustSettingBoolean(showCompletedGoodsSp,showCompletedGoods);
            }

            @Override
            public void close() {
                showCompletedGoods = false;
                mSp.addJustSettingBoolean(showCompletedGoodsSp,showCompletedGoods);
            }
        });

        needYanhuoSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                needYanhuo = true;
                mSp.addJustSettingBoolean(needYanhuoSp,needYanhuo);
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                needYanhuo = false;
                mSp.addJustSettingBoolean(needYanhuoSp,needYanhuo);
                bottomLayout.setVisibility(View.GONE);
            }
        });

        zhuSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                zhuYanhuo = true;
                mSp.addJustSettingBoolean(zhuYanhuoSp,zhuYanhuo);
            }

            @Override
            public void close() {
                zhuYanhuo = false;
                mSp.addJustSettingBoolean(zhuYanhuoSp,zhuYanhuo);
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first of the two listeners is empty. Only the second sets RESULT_OK and
                // closes the screen, and nothing here resets any scan itself.
                DialogWinow.showConfirm(YanhuoSetActivity.this, "确认重置扫描？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this permission no dialog is shown and no request is sent.
                if (!mSp.isShow("@配单-取消订单")) {
                    showToast("没有取消配货单权限，请联系管理员开通");
                    return;
                }
                DialogWinow.showConfirm(YanhuoSetActivity.this, "确认取消订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder();
                    }
                });
            }
        });
    }
    String orderid;
    /**
     * Posts orderid as the only parameter to CancelOrder. On success it shows a toast, sets result
     * code -2 so the caller can tell it apart from the reset button's RESULT_OK, and finishes. On
     * failure it shows the server message and the screen stays open.
     */
    public void cancelOrder() {

        List<Object> params = new ArrayList<>();
        params.add(orderid);

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "CancelOrder", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String msg, String strMsg) {
                showToast("取消成功");
                setResult(-2);
                finish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                DialogWinow.showError(YanhuoSetActivity.this, strMsg);
            }
        });
    }
}
