/*
 * Shows a goods sales report and lets the user change its dates, filter it and sort the loaded
 * rows on the device. `requestModel` holds all query state. The date radio buttons change its
 * dates, and the filter screen (request code 10) replaces it. Every change then calls `getData`,
 * which posts the model as JSON and binds the reply to the list and the header totals. Each
 * successful load clears any active sort before binding, so rows first appear in server order. A
 * tapped row is handed to the detail screen through the static `itemKuanReportModel`, which is
 * cleared when this screen is destroyed.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.GoodsSaleAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportRequestModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 商品销量报表
 */
public class GoodsSaleReportActivity extends BaseActivity {

    /**
     * Hand-off slot for the detail screen: set just before that screen starts, read once in its
     * `onCreate`, and nulled in this activity's `onDestroy`.
     */
    public static GoodsSaleReportModel.KuanSaleReportModel itemKuanReportModel;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RightSelectWindow sortWindow;
    /**
     * Only source of query parameters; `getData` serializes whatever this holds at call time, so
     * any change must be made before calling it.
     */
    private GoodsSaleReportRequestModel requestModel;
    private GoodsSaleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView dateText, totalSaleAmountText, totalQtyText, profitText, profitRatiopText;
    private RadioGroup dateGroup;
    /**
     * Stays null until the sort popup is first opened, and `sortItem` does nothing while it is
     * null.
     */
    private TextView[] sortTextArray;
    private View sortBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_report);
        initView();
        initListener();
        // The first load uses a freshly constructed request model with whatever default dates it
        // sets itself.
        getData();
    }

    private void initView() {
        initTitleLayout("商品销量报表");
        sortBtn = findViewById(R.id.iv_sort);
        requestModel = new GoodsSaleReportRequestModel();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsSaleAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The header is inflated without a parent, and the date group and total views live inside
        // it, so they are looked up from `headerView` rather than the activity layout.
        View headerView = getLayoutInflater().inflate(R.layout.header_goods_sale_report, null);
        mAdapter.setHeaderView(headerView);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        dateText = (TextView) headerView.findViewById(R.id.tv_date);
        totalSaleAmountText = (TextView) headerView.findViewById(R.id.tv_amount_total);
        totalQtyText = (TextView) headerView.findViewById(R.id.tv_qty_total);
        profitText = (TextView) headerView.findViewById(R.id.tv_profit_total);
        profitRatiopText = (TextView) headerView.findViewById(R.id.tv_profit_ratio_total);
        dateGroup = (RadioGroup) headerView.findViewById(R.id.group_date);
    }

    private void initListener() {
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsSaleReportActivity.this, GoodsSaleFiliterActivity.class);
                intent.putExtra("requestModel", requestModel);
                // Request code 10 is the one `onActivityResult` checks for the returned model.
                startActivityForResult(intent, 10);
            }
        });

        dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Presets as day offsets from today: today is 0..0, yesterday is -1..-1, near week
                // is -7..-1 (seven days ending yesterday), and month is -30..-1. An unmatched id
                // leaves the dates unchanged but still reloads.
                if (checkedId == R.id.btn_today) {
                    requestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                    requestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
                } else if (checkedId == R.id.btn_yesterday) {
                    requestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                    requestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                } else if (checkedId == R.id.btn_nearweek) {
                    requestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -7);
                    requestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                } else if (checkedId == R.id.btn_month) {
                    requestModel.begin_date = DateUtil.getNextDay(DateUtil.YMD, -30);
                    requestModel.end_date = DateUtil.getNextDay(DateUtil.YMD, -1);
                }
                // This also runs when `onActivityResult` calls `check()` with a different button,
                // which sets the same dates the button was matched on.
                getData();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // No paging: the whole list comes in one response, so any load-more request is
                // ended at once.
                mAdapter.loadMoreEnd();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(GoodsSaleReportActivity.this, GoodsSaleReportDetialActivity.class);
                // The row must be stored in the static field before the detail activity starts,
                // because the detail activity reads it in `onCreate`.
                itemKuanReportModel = mAdapter.getData().get(position);
                startActivityAni(intent);
            }
        });

        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopu();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference keeps the detail screen from reading a row that belongs to
        // a finished report.
        itemKuanReportModel = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The filter screen returns a whole new model, so every field it carries replaces the
            // previous query, not just the dates.
            requestModel = (GoodsSaleReportRequestModel) data.getSerializableExtra("requestModel");
            // Resets to showing the preset group, then tries to match the returned dates to a
            // preset. For example, begin and end both equal to yesterday checks `btn_yesterday`. A
            // range such as three days ago to today matches none, so the text "begin - end" is
            // shown instead and the group is hidden.
            dateGroup.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.GONE);
            if (requestModel.begin_date.equals(DateUtil.getNextDay(DateUtil.YMD, 0))
                    && requestModel.end_date.equals(DateUtil.getNextDay(DateUtil.YMD, 0))
                    ) {
                dateGroup.check(R.id.btn_today);
            } else if (requestModel.begin_date.equals(DateUtil.getNextDay(DateUtil.YMD, -1))
                    && requestModel.end_date.equals(DateUtil.getNextDay(DateUtil.YMD, -1))
                    ) {
                dateGroup.check(R.id.btn_yesterday);
            } else if (requestModel.begin_date.equals(DateUtil.getNextDay(DateUtil.YMD, -7))
                    && requestModel.end_date.equals(DateUtil.getNextDay(DateUtil.YMD, -1))
                    ) {
                dateGroup.check(R.id.btn_nearweek);
            } else if (requestModel.begin_date.equals(DateUtil.getNextDay(DateUtil.YMD, -30))
                    && requestModel.end_date.equals(DateUtil.getNextDay(DateUtil.YMD, -1))
                    ) {
                dateGroup.check(R.id.btn_month);
            } else {
                dateText.setText(requestModel.begin_date + " - " + requestModel.end_date);
                dateText.setVisibility(View.VISIBLE);
                dateGroup.setVisibility(View.GONE);
            }
            // Reloads after every successful filter result, even when a preset was matched.
            getData();
        }
    }

    private void getData() {
        List<Object> list = new ArrayList<>();
        // The request body is a one-element list holding the request model as a JSON string, sent
        // to the given path under the method name "GoodSaleReport".
        list.add(JSON.toJSONString(requestModel));
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GoodSaleReport", list, new RequestCallBack<GoodsSaleReportModel>() {
            @Override
            public void onSuccess(GoodsSaleReportModel goodsSaleReportModel, String msg) {
                // Order matters: stop the spinner, clear the adapter's sort marker, reset every
                // popup label to the neutral icon (a no-op before the popup exists), then bind
                // rows in server order.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setSortIndex(-1);
                sortItem(null);
                bindData(goodsSaleReportModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                mSwipeRefreshLayout.setRefreshing(false);
                // On failure the previous rows and totals stay on screen, and only the error
                // dialog is shown.
                DialogWinow.showError(GoodsSaleReportActivity.this, msg);
            }
        });
    }

    private void bindData(GoodsSaleReportModel goodsSaleReportModel) {
        // A null reply leaves the previous list and totals unchanged.
        if (goodsSaleReportModel != null) {
            mAdapter.setNewData(goodsSaleReportModel.rows);
            // Dividing by "1" leaves the value as it is; the 2 is the scale argument given to
            // `CurrencyUtil.div`.
            totalSaleAmountText.setText(CurrencyUtil.div(goodsSaleReportModel.sale_amount, "1", 2));
            // Quantity is shown exactly as the server sent it.
            totalQtyText.setText(goodsSaleReportModel.sale_qty);
            profitText.setText(CurrencyUtil.div(goodsSaleReportModel.profit_amount, "1", 2));
            // `profit_ratio` arrives as a fraction and is multiplied by 100 first. For example,
            // "0.256" becomes 25.6 before the div step and is displayed with a "%" suffix.
            String ratio = CurrencyUtil.div(CurrencyUtil.multiplyBigDecimal(goodsSaleReportModel.profit_ratio, "100"), "1", 2);
            profitRatiopText.setText(ratio + "%");
        }
    }

    private void showSortPopu() {
        // The popup is built once and reused. Its three labels are stored in fixed order so that
        // array positions match sort indexes 0, 1 and 2, and `sortItem(null)` then gives all three
        // the neutral icon.
        if (sortWindow == null) {
            sortWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String text) {
                    // Each tap flips the label's selected state: the first tap selects it
                    // (ascending), and the next deselects it (descending).
                    TextView itemText = sortWindow.getItemText(text);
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
                // The tapped label gets icon 0 when selected and icon 1 when not. Its sort index
                // comes from its text: "销量" gives 1, "利润比" gives 2, and anything else falls back
                // to 0. Every other label is deselected and given icon 2.
                if (itemText != null && itemText == textView) {
                    setIcon(itemText, itemText.isSelected() ? 0 : 1);
                    int index = 0;
                    if ("销量".equals(itemText.getText().toString())) {
                        index = 1;
                    } else if ("利润比".equals(itemText.getText().toString())) {
                        index = 2;
                    }
                    // Selected means ascending, so toggling the same label alternates between
                    // ascending and descending.
                    sortData(index, itemText.isSelected());
                } else {
                    textView.setSelected(false);
                    setIcon(textView, 2);
                }
            }
        }
    }

    private void setIcon(TextView textView, int index) {
        // The icon is 16 dp converted to pixels; for example, at density 2.0 it is 32 px square.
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
        // Only the right slot (index 2 of left, top, right, bottom) is replaced, and the other
        // drawables are kept. `setCompoundDrawables` uses the bounds as they are set, so
        // `setBounds` is required. An index outside 0–2 leaves null here and removes the right
        // icon.
        drawables[2] = rightDrable;
        if (drawables[2] != null)
            drawables[2].setBounds(0, 0, w, w);
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void sortData(final int index, final boolean up) {
        // Sorts the adapter's own list in place, then passes that same list back through
        // `setNewData` to refresh the rows, with the sort index marking the active column.
        List<GoodsSaleReportModel.KuanSaleReportModel> data = mAdapter.getData();
        if (data != null) {
            Collections.sort(data, new Comparator<GoodsSaleReportModel.KuanSaleReportModel>() {
                @Override
                public int compare(GoodsSaleReportModel.KuanSaleReportModel o1, GoodsSaleReportModel.KuanSaleReportModel o2) {
                    // Values are strings parsed by `StringUtil.toFloat`, and `up` means ascending.
                    // For example, sale_amount "5" against "3" gives `Float.compare` = 1:
                    // ascending keeps 1, so "5" sorts after "3", while descending returns -1.
                    int result = 1;
                    switch (index) {
                        case 0:
                            // Amounts and ratios compare with Float.compare, so equal values are
                            // reported as equal.
                            final int v = Float.compare(StringUtil.toFloat(o1.sale_amount), StringUtil.toFloat(o2.sale_amount));
                            result = up ? v : -v;
                            break;
                        case 1:
                            // Quantities compare with Float.compare as well.
                            result = up ? Float.compare(StringUtil.toFloat(o1.sale_qty), StringUtil.toFloat(o2.sale_qty)) : Float.compare(StringUtil.toFloat(o2.sale_qty), StringUtil.toFloat(o1.sale_qty));
                            break;
                        case 2:
                            // `profit_ratio` follows the same rule: 0.3 against 0.1 compares as 1,
                            // so 0.3 comes later when ascending.
                            final int profit_ratio = Float.compare(StringUtil.toFloat(o1.profit_ratio), StringUtil.toFloat(o2.profit_ratio));
                            result = up ? profit_ratio : -profit_ratio;
                            break;
                        default:
                            result = 0;
                            break;
                    }
                    return result;
                }
            });
            mAdapter.setSortIndex(index);
            mAdapter.setNewData(data);
            // Jumps back to the top so the first row after reordering is visible.
            mRecyclerView.scrollToPosition(0);
        }
    }
}
