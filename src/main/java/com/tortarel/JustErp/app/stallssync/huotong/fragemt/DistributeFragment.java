/*
 * Hosts two child pages in a pager that does not swipe, plus a right-side drawer that filters them
 * by supplier type and supplier. initView builds the pager, the title popup, the two drawer lists
 * and the search box, then starts loadSuppliers; initListener adds the pull-to-refresh and
 * page-change handlers. loadSuppliers fills the type list and the full supplier list. Tapping a
 * type narrows the suppliers into rightSupplierShowModels, and the search box filters that list by
 * name. The commit, cancel and close buttons send the chosen group and supplier id to both child
 * pages, with a flag marking the page on screen.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;
import com.tortarel.JustErp.app.stallssync.adpter.SupplierAdapter;
import com.tortarel.JustErp.app.stallssync.adpter.SupplierTypeAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.Distribute.DistributeOrderListFragment;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierTypeModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DistributeFragment extends BaseFragment {

    private ImageView menuBtnImg;
    /**
     * Static, so each new instance of this fragment overwrites the views that an earlier instance
     * stored here during initView.
     */
    public static LinearLayout layout_select, layout_title, layout_select_by;
    private EditText supplierSearchEdit;

    private NoScrollViewPager viewPager;
    private List<Fragment> list = new ArrayList<Fragment>();
    private TextView titleText, lbl_center_title;
    private DrawerLayout drawerLayout;

    private DistributeOrderListFragment distributeFragment;
    private BuhuoFragment mNoPurchaseOrderFragment;

    private ImageButton btn_right_two;

    private RecyclerView typeRecycleView, supplierRecycleView;
    private SupplierTypeAdapter supplierTypeAdapter;
    private SupplierAdapter supplierAdapter;
    private ArrayList<SupplierTypeModel> supplierTypeModels;
    private ArrayList<SupplierModel> supplierModels;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * The list the search box filters from: the full supplier list after a load, or the adapter's
     * data after a type tap.
     */
    private List<SupplierModel> rightSupplierShowModels;
    /**
     * The type currently marked selected, kept so the next tap can clear its mark and keep at most
     * one type selected.
     */
    private SupplierTypeModel lastSelectedItem;
    /**
     * Set just before the type tap clears the search box, so the text watcher skips one filter
     * pass; the watcher resets it.
     */
    private boolean noSupplierKeySearch = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_distribute;
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.tv_title);
        distributeFragment = new DistributeOrderListFragment();
        mNoPurchaseOrderFragment = new BuhuoFragment();

        // Order fixes the page indices: 0 is the order list and 1 is BuhuoFragment; the
        // page-change handler and the drawer buttons rely on these indices.
        list.add(distributeFragment);
        list.add(mNoPurchaseOrderFragment);

        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewpager_peidan);
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), list));
        viewPager.setCurrentItem(0);

        menuBtnImg = (ImageView) rootView.findViewById(R.id.btn_right_two);
        lbl_center_title = (TextView) rootView.findViewById(R.id.lbl_center_title);
        lbl_center_title.setText("采购单");

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.layout_peidan);

        btn_right_two = (ImageButton) rootView.findViewById(R.id.btn_right_two);
        btn_right_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        layout_select = (LinearLayout) rootView.findViewById(R.id.layout_select);
        layout_title = (LinearLayout) rootView.findViewById(R.id.layout_title);
        layout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup offers the two literal choices; the picked string sets the title,
                // passes "0" or "1" to changePage, and shows layout_select only for "采购单".
                RightSelectWindow m = new RightSelectWindow(getActivity(), null, false, new RightSelectWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String str) {
                        if (str.equalsIgnoreCase("采购单")) {
                            lbl_center_title.setText("采购单");
                            distributeFragment.changePage("0");
                        } else {
                            lbl_center_title.setText("退货单");
                            distributeFragment.changePage("1");
                        }

                        layout_select.setVisibility(str.equalsIgnoreCase("采购单") ? View.VISIBLE : View.GONE);
                    }
                }, null, "采购单", "退货单");
                m.show(layout_title, 0, 0);
            }
        });

        typeRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_type);
        typeRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        supplierTypeAdapter = new SupplierTypeAdapter();
        supplierTypeAdapter.bindToRecyclerView(typeRecycleView);
        supplierTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Raised before setText(""), because setText fires afterTextChanged and would
                // otherwise refilter the list from the old base.
                noSupplierKeySearch = true;
                supplierSearchEdit.setText("");
                SupplierTypeModel it = (SupplierTypeModel) view.getTag();
                // Read before the previous item is cleared, because the previous item may be this
                // same object; tapping the selected type therefore deselects it.
                boolean select = !it.isSelected;
                if (lastSelectedItem != null) {
                    lastSelectedItem.isSelected = false;
                    supplierTypeAdapter.notifyItemChanged(supplierTypeAdapter.getData().indexOf(lastSelectedItem));
                }

                it.isSelected = select;
                supplierTypeAdapter.notifyItemChanged(supplierTypeAdapter.getData().indexOf(it));
                lastSelectedItem = it;

                // Null until loadSuppliers has succeeded with a "supplier_list" key, so taps made
                // before then only change the type marks.
                if (supplierModels != null) {
                    supplierAdapter.clear();
                    ArrayList<SupplierModel> showData = new ArrayList<>();
                    for (SupplierModel model : supplierModels) {
                        // Every supplier's selection is cleared, so changing the type drops any
                        // supplier picked earlier.
                        model.isSelected = false;
                        // A supplier with an empty group never matches a named type.
                        if (StringUtil.isEmpty(model.group) || StringUtil.isEmpty(it.name))
                            continue;
                        if (model.group.equals(it.name)) {
                            showData.add(model);
                        }
                    }
                    // "全部" shows the full list instead of the matches. With suppliers in groups
                    // "A" and "B", tapping "A" shows only the group "A" suppliers. The filter uses
                    // the tapped type whether the tap selected or deselected it.
                    if (it.name.equals("全部")) {
                        supplierAdapter.setNewData(supplierModels);
                    } else {
                        supplierAdapter.setNewData(showData);
                    }

                    // The narrowed list becomes the base for the name search below.
                    rightSupplierShowModels = supplierAdapter.getData();
                }
            }
        });
        supplierSearchEdit = (EditText) rootView.findViewById(R.id.ed_supplier);
        supplierSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (noSupplierKeySearch) {
                    noSupplierKeySearch = false;
                    return;
                }
                // Searching does nothing while the base list is null or empty. An empty key
                // restores the base list; otherwise a case-sensitive substring match on name is
                // used, so "ab" keeps "Fab" but not "AB".
                if (rightSupplierShowModels != null && rightSupplierShowModels.size() > 0) {
                    String key = supplierSearchEdit.getText().toString();
                    if (StringUtil.isEmpty(key)) {
                        supplierAdapter.setNewData(rightSupplierShowModels);
                    } else {
                        List<SupplierModel> data = new ArrayList<>();
                        for (SupplierModel model : rightSupplierShowModels) {
                            if (model.name.contains(key)) {
                                data.add(model);
                            }
                        }
                        supplierAdapter.setNewData(data);
                    }
                }
            }
        });
        supplierRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_supplier);
        supplierRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        supplierAdapter = new SupplierAdapter();
        supplierAdapter.bindToRecyclerView(supplierRecycleView);
        // The request starts here, but the pull-to-refresh listener is only attached later, in
        // initListener.
        loadSuppliers();

        // All three buttons share one listener: btn_commit applies the drawer's choice, and the
        // other two reset it.
        rootView.findViewById(R.id.iv_close).setOnClickListener(drawerClickListener);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(drawerClickListener);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(drawerClickListener);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
    }

    /**
     * Jumps straight to a page index, 0 or 1, because the pager does not swipe.
     */
    public void scrollPage(int currentPosition) {
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSuppliers();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Page 0 shows the popup title layout; page 1 hides it and shows the plain
                // titleText.
                titleText.setText(arg0 == 0 ? "采购单" : "采购建议");
                layout_title.setVisibility(arg0 == 0 ? View.VISIBLE : View.GONE);
                titleText.setVisibility(arg0 == 0 ? View.GONE : View.VISIBLE);
                if (arg0 == 1) {
                    layout_select.setVisibility(View.VISIBLE);
                } else {
                    // On page 0 the filter row is hidden only while the popup title reads "退货单",
                    // which matches the popup's own rule.
                    layout_select.setVisibility(lbl_center_title.getText().toString().equalsIgnoreCase("退货单") ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<SupplierModel> data = supplierAdapter.getData();
            List<SupplierTypeModel> ty = supplierTypeAdapter.getData();
            // Takes the first selected supplier's supplier_id and the first selected type name,
            // mapping "全部" to "" so that no group filter applies. On page 1, with type "A" and no
            // supplier chosen, both children get ("A", "") and only BuhuoFragment gets true.
            if (v.getId() == R.id.btn_commit) {
                String supplierId = "";
                if (data != null && data.size() > 0) {
                    for (SupplierModel model : data) {
                        if (model.isSelected) {
                            supplierId = model.supplier_id;
                            break;
                        }
                    }
                }
                String type = "";
                for (SupplierTypeModel model : ty) {
                    if (model.isSelected) {
                        type = model.name;
                        if (type.equals("全部")) {
                            type = "";
                        }
                        break;
                    }
                }
                distributeFragment.setGroupAndSupplierId(type, supplierId, viewPager.getCurrentItem() == 0);
                mNoPurchaseOrderFragment.setGroupAndSupplierId(type, supplierId, viewPager.getCurrentItem() == 1);
                drawerLayout.closeDrawers();
            } else {
                // Reset branch: clears every supplier mark, selects only the "全部" type and sends
                // empty filters to both pages.
                if (data != null && data.size() > 0) {
                    for (SupplierModel model : data) {
                        model.isSelected = false;
                    }
                }
                for (SupplierTypeModel model : ty) {
                    model.isSelected = model.name.equals("全部");
                }
                supplierAdapter.notifyDataSetChanged();
                supplierTypeAdapter.notifyDataSetChanged();
                distributeFragment.setGroupAndSupplierId("", "", viewPager.getCurrentItem() == 0);
                mNoPurchaseOrderFragment.setGroupAndSupplierId("", "", viewPager.getCurrentItem() == 1);
                // The flag is not raised here, so the watcher runs and, because the key is empty,
                // restores the base supplier list.
                supplierSearchEdit.setText("");
            }
            drawerLayout.closeDrawers();
        }
    };

    private void loadSuppliers() {
        // Posts the "LoadSuppliers" method to this endpoint with no parameters; the callbacks
        // below drive both the first load and each refresh.
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadSuppliers", null, false, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String response, String msg) {
                // The refresh spinner is stopped on both success and failure.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                JSONObject reobj = JSONObject.parseObject(response);
                if (reobj != null && reobj.containsKey("supplier_type")) {
                    JSONArray list = reobj.getJSONArray("supplier_type");
                    // The type list from the server is wrapped with the literal entries "全部" and
                    // "未分类": ["A","B"] becomes ["全部","A","B","未分类"].
                    list.add(0, "全部");
                    list.add(list.size(), "未分类");

                    supplierTypeModels = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        SupplierTypeModel model = new SupplierTypeModel();
                        model.name = list.getString(i);
                        // "全部" starts selected and becomes lastSelectedItem, so a reload resets
                        // the type choice.
                        if (model.name.equals("全部")) {
                            model.isSelected = true;
                            lastSelectedItem = model;
                        }
                        supplierTypeModels.add(model);
                    }
                    supplierTypeAdapter.setNewData(supplierTypeModels);

                    if (reobj.containsKey("supplier_list")) {
                        supplierModels = new ArrayList<>();
                        JSONObject suppliers = reobj.getJSONObject("supplier_list");
                        // "supplier_list" is an object keyed by supplier; each key is stored in
                        // model.id after its value is parsed.
                        for (String key : suppliers.keySet()) {
                            SupplierModel model = JSON.parseObject(suppliers.getString(key), SupplierModel.class);
                            model.id = key;
                            supplierModels.add(model);
                        }
                        supplierAdapter.setNewData(supplierModels);
                        // After a load, the search base is the full list again, whatever type was
                        // tapped before.
                        rightSupplierShowModels = supplierModels;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The server or network message is shown in an error dialog, and the existing
                // lists are left unchanged.
                DialogWinow.showError(getActivity(), msg);
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Shows or hides the view with id heade.
     */
    public void showHeader(boolean isShow) {
        findViewById(R.id.heade).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
