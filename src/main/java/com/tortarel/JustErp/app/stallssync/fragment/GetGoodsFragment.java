/*
 * Screen for goods to pick up, with three swipeable pages in fixed order: orders without a
 * purchase order, orders with one, and a QR page. A RadioGroup and the ViewPager each update the
 * other so the checked button matches the visible page. A right-hand drawer filters suppliers by
 * type and by name keyword, and on commit pushes the chosen group and supplier id to both order
 * pages. Supplier types and suppliers are loaded once from the server during initView. The full
 * list (supplierModels), the subset shown for the current type (rightSupplierShowModels) and
 * lastSelectedItem are shared by the type click handler, the search watcher and the drawer
 * buttons. The first header button opens a menu to scan a partner-binding QR code or open
 * QrActivity; the second opens the drawer.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.QrActivity;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;
import com.tortarel.JustErp.app.stallssync.adpter.SupplierAdapter;
import com.tortarel.JustErp.app.stallssync.adpter.SupplierTypeAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.get.NoPurchaseOrderFragment;
import com.tortarel.JustErp.app.stallssync.fragment.get.WithPurchaseOrderFragment;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierTypeModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GetGoodsFragment extends CommonFragment {
    private RadioGroup group;
    private ViewPager viewPager;
    /**
     * Insertion order in initView fixes the page indexes used by both listeners: 0 is the
     * no-purchase-order page, 1 the with-purchase-order page, 2 the QR page.
     */
    private List<Fragment> list = new ArrayList<>();
    XhkdFragment qrFragment;
    NoPurchaseOrderFragment noPurchaseOrderFragment;
    WithPurchaseOrderFragment withPurchaseOrderFragment;
    DrawerLayout drawerLayout;

    //菜单内容
    private RecyclerView typeRecycleView;
    private SupplierTypeAdapter supplierTypeAdapter;
    private RecyclerView supplierRecycleView;
    private SupplierAdapter supplierAdapter;
    private EditText supplierSearchEdit;//关键字搜索
    private ArrayList<SupplierTypeModel> supplierTypeModels;
    private ArrayList<SupplierModel> supplierModels;

    @Override
    public int getlayout() {
        return R.layout.fragment_get_goods;
    }

    @Override
    public String getTitle() {
        return "拿货清单";
    }

    @Override
    public void initView() {
        // Runs first so the supplier adapters exist before the drawer buttons, whose listener
        // reads them, are wired; it also starts the supplier request.
        initMenu();
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        group = (RadioGroup) rootView.findViewById(R.id.group);
        // viewPager is only read when a check change fires, by which point the field has been
        // assigned below.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // btn_0 maps to page 2, btn_left to page 0, and any other checked id, i.e.
                // btn_right, to page 1.
                if (i == R.id.btn_0) {
                    viewPager.setCurrentItem(2);
                } else {
                    if (i == R.id.btn_left) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_order);
        qrFragment = new XhkdFragment();
        noPurchaseOrderFragment = new NoPurchaseOrderFragment();
        withPurchaseOrderFragment = new WithPurchaseOrderFragment();
        list.add(noPurchaseOrderFragment);
        list.add(withPurchaseOrderFragment);
        list.add(qrFragment);
        // Casts the context to BaseActivity to reach its fragment manager, so this fragment must
        // be hosted by a BaseActivity.
        viewPager.setAdapter(new MainPagerAdapter(((BaseActivity) getContext()).getSupportFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Inverse of the radio mapping above, so swiping moves the checked button; indexes
                // outside 0–2 are ignored.
                switch (i) {
                    case 0:
                        group.check(R.id.btn_left);
                        break;
                    case 1:
                        group.check(R.id.btn_right);
                        break;
                    case 2:
                        group.check(R.id.btn_0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // All three drawer buttons share one listener that dispatches on the view id.
        rootView.findViewById(R.id.iv_close).setOnClickListener(drawerClickListener);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(drawerClickListener);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(drawerClickListener);

    }

    @Override
    public void clickOne(View v) {
        super.clickOne(v);
        // The callback switches on the clicked label text, so the three labels passed at the end
        // must match the case strings exactly.
        RightSelectWindow rightSelectWindow=new RightSelectWindow(getActivity(), null, new RightSelectWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                switch (str){
                    case "扫一扫":
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        // Started from the fragment with request code 11 so the result is
                        // delivered to this fragment's onActivityResult.
                        GetGoodsFragment.this.startActivityForResult(intent, 11);
                        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        break;
                    case "我是供应商":
                        Intent intent2 = new Intent(getActivity(), QrActivity.class);
                        intent2.putExtra("typeStr","我是供应商");
                        startActivity(intent2);
                        break;
                    case "我是采购商":
                        Intent intent3 = new Intent(getActivity(), QrActivity.class);
                        intent3.putExtra("typeStr","我是采购商");
                        startActivity(intent3);
                        break;

                }
            }
        }
        ,null,"扫一扫","我是供应商","我是采购商");
        rightSelectWindow.show(v);
    }

    @Override
    public void clickTwo(View v) {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan result for request 11 is handled; data is read without a null check in that
        // case.
        if (requestCode == 11 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String qrStr = data.getStringExtra("text");
            getCodeStr(qrStr);
        }
    }

    private void getCodeStr(String code) {
        // Rejects any code without the "jstbindcode|" prefix. Otherwise every occurrence of the
        // prefix is removed and the remainder is sent as the single argument of BindPartner, e.g.
        // "jstbindcode|ABC12" sends "ABC12".
        if (!code.startsWith("jstbindcode|")) {
            Toast.makeText(getActivity(), "二维码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        List<Object> list = new ArrayList<>();
        list.add(code.replace("jstbindcode|", ""));
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true",
                "BindPartner", list,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String response, String strDescription) {
                        Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        DialogWinow.showError(getActivity(), error_msg);
                    }
                });
    }

    /**
     * 供应商弹窗
     */
    SupplierTypeModel lastSelectedItem;
    /**
     * Reads both adapters' current data at click time, so commit acts on exactly what the drawer
     * is showing.
     */
    View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            List<SupplierModel> modelList = supplierAdapter.getData();
            List<SupplierTypeModel> typeModelList = supplierTypeAdapter.getData();
            switch (view.getId()) {
                case R.id.btn_commit:
                    // The id comes from the first selected supplier in the shown list; with none
                    // selected it stays empty. Selecting the "全部" type, or having no type
                    // selected, yields an empty group.
                    String id = "";
                    if (modelList != null && modelList.size() > 0) {
                        for (SupplierModel model : modelList) {
                            if (model.isSelected) {
                                id = model.supplier_id;
                                break;
                            }
                        }
                    }

                    String group = "";
                    for (SupplierTypeModel model : typeModelList) {
                        if (model.isSelected) {
                            group = model.name;
                            if (group.equals("全部")) {
                                group = "";
                            }
                            break;
                        }
                    }
                    noPurchaseOrderFragment.setGroupAndSupplierId(group, id, true);
                    withPurchaseOrderFragment.setGroupAndSupplierId(group, id, true);
                    drawerLayout.closeDrawers();
                    break;
                case R.id.iv_close:
                case R.id.btn_cancel:
                    // Resets the drawer to its loaded state: all suppliers unselected, only "全部"
                    // selected and remembered as lastSelectedItem, both pages unfiltered, and the
                    // full list restored as the search base.
                    if (modelList != null && modelList.size() > 0) {
                        for (SupplierModel model : modelList) {
                            model.isSelected = false;
                        }
                    }
                    for (SupplierTypeModel model : typeModelList) {
                        model.isSelected = model.name.equals("全部");
                        if (model.isSelected) {
                            lastSelectedItem = model;
                        }
                    }
                    supplierAdapter.notifyDataSetChanged();
                    supplierTypeAdapter.notifyDataSetChanged();
                    noPurchaseOrderFragment.setGroupAndSupplierId("", "", true);
                    withPurchaseOrderFragment.setGroupAndSupplierId("", "", true);
                    rightSupplierShowModels = supplierModels;
                    // Clearing the text fires the search watcher; with noSupplierKeySearch false
                    // and an empty key, the watcher shows rightSupplierShowModels, which is now
                    // the full list.
                    supplierSearchEdit.setText("");
                // Falls through to default; both branches then reach the closeDrawers call after
                // the switch.
                default:
                    break;
            }
            drawerLayout.closeDrawers();
        }
    };

    private void initMenu() {
        typeRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_type);
        typeRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        supplierTypeAdapter = new SupplierTypeAdapter();
        supplierTypeAdapter.bindToRecyclerView(typeRecycleView);

        supplierSearchEdit = (EditText) rootView.findViewById(R.id.ed_supplier);
        supplierRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_supplier);
        supplierRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        supplierAdapter = new SupplierAdapter();
        supplierAdapter.bindToRecyclerView(supplierRecycleView);
        loadSuppliers();
        supplierTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Makes the watcher skip the text change caused by the setText below, so it does
                // not refilter the list being rebuilt here; the watcher clears the flag after one
                // change.
                noSupplierKeySearch = true;
                supplierSearchEdit.setText("");
                SupplierTypeModel model = (SupplierTypeModel) view.getTag();
                // Computed before the previous item is cleared, so clicking the already selected
                // type leaves no type selected; the commit handler then sends an empty group.
                boolean isSelected = model.isSelected ? false : true;
                if (lastSelectedItem != null) {
                    lastSelectedItem.isSelected = false;
                    supplierTypeAdapter.notifyItemChanged(supplierTypeAdapter.getData().indexOf(lastSelectedItem));
                }
                model.isSelected = isSelected;
                supplierTypeAdapter.notifyItemChanged(supplierTypeAdapter.getData().indexOf(model));
                lastSelectedItem = model;

                // Every supplier is unselected. Only suppliers whose non-empty group equals the
                // type name are kept, so suppliers with an empty group never appear under "未分类".
                // "全部" shows the full list instead.
                if (supplierModels != null) {
                    supplierAdapter.clear();
                    ArrayList<SupplierModel> models = new ArrayList();
                    for (SupplierModel m : supplierModels) {
                        m.isSelected = false;
                        if (!StringUtil.isEmpty(m.group) && !StringUtil.isEmpty(model.name)) {
                            if (m.group.equals(model.name)) {
                                models.add(m);
                            }
                        }
                    }
                    if (model.name.equals("全部")) {
                        supplierAdapter.setNewData(supplierModels);
                    } else {
                        supplierAdapter.setNewData(models);
                    }
                    // The shown subset becomes the base list for keyword search.
                    rightSupplierShowModels = supplierAdapter.getData();
                }
            }
        });

        supplierSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (noSupplierKeySearch) {
                    noSupplierKeySearch = false;
                } else {
                    // Filters the current type's subset by case-sensitive substring of name; with
                    // names "Alpha" and "Beta", key "lp" leaves only "Alpha". An empty key
                    // restores the subset, and nothing happens while the base list is null or
                    // empty.
                    if (rightSupplierShowModels != null && rightSupplierShowModels.size() > 0) {
                        String key = supplierSearchEdit.getText().toString();
                        if (StringUtil.isEmpty(key)) {
                            supplierAdapter.setNewData(rightSupplierShowModels);
                        } else {
                            List<SupplierModel> data = new ArrayList<>();
                            for (SupplierModel m : rightSupplierShowModels) {
                                if (m.name.contains(key)) {
                                    data.add(m);
                                }
                            }
                            supplierAdapter.setNewData(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Subset of suppliers for the selected type; it is the input to keyword search and is reset to
     * supplierModels on cancel.
     */
    private List<SupplierModel> rightSupplierShowModels;

    /**
     * One-shot flag consumed by the search watcher to ignore programmatic clears of the search
     * box.
     */
    boolean noSupplierKeySearch = false;

    private void loadSuppliers() {
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadSuppliers", null, false, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String strDescription) {
                JSONObject object = JSONObject.parseObject(response);
                if (object != null) {
                    // Suppliers are parsed only when supplier_type is present as well; a response
                    // without it updates neither list.
                    if (object.containsKey("supplier_type")) {
                        JSONArray supplierType = object.getJSONArray("supplier_type");
                        // Frames the server's types with two local entries, e.g. ["A","B"] becomes
                        // ["全部","A","B","未分类"]; "全部" starts selected and is remembered as
                        // lastSelectedItem.
                        supplierType.add(0, "全部");
                        supplierType.add(supplierType.size(), "未分类");
                        supplierTypeModels = new ArrayList<>();
                        for (int i = 0; i < supplierType.size(); i++) {
                            SupplierTypeModel typeModel = new SupplierTypeModel();
                            typeModel.name = supplierType.getString(i);
                            if (typeModel.name.equals("全部")) {
                                typeModel.isSelected = true;
                                lastSelectedItem = typeModel;
                            }
                            supplierTypeModels.add(typeModel);
                        }
                        supplierTypeAdapter.setNewData(supplierTypeModels);
                        if (object.containsKey("supplier_list")) {
                            supplierModels = new ArrayList<>();
                            JSONObject supplierObject = object.getJSONObject("supplier_list");
                            // supplier_list is a JSON object keyed by id; each value is parsed
                            // into a SupplierModel and its key is stored in model.id, separate
                            // from the supplier_id the commit handler sends.
                            for (String key : supplierObject.keySet()) {
                                String value = supplierObject.getString(key);
                                SupplierModel model = JSON.parseObject(value, SupplierModel.class);
                                model.id = key;
                                supplierModels.add(model);
                            }
                            supplierAdapter.setNewData(supplierModels);
                            // Same list instance as supplierModels, so the first keyword search
                            // runs over every supplier.
                            rightSupplierShowModels = supplierModels;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogWinow.showError(getActivity(), error_msg);
            }
        });
    }


}
