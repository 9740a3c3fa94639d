/*
 * Shows the per-SKU breakdown of one report row and lets the user sort it on the device. The row
 * is taken in `onCreate` from `GoodsSaleReportActivity.itemKuanReportModel`, so that field must be
 * set before this activity starts. When it is null, nothing is bound and the list view and adapter
 * stay null. The sort popup works like the report screen's: each tap toggles a label between
 * ascending and descending and sorts the SKU list in place.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.KuanSaleAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsSaleReportDetialActivity extends BaseActivity {
    private GoodsSaleReportModel.KuanSaleReportModel kuanSaleReportModel;
    private RecyclerView mRecyclerView;
    private KuanSaleAdapter kuanSaleAdapter;
    private ImageView goodsImg;
    private RightSelectWindow sortWindow;
    private TextView[] sortTextArray;
    /**
     * Holds the same list object as the row's `skus`, so sorting here also reorders the row object
     * shared with the report screen. It stays null when there is no row or no SKU list.
     */
    List<GoodsSaleReportModel.SkuSaleReportModel> data;
    private View sortBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_report_detial);
        initTitleLayout("销售报表");
        sortBtn = findViewById(R.id.iv_sort);

        // Read once, when the activity is created; later changes to the static field do not reach
        // this screen.
        kuanSaleReportModel = GoodsSaleReportActivity.itemKuanReportModel;
        goodsImg = (ImageView) findViewById(R.id.iv_goods);

        if (kuanSaleReportModel != null) {
            gotoShowRoundImgActUrl(kuanSaleReportModel.pic, goodsImg, 10);
            setText(R.id.tv_i_id, kuanSaleReportModel.i_id);
            // 获取RecyclerView
            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // 创建适配器
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            kuanSaleAdapter = new KuanSaleAdapter();
            kuanSaleAdapter.bindToRecyclerView(mRecyclerView);
            // With no SKU list, `data` stays null and every sort request becomes a no-op.
            if (kuanSaleReportModel.skus != null) {
                data = kuanSaleReportModel.skus;
                kuanSaleAdapter.setNewData(kuanSaleReportModel.skus);
            }
        }

        // The sort button is wired even without a row; `sortData` returns early while `data` is
        // null, so the unset list view is never touched.
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopu();
            }
        });
    }

    private void showSortPopu() {
        // Built once. The labels are stored in order so that positions 0, 1 and 2 match the sort
        // indexes, and `sortItem(null)` starts them all on the neutral icon.
        if (sortWindow == null) {
            sortWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String text) {
                    TextView itemText = sortWindow.getItemText(text);
                    // Flipping the selection decides direction: selected sorts ascending, and a
                    // second tap on the same label sorts descending.
                    itemText.setSelected(!itemText.isSelected());
                    sortItem(itemText);
                }
            },null,"销售额","销量","利润比");
            sortTextArray = new TextView[3];
            sortTextArray[0] = sortWindow.getItemText("销售额");
            sortTextArray[1] = sortWindow.getItemText("销量");
            sortTextArray[2] = sortWindow.getItemText("利润比");
            sortItem(null);
        }
        sortWindow.show(sortBtn);
    }

    private void sortItem(TextView itemText) {
        if (sortTextArray != null) {
            for (TextView textView : sortTextArray) {
                // The tapped label gets icon 0 or 1 by its selection state and a sort index from
                // its text ("销量" gives 1, "利润比" gives 2, otherwise 0). All other labels are
                // deselected with icon 2.
                if (itemText != null && itemText == textView) {
                    setIcon(itemText, itemText.isSelected() ? 0 : 1);
                    int index = 0;
                    if ("销量".equals(itemText.getText().toString())) {
                        index = 1;
                    } else if ("利润比".equals(itemText.getText().toString())) {
                        index = 2;
                    }
                    sortData(index, itemText.isSelected());
                } else {
                    textView.setSelected(false);
                    setIcon(textView, 2);
                }
            }
        }
    }

    private void setIcon(TextView textView, int index) {
        // 16 dp in pixels, for example 48 px at density 3.0. Only the right drawable is swapped,
        // and its bounds must be set because `setCompoundDrawables` does not size it.
        int w = (int) (16 * getResources().getDisplayMetrics().density);
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable rightDrable = null;
        switch (index) {
            case 0:
                rightDrable = getResources().getDrawable(R.drawable.jiantou_1);
                break;
            case 1:
                rightDrable = getResources().getDrawable(R.drawable.jiantou_0);
                break;
            case 2:
                rightDrable = getResources().getDrawable(R.drawable.jiantou_2);
                break;
        }
        drawables[2] = rightDrable;
        if (drawables[2] != null)
            drawables[2].setBounds(0, 0, w, w);
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void sortData(final int index, final boolean up) {
        if (data != null) {
            Collections.sort(data, new Comparator<GoodsSaleReportModel.SkuSaleReportModel>() {
                @Override
                public int compare(GoodsSaleReportModel.SkuSaleReportModel o1, GoodsSaleReportModel.SkuSaleReportModel o2) {
                    // Starts at 0, so any unmatched index leaves the order unchanged.
                    int result = 0;
                    switch (index) {
                        case 0:
                            // Float-difference sign decides the order, and equal values compare
                            // as 0. Quantities compare with Float.compare.
                            final float v = StringUtil.toFloat(o1.sale_amount) - StringUtil.toFloat(o2.sale_amount);
                            // For example, amounts "5" and "3" give v = 2 > 0, so o1 is placed
                            // after o2 when ascending and before it when descending.
                            if (v > 0) {
                                result = up ? 1 : -1;
                            } else if (v < 0) {
                                result = up ? -1 : 1;
                            }
                            break;
                        case 1:
                            result = up ? Float.compare(StringUtil.toFloat(o1.sale_qty), StringUtil.toFloat(o2.sale_qty)) : Float.compare(StringUtil.toFloat(o2.sale_qty), StringUtil.toFloat(o1.sale_qty));
                            break;
                        case 2:
                            // Same difference-sign rule for the profit ratio: 0.3 against 0.1
                            // gives 0.2 > 0, so o1 comes later when ascending.
                            final float profit_ratio = StringUtil.toFloat(o1.profit_ratio) - StringUtil.toFloat(o2.profit_ratio);
                            if (profit_ratio > 0) {
                                result = up ? 1 : -1;
                            } else if (profit_ratio < 0) {
                                result = up ? -1 : 1;
                            }
                            break;
                        default:
                            result = 0;
                            break;
                    }
                    return result;
                }
            });
            // The sorted list is the same object the adapter already shows; passing it back
            // refreshes the rows, and the index marks the active column.
            kuanSaleAdapter.setSortIndex(index);
            kuanSaleAdapter.setNewData(data);
            mRecyclerView.scrollToPosition(0);
        }
    }
}
