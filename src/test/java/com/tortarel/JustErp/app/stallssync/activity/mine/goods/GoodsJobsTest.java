/*
 * Robolectric tests that drive the goods-management screens reached from the main screen's More
 * tab against the in-process ErpServer held by AppHost. Each test builds an AppHost, logs in and
 * opens a cell through more(), then taps views, feeds picker, scanner and dialog results back, and
 * waits for server replies before asserting on the server's tables and the recorded calls. The
 * static helpers handle layout, popups, dialogs and activity results, and share no state besides
 * the host passed in. The host field is the only instance state; each test assigns it first, and
 * the @After method stops it.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.OrderUi;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Goods management jobs, reached from the main screen's More tab. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
    /**
     * Set as the first statement of every test; JUnit makes a new test instance for each test
     * method, so no host carries over from one test to the next.
     */
    private AppHost host;

    /**
     * Runs after each test whether it passed or threw, so a failed assertion partway through a
     * test still stops that test's host.
     */
    @After
    public void stop() {
        host.stop();
    }

    /** Logs in as the boss, opens the More tab (tab 6) and taps the cell with this label. */
    public static <T extends Activity> T more(AppHost host, String cell) {
        // The boss account; login returns the main screen once it is shown.
        Activity main = host.login("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(6).performClick();
        AppHost.waitForReplies(); // the calls the main screen sends at start (such as the goods download) are answered
        // The More grid may only be created after the tab click is handled, so wait for it to
        // exist before looking it up.
        AppHost.waitFor(() -> main.findViewById(R.id.recyclerView_more) != null);
        RecyclerView rv = main.findViewById(R.id.recyclerView_more);
        // An exact 1080 by 5000 pixel measure and layout makes the RecyclerView create and bind
        // its cells; without that layout pass findViewWithTag finds no cell.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // Each cell carries its label as its tag; an unknown label gives null here and the click
        // throws.
        rv.findViewWithTag(cell).performClick();
        // The screen the cell's click started, created and set up by the host.
        T screen = host.next();
        AppHost.waitForReplies(); // and the screen's own: a screen opened from it may send the same calls
        return screen;
    }

    /** Taps an entry of the last popup menu the screen showed. */
    public static void popup(String item) {
        // Popup entries are found by the label set as their tag; the latest popup window is the
        // one just opened, so call this straight after the click that opens the menu.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(item).performClick();
    }

    /** The view of an adapter position, after a layout pass. */
    public static View row(RecyclerView rv, int position) {
        // Same exact-size layout pass as in more(), so holders exist for every position that fits
        // in 5000 pixels; a position outside that area has no holder and itemView throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the result a picker screen finished with to the screen that started it. */
    public static void back(Activity caller, Activity picker) {
        // Sends the picker's own start intent as the request, with the code and data the picker
        // set; a picker that never set a result reports the default cancelled code.
        Shadows.shadowOf(caller).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    /** The system picker's answer: a picture file picked for the request the screen just made. */
    static void pick(Activity activity, String name) throws Exception {
        // A file in the screen's cache directory that begins with the PNG signature bytes and a
        // few filler bytes, which is enough for the upload path without being a full image.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The start-for-result that the tap on the picture just made; the assertion checks that it
        // asked the system for content before the file's URI is returned as the result data.
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static List<ErpServer.Call> calls(AppHost host, String method) {
        List<ErpServer.Call> out = new ArrayList<>();
        // The server appends calls from its own thread, so the list is read under its lock and
        // copied out; callers can then index the copy in arrival order without holding the lock.
        synchronized (host.server.received) {
            for (ErpServer.Call c : host.server.received) {
                if (method.equals(c.method)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /**
     * setChecked fires the box's change listener the way a tap would, but only when the state
     * changes; a box that is already checked triggers nothing.
     */
    static void check(View box) {
        ((CompoundButton) box).setChecked(true);
    }

    /** Taps the view showing this text in the last dialog the screen opened, after typing into its input box if given. */
    public static void dialog(String input, String button) {
        // The decor view holds both the dialog's content and its button bar, so either can be
        // found from here.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only null skips typing: an empty string is still typed, which lets a test save an empty
        // name.
        if (input != null) {
            ((EditText) find(root, EditText.class)).setText(input);
        }
        ArrayList<View> found = new ArrayList<>();
        // Text matching is by substring and ignores case, so a title that contains the button text
        // also matches; the last match in tree order is clicked, and no match at all makes get(-1)
        // throw.
        root.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    /**
     * Depth-first pre-order search: the view itself is checked first, then each child subtree in
     * order, and null is returned when nothing in the tree has the type.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The styles a list shows, in order. */
    static List<String> styles(BaseQuickAdapter<?, ?> adapter) {
        List<String> out = new ArrayList<>();
        // List rows are either SkuCheckModel or GroupItem wrapping a ProductModel; any other row
        // type makes the cast throw.
        for (Object o : adapter.getData()) {
            out.add(o instanceof SkuCheckModel ? ((SkuCheckModel) o).i_id : ((ProductModel) ((GroupItem) o).getData()).i_id);
        }
        return out;
    }

    // The product list with its stats, search, sort, scan, and the menu's 新增商品.
    @Test
    public void productList() throws Exception {
        host = new AppHost();
        ErpProductListActivity list = more(host, "商品管理");
        RecyclerView rv = list.findViewById(R.id.rv_product_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // The three seeded products are loaded; the count and total stock labels below are read
        // once the list has them.
        AppHost.waitFor(() -> adapter.getData().size() == 3);
        assertEquals("3", ((TextView) list.findViewById(R.id.tv_count_goods)).getText().toString());
        assertEquals("74", ((TextView) list.findViewById(R.id.tv_stock_all)).getText().toString());
        EditText search = list.findViewById(R.id.edit_product);
        search.setText("xyz");
        // Fires the keyboard's search action as the app receives it when the user presses search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor(() -> adapter.getData().isEmpty());
        assertEquals("未查询到相关数据", ShadowToast.getTextOfLatestToast());
        // Cleared so the sorts below run over all three products instead of the failed search.
        search.setText("");
        list.findViewById(R.id.iv_sort).performClick(); // by name: ascending, then descending
        popup("商品名称");
        // A second pick of the same sort entry reverses the order, which the next wait checks.
        AppHost.waitFor(() -> styles(adapter).equals(Arrays.asList("B002", "C003", "A001")));
        list.findViewById(R.id.iv_sort).performClick();
        popup("商品名称");
        AppHost.waitFor(() -> styles(adapter).equals(Arrays.asList("A001", "C003", "B002")));
        list.findViewById(R.id.btn_code).performClick();
        AppHost.scan(list, "B002-01", BarcodeFormat.CODE_128); // a Code 128 label held level with the upright phone
        // The scanned SKU code narrows the list to its one style.
        AppHost.waitFor(() -> styles(adapter).equals(Collections.singletonList("B002")));
        list.findViewById(R.id.iv_menu).performClick();
        popup("新增商品");
        GoodsActivity goods = host.next();
        // The menu's entry opens the product screen in its add mode, shown by its title.
        assertEquals("新增商品", ((TextView) goods.findViewById(R.id.top_title)).getText().toString());
    }

    // A new product with two colours, a size group, category, supplier, a price and a main picture, uploaded; a code in
    // use refused.
    @Test
    public void addProduct() throws Exception {
        host = new AppHost();
        ErpProductListActivity list = more(host, "商品管理");
        list.findViewById(R.id.iv_menu).performClick();
        popup("新增商品");
        GoodsActivity goods = host.next();
        // A commit without a name is refused locally with a toast, before any call is sent.
        goods.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) goods.findViewById(R.id.ed_name)).setText("条纹衬衫");
        goods.findViewById(R.id.btn_add_color).performClick();
        GoodsColorSetActivity colors = host.next();
        GridView grid = colors.findViewById(R.id.tfl_color);
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 4);
        // The first two of the four seeded colours are checked; the later count of eight SKUs
        // relies on these two.
        check(grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_item));
        check(grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb_item));
        // The back button finishes the colour screen with its result, which back() then hands to
        // the product screen.
        colors.findViewById(R.id.top_back_btn).performClick();
        back(goods, colors);
        goods.findViewById(R.id.btn_size).performClick();
        GoodsSizeGroupSetActivity sizes = host.next();
        GridView groups = sizes.findViewById(R.id.tfl_color);
        AppHost.waitFor(() -> groups.getAdapter().getCount() == 2);
        check(groups.getAdapter().getView(1, null, groups).findViewById(R.id.cb_item)); // "S / M / L / XL" after sorting
        back(goods, sizes);
        goods.findViewById(R.id.btn_category).performClick();
        CategoryBindActivity category = host.next();
        ListView tree = category.findViewById(R.id.listview);
        // The tree starts with a single root; tapping it expands it to three rows, and tapping row
        // 1 picks a leaf, which closes the screen. That pick is the category 1002 checked below.
        AppHost.waitFor(() -> tree.getAdapter().getCount() == 1);
        tree.performItemClick(null, 0, 0);
        AppHost.waitFor(() -> tree.getAdapter().getCount() == 3);
        tree.performItemClick(null, 1, 0);
        AppHost.waitFor(category::isFinishing);
        back(goods, category);
        goods.findViewById(R.id.btn_supplier_name).performClick();
        Activity supplier = host.next();
        RecyclerView suppliers = supplier.findViewById(R.id.recyclerView);
        // Wait until more than one row is shown, then tap the value of row 1.
        AppHost.waitFor(() -> suppliers.getAdapter().getItemCount() > 1);
        row(suppliers, 1).findViewById(R.id.tv_value).performClick();
        back(goods, supplier);
        ((EditText) goods.findViewById(R.id.ed_sale_price_all)).setText("99");
        goods.findViewById(R.id.img_goods).performClick();
        pick(goods, "main.png");
        ((EditText) goods.findViewById(R.id.ed_kuan)).setText("A001"); // a code in use: refused, A001 kept as it is
        goods.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(() -> OrderUi.dialogShows("款号已存在"));
        // The refused save changed nothing: A001 keeps its own name, category and supplier.
        JSONObject a001 = host.server.find("items", "i_id", "A001");
        assertEquals("纯棉T恤 1001 40002", a001.get("name") + " " + a001.get("c_id") + " " + a001.get("supplier_id"));
        ((EditText) goods.findViewById(R.id.ed_kuan)).setText(""); // no code: the next K code not in use
        // A copy of A001 saved as K1001 takes that code, so the save has to skip it.
        OrderUi.copy(host, "items", "i_id", "A001", "K1001"); // the first code the stand-in makes, in use
        goods.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(goods::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject item = host.server.find("items", "name", "条纹衬衫");
        // The new product got K1002, and the K1001 copy still has A001's name, so the new product
        // did not overwrite it.
        assertEquals("K1002 纯棉T恤", item.get("i_id") + " " + host.server.find("items", "i_id", "K1001").get("name"));
        String key = calls(host, "upload").get(1).form.get("key"); // sent again by the second save
        // The stored picture is the CDN address followed by the upload key.
        assertEquals("https://static.cdn.example/" + key, item.getString("pic"));
        assertEquals("1002", item.getString("c_id"));
        // Two colours times the four sizes of the picked group gives eight SKUs, each carrying the
        // 99 price.
        assertEquals(8, host.server.rows("skus", k -> k.getString("i_id").equals(item.getString("i_id")) && k.getString("sale_price").equals("99.00")).size());
        AppHost.waitForReplies(); // the new goods' download, sent at the save, is answered
        back(list, goods);
        // Three seeded products, the K1001 copy and the new product make five.
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.rv_product_list)).getAdapter()).getData().size() == 5);
    }

    // Colours kept and deleted, a size group made of picked sizes, default specs with a picked size.
    @Test
    public void dictionaries() throws Exception {
        host = new AppHost();
        Activity settings = more(host, "设置");
        settings.findViewById(R.id.ll_color_setting).performClick();
        GoodsColorSetActivity colors = host.next();
        GridView grid = colors.findViewById(R.id.tfl_color);
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 4);
        colors.findViewById(R.id.btn_add).performClick();
        // A colour that already exists is refused by a toast before anything is saved.
        dialog("红色", "确定");
        assertEquals("红色已存在", ShadowToast.getTextOfLatestToast());
        colors.findViewById(R.id.btn_add).performClick();
        dialog("卡其色", "确定");
        AppHost.waitFor(() -> ShadowToast.showedToast("操作成功"));
        colors.findViewById(R.id.tv_edit).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_delete).performClick(); // 白色
        // 操作成功 was already shown by the add, so the wait counts toasts instead of matching text
        // and only a new toast ends it.
        int toasts = ShadowToast.shownToastCount();
        colors.findViewById(R.id.tv_save).performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts); // 操作成功
        // The saved colour list starts with the new colour, and 白色 is no longer in it.
        assertEquals(Arrays.asList("卡其色", "红色", "蓝色", "黑色"), host.server.data.getJSONObject("properties").getJSONArray("color"));
        settings.findViewById(R.id.ll_size_setting).performClick();
        GoodsSizeGroupSetActivity groups = host.next();
        GridView groupGrid = groups.findViewById(R.id.tfl_color);
        AppHost.waitFor(() -> groupGrid.getAdapter().getCount() == 2);
        groups.findViewById(R.id.btn_add).performClick();
        // Adding a group opens the size list; the sizes checked there make up the new group.
        GoodsSizeSetActivity sizes = host.next();
        GridView sizeGrid = sizes.findViewById(R.id.tfl_color);
        AppHost.waitFor(() -> sizeGrid.getAdapter().getCount() == 7);
        check(sizeGrid.getAdapter().getView(0, null, sizeGrid).findViewById(R.id.cb_item));
        check(sizeGrid.getAdapter().getView(2, null, sizeGrid).findViewById(R.id.cb_item));
        sizes.findViewById(R.id.top_back_btn).performClick();
        back(groups, sizes);
        // The new group appears third, its name being the picked sizes joined by " / ".
        AppHost.waitFor(() -> groupGrid.getAdapter().getCount() == 3);
        assertEquals("S / L", host.server.data.getJSONObject("properties").getJSONArray("size").getString(2));
        // DefaultSpecSetActivity: only the unreached MeFragment opens it, without extras.
        DefaultSpecSetActivity spec = Robolectric.buildActivity(DefaultSpecSetActivity.class, new Intent()).setup().get();
        // The grid has no adapter until the screen's load is answered.
        AppHost.waitFor(() -> ((GridView) spec.findViewById(R.id.gridview_size)).getAdapter() != null);
        spec.findViewById(R.id.layout_size).performClick();
        SpecChooseActivity choose = host.next();
        GridView specGrid = choose.findViewById(R.id.gridview_spec_choose);
        // Each box's label is collected, and the box labelled L is checked.
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < specGrid.getAdapter().getCount(); i++) {
            CompoundButton box = specGrid.getAdapter().getView(i, null, specGrid).findViewById(R.id.checkbox_spec_choose);
            offered.add(box.getText().toString());
            if (box.getText().toString().equals("L")) {
                box.setChecked(true);
            }
        }
        // The offered list is the single sizes followed by the group names, including the "S / L"
        // group just made.
        assertEquals(Arrays.asList("XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "均码", "S / M / L / XL", "28 / 30 / 32", "S / L"), offered);
        choose.findViewById(R.id.right_title_text_view).performClick();
        back(spec, choose);
        // Picking L and confirming adds L to the stored size list.
        AppHost.waitFor(() -> host.server.data.getJSONObject("properties").getJSONArray("size").contains("L"));
    }

    // Own names for platform categories: name one (an empty name saves nothing), remove one, pick a leaf to filter the list.
    @Test
    public void categories() throws Exception {
        host = new AppHost();
        ErpProductListActivity list = more(host, "商品管理");
        list.findViewById(R.id.btn_filte).performClick();
        CategoryBindActivity bind = host.next();
        ListView tree = bind.findViewById(R.id.listview);
        // Same tree as in addProduct: one root, which expands to three rows.
        AppHost.waitFor(() -> tree.getAdapter().getCount() == 1);
        tree.performItemClick(null, 0, 0);
        AppHost.waitFor(() -> tree.getAdapter().getCount() == 3);
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.btn_category_add).performClick(); // 裤子
        dialog("", "确定");
        // An empty name never reaches the server: no SaveCategory call was made.
        assertTrue(calls(host, "SaveCategory").isEmpty());
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.btn_category_add).performClick();
        dialog("长裤", "确定");
        ViewGroup chips = bind.findViewById(R.id.layout_flow);
        // The new name is added as a second chip beside the binding that already exists, and the
        // server stores it on category 1002.
        AppHost.waitFor(() -> chips.getChildCount() == 2);
        assertEquals("长裤", host.server.find("categories", "cid", "1002").getString("bind_name"));
        chips.getChildAt(0).findViewById(R.id.tv_bind).performClick(); // 上衣
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> chips.getChildCount() == 1);
        tree.performItemClick(null, 0, 0); // 上衣, a leaf
        // Picking a leaf closes the screen, and the list is filtered to that category's one
        // product.
        AppHost.waitFor(bind::isFinishing);
        back(list, bind);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.rv_product_list)).getAdapter();
        AppHost.waitFor(() -> styles(adapter).equals(Collections.singletonList("A001")));
        // CategoryEditActivity: its opener (查看已绑定) is hidden; started as CategoryBindActivity builds it.
        CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class, new Intent()).setup().get();
        // The binding left after the removal above is the only one shown.
        ViewGroup bound = edit.findViewById(R.id.layout_flow);
        AppHost.waitFor(() -> bound.getChildCount() == 1);
        bound.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        dialog(null, "确定");
        AppHost.waitFor(() -> bound.getChildCount() == 0);
    }

    // Recommend labels set and taken off, then barcode tags printed and a supplier bound for picked products.
    @Test
    public void labelsAndBatch() throws Exception {
        host = new AppHost();
        ErpProductListActivity list = more(host, "商品管理");
        list.findViewById(R.id.iv_menu).performClick();
        popup("设置推荐商品");
        GoodsSetActivity set = host.next();
        RecyclerView rv = set.findViewById(R.id.rv_product_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Only the products without a mark are listed at first.
        AppHost.waitFor(() -> styles(adapter).equals(Arrays.asList("A001", "B002")));
        set.findViewById(R.id.btn_commit).performClick();
        // A commit with nothing checked is refused locally.
        assertEquals("请至少选择一个商品", ShadowToast.getTextOfLatestToast());
        row(rv, 0).findViewById(R.id.check).performClick();
        AppHost.waitForReplies(); // the list's load-more, sent as its rows bind, is answered before the tab's reload
        set.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("添加成功"));
        // A001 now has both marks, joined by a comma.
        assertEquals("红色标,绿色标", host.server.find("items", "i_id", "A001").getString("labels"));
        AppHost.waitFor(() -> styles(adapter).equals(Arrays.asList("A001", "C003"))); // the 已推荐 tab, both picked already
        AppHost.waitForReplies();
        // On the 已推荐 tab both rows are already checked, so this commit removes the mark from both.
        set.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("移除成功"));
        assertEquals("红色标", host.server.find("items", "i_id", "A001").getString("labels"));
        // C003's labels become empty, and A001 keeps only 红色标.
        assertEquals("", host.server.find("items", "i_id", "C003").getString("labels"));
        AppHost.waitFor(() -> adapter.getData().size() == 3); // back on the 非推荐 tab
        AppHost.waitForReplies(); // a list call still in flight drops the next screen's first, sent within 200 ms
        list.findViewById(R.id.iv_menu).performClick();
        popup("打印条码");
        HandleGoodsActivity print = host.next();
        RecyclerView printRows = print.findViewById(R.id.rv_product_list);
        // At least the three products are listed before two rows are checked.
        AppHost.waitFor(() -> printRows.getAdapter().getItemCount() >= 3);
        row(printRows, 0).findViewById(R.id.check).performClick();
        row(printRows, 1).findViewById(R.id.check).performClick();
        print.findViewById(R.id.right_title_text_view).performClick();
        AppHost.waitFor(() -> host.server.table("print_tasks").size() == 1);
        // One print task is stored; its single SubmitPrintTask call carries every SKU of the
        // checked products.
        assertEquals(6, calls(host, "SubmitPrintTask").get(0).json(0).getJSONArray("skus").size()); // 4 SKUs of A001, 2 of B002
        AppHost.waitForReplies(); // the print list's load-more, sent as its rows bind
        list.findViewById(R.id.iv_menu).performClick();
        popup("设置供应商");
        HandleGoodsActivity supplierSet = host.next();
        RecyclerView rows = supplierSet.findViewById(R.id.rv_product_list);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() >= 3);
        row(rows, 1).findViewById(R.id.check).performClick(); // B002
        supplierSet.findViewById(R.id.btn_commit).performClick();
        // A commit before a supplier is chosen is refused with a toast.
        assertEquals("请点击右上角选择供应商", ShadowToast.getTextOfLatestToast());
        // The top-right button opens the supplier picker; its pick is handed back before the
        // commit.
        supplierSet.findViewById(R.id.right_title_text_view).performClick();
        Activity supplier = host.next();
        RecyclerView suppliers = supplier.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> suppliers.getAdapter().getItemCount() > 1);
        row(suppliers, 1).findViewById(R.id.tv_value).performClick(); // 广州面料厂
        back(supplierSet, supplier);
        supplierSet.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(supplierSet::isFinishing);
        assertEquals("广州面料厂", host.server.find("items", "i_id", "B002").getString("supplier_name"));
    }

    // Rules: the 红色标/绿色标 marks, and the price and supplier shown as the goods settings say (saved as show_supplier).
    @Test
    public void listFollowsLabelsAndSettings() throws Exception {
        host = new AppHost();
        // Set before login so the goods settings that the app loads already hide the supplier.
        host.server.settings().getJSONObject("item_rule").put("show_supplier", false);
        ErpProductListActivity list = more(host, "商品管理");
        RecyclerView rv = list.findViewById(R.id.rv_product_list);
        // Both the rows and the LoadItemRule call are waited for, since rows bound before the rule
        // arrives could still show the supplier.
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 3 && !calls(host, "LoadItemRule").isEmpty());
        // Rows are laid out again on each check, so the wait ends once a rebind has applied the
        // rule.
        AppHost.waitFor(() -> row(rv, 0).findViewById(R.id.ll_supplier_name).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_price).getVisibility());
        // The first product carries only the red mark, and the third one shows the green mark.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.iv_red).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_green).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.iv_green).getVisibility());
    }

    // Rules: pictures for two colours at once, dragged to the other colour; a colour added; a missing price stops the
    // save; a refused upload; delete.
    @Test
    public void editProduct() throws Exception {
        host = new AppHost();
        ErpProductListActivity list = more(host, "商品管理");
        RecyclerView rv = list.findViewById(R.id.rv_product_list);
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 3);
        row(rv, 0).performClick();
        GoodsActivity goods = host.next();
        AppHost.waitFor(() -> !skuRows(goods).isEmpty()); // the product's SKU rows are shown
        RecyclerView pics = goods.findViewById(R.id.recyclerView_pics);
        // The picture of the first colour tile opens the picker; two files are returned for it at
        // once.
        row(pics, 0).findViewById(R.id.img_color).performClick();
        File red = new File(goods.getCacheDir(), "red.png");
        File white = new File(goods.getCacheDir(), "white.png");
        Files.write(red.toPath(), new byte[]{1, 2});
        Files.write(white.toPath(), new byte[]{3, 4});
        Intent both = new Intent();
        // ClipData carries the several items a multi-select pick returns; the intent has no single
        // data URI.
        both.setClipData(new ClipData("pics", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(red))));
        both.getClipData().addItem(new ClipData.Item(Uri.fromFile(white)));
        Shadows.shadowOf(goods).receiveResult(Shadows.shadowOf(goods).getNextStartedActivityForResult().intent, Activity.RESULT_OK, both);
        // Both files are uploaded, and the SKU at index 3 already holds a full picture address.
        AppHost.waitFor(() -> calls(host, "upload").size() == 2 && goods.skuModels.get(3).pic.startsWith("https://"));
        // The picture addresses are rebuilt from the upload keys in the order the calls arrived.
        String redPic = "https://static.cdn.example/" + calls(host, "upload").get(0).form.get("key");
        String whitePic = "https://static.cdn.example/" + calls(host, "upload").get(1).form.get("key");
        // A long press drags the red picture onto the white tile: the colours keep their places, the pictures swap.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(pics.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder from = pics.findViewHolderForAdapterPosition(0);
        // Select, move from position 0 onto position 1, then release: the calls the helper makes
        // during a drag, in the same order.
        drag.onSelectedChanged(from, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(pics, from, pics.findViewHolderForAdapterPosition(1));
        drag.clearView(pics, from);
        goods.findViewById(R.id.btn_add_color).performClick(); // a third colour: its new SKUs take codes not in use yet
        GoodsColorSetActivity colors = host.next();
        GridView grid = colors.findViewById(R.id.tfl_color);
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 4);
        // The blue box is found by its label, so the test does not depend on the grid's order.
        for (int i = 0; i < 4; i++) {
            CompoundButton box = grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_item);
            if (box.getText().toString().equals("蓝色")) {
                check(box);
            }
        }
        colors.findViewById(R.id.top_back_btn).performClick();
        back(goods, colors);
        EditText price = goods.findViewById(R.id.ed_sale_price_all);
        price.setText("");
        goods.findViewById(R.id.btn_commit).performClick();
        // An empty price stops the save with a dialog naming the first SKU without a price, as
        // colour and size.
        assertEquals("请输入售价：红色;M", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        price.setText("66");
        goods.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(goods::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After the swap, SKUs 01 and 02 carry the white picture and 03 and 04 the red one, all
        // priced at 66.00.
        for (String[] sku : new String[][]{{"A001-01", whitePic}, {"A001-02", whitePic}, {"A001-03", redPic}, {"A001-04", redPic}}) {
            assertEquals(sku[1], host.server.find("skus", "sku_id", sku[0]).getString("pic"));
            assertEquals("66.00", host.server.find("skus", "sku_id", sku[0]).getString("sale_price"));
        }
        // The four SKUs A001 had before, plus two new codes for the added colour, in order.
        assertEquals("[A001-01, A001-02, A001-03, A001-04, A001-05, A001-06]", host.server.rows("skus", k -> k.getString("i_id").equals("A001")).stream()
                .map(k -> k.getString("sku_id")).collect(Collectors.toList()).toString());
        back(list, goods);
        // An upload token past its deadline: the picture is refused, and the product is saved without it.
        host.server.on("GetQiNiuToken", c -> "erp-stand-in:sign:" + Base64.getUrlEncoder().encodeToString("{\"scope\":\"erp-pics\",\"deadline\":1}".getBytes()));
        row(rv, 1).performClick();
        GoodsActivity expired = host.next();
        AppHost.waitFor(() -> !skuRows(expired).isEmpty());
        expired.findViewById(R.id.img_goods).performClick();
        pick(expired, "b.png");
        expired.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(expired::isFinishing);
        // The third upload was tried and refused, yet the save went on and left B002 without a
        // picture.
        assertEquals(3, calls(host, "upload").size());
        assertEquals("", host.server.find("items", "i_id", "B002").getString("pic"));
        back(list, expired);
        row(rv, 1).performClick();
        GoodsActivity b002 = host.next();
        // The top-right button asks to delete; the confirm removes B002 from the server and the
        // list shrinks to two.
        b002.findViewById(R.id.right_title_text_view).performClick();
        dialog(null, "确定");
        AppHost.waitFor(b002::isFinishing);
        assertEquals(null, host.server.find("items", "i_id", "B002"));
        back(list, b002);
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
    }

    // A colour taken off in the colour grid leaves the picture grid too, and a picture can still be dragged after it.
    @Test
    public void removeColour() throws Exception {
        host = new AppHost();
        ErpProductListActivity list = more(host, "商品管理");
        RecyclerView rv = list.findViewById(R.id.rv_product_list);
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 3);
        row(rv, 0).performClick();
        GoodsActivity goods = host.next();
        AppHost.waitFor(() -> !skuRows(goods).isEmpty());
        GridView colors = goods.findViewById(R.id.gv_color);
        // Removing a colour must also take its tile out of the picture list.
        colors.getAdapter().getView(1, null, colors).findViewById(R.id.iv_delete).performClick(); // 白色
        RecyclerView pics = goods.findViewById(R.id.recyclerView_pics);
        RecyclerView.ViewHolder red = pics.getChildViewHolder(row(pics, 0));
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(pics.getItemDecorationAt(0), "mCallback");
        // A drag started and released with no move must still work on the shorter list.
        drag.onSelectedChanged(red, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.clearView(pics, red);
        assertEquals(1, pics.getAdapter().getItemCount());
        assertEquals("红色", ((TextView) row(pics, 0).findViewById(R.id.tv_color)).getText().toString());
    }

    /** The SKU rows the product screen shows. */
    static List<?> skuRows(GoodsActivity goods) {
        // The SKU list of the product screen uses the id listview, though it is a RecyclerView
        // with a BaseQuickAdapter.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) goods.findViewById(R.id.listview)).getAdapter()).getData();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException when that class lacks the field.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
