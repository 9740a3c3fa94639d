package com.tortarel.JustErp.app.webinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.WebUtils;

import net.wequick.small.Small;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import devices.TcpPrinter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Web jobs (the app's web screens on pages of the stand-in ERP server, and their JS bridge), and the network print queue
 * that a page's print command feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's WebView (for the X5 screen, the system WebView that the served X5 jar runs on without its core). */
    static WebView webView(Activity screen) {
        View v = ((ViewGroup) screen.findViewById(R.id.web_view_layout)).getChildAt(0);
        return (WebView) (v instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) v).getView() : v);
    }

    /** The page {@link #load} fetched last. */
    static String html;

    /**
     * Robolectric's WebView has no browser engine: this does the engine's part for the page the screen loaded, GETting
     * it from the stand-in server, keeping its cookies in the CookieManager and reporting its load and title to the screen's clients.
     */
    public static ShadowWebView load(Activity screen) throws Exception {
        WebView wv = webView(screen);
        ShadowWebView sw = Shadows.shadowOf(wv);
        String url = sw.getLastLoadedUrl();
        URLConnection page = new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        page.getHeaderFields().forEach((name, values) -> {
            if ("Set-Cookie".equalsIgnoreCase(name)) {
                values.forEach(v -> CookieManager.getInstance().setCookie(url, v));
            }
        });
        sw.getWebViewClient().onPageStarted(wv, url, null);
        sw.getWebViewClient().onPageFinished(wv, url);
        sw.getWebChromeClient().onReceivedTitle(wv, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        idle();
        return sw;
    }

    /** A tap on the last page's link to this page: the engine hands the link's address, made full, to the screen's client. */
    public static void follow(Activity screen, String page) {
        String href = html.replaceAll("(?s).*href=\"(/[^\"]*" + page + ")\".*", "$1");
        Shadows.shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), MapiConfig.URL_ROOT + href);
    }

    // An ERP page by the route "webinfo?url=", its menu, scan, title and links through the JS bridge.
    @Test
    public void erpPageWithBridge() throws Exception {
        host = new AppHost();
        Activity main = host.login("13800000001", "123456");
        // as SupplierSaveActivity.getUd builds it
        String url = MapiConfig.URL_ROOT + "/mobile/h5/plus/supplier2.aspx?ud=MTAwMDE6NDAwMDE";
        Small.openUri("webinfo?url=" + URLEncoder.encode(url) + "&title=" + "绑定供应商", main);
        MainActivity web = host.next();
        assertEquals(url, Shadows.shadowOf(webView(web)).getLastLoadedUrl());
        ShadowWebView sw = load(web);
        TextView title = web.findViewById(R.id.title);
        assertEquals("绑定供应商", title.getText().toString());

        WebInterface js = (WebInterface) sw.getJavascriptInterface("android");
        js._do("menu", "m", "扫描,新增", null, null);
        idle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.webMenu).getVisibility());
        web.findViewById(R.id.webMenu).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
        idle();
        assertEquals("javascript:app.callback('menu', {err_code:0,err_message:\"\",index:\"1\",title:\"新增\"});", sw.getLastLoadedUrl());

        js._do("scan", "s", null, null, null);
        AppHost.scan(web, "SO1001");
        AppHost.waitFor(() -> "javascript:app.callback('s', {err_code:0,err_message:\"\",value:\"SO1001\"});".equals(sw.getLastLoadedUrl()));

        js._do("title", "t", "供应商绑定", null, null);
        idle();
        assertEquals("供应商绑定", title.getText().toString());

        // values the page keeps with set (a plain string, an object), read back with get
        js.mapAdd("shop", "张记", "false");
        js.mapAdd("sku", "{\"id\":1}", "false");
        js._do("get", "g", "shop", null, null);
        idle();
        assertEquals("javascript:app.callback('g', \"张记\");", sw.getLastLoadedUrl());
        js._do("get", "g", "sku", null, null);
        idle();
        assertEquals("javascript:app.callback('g', {\"id\":1});", sw.getLastLoadedUrl());
        assertFalse(WebUtils.urlIsSafe("file:///sdcard/Download/a.html")); // a local file is no page of the site

        sw.getWebViewClient().shouldOverrideUrlLoading(webView(web), "tel:13800000001");
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否现在拨打电话(13800000001)", Shadows.shadowOf(call).getMessage().toString());
    }

    // A report page from the More menu (交易流水), and its jht://pay link to the payment's detail screen.
    @Test
    public void reportPageOpensPayment() throws Exception {
        host = new AppHost();
        JstWebViewActivity web = GoodsJobsTest.more(host, "交易流水");
        ShadowWebView sw = load(web);
        assertEquals("交易记录", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // the page's link: app.open('jht://pay', ..., the payment row it lists)
        WebInterface js = (WebInterface) sw.getJavascriptInterface("android");
        js.openDataGet("jht://pay", "open", host.server.find("pays", "pay_id", 2).toJSONString(), "");
        idle();
        Activity pay = host.next();
        assertEquals("支付单号：2", ((TextView) pay.findViewById(com.tortarel.JustErp.app.stallssync.R.id.tv_no)).getText().toString());
        assertEquals("支付方式：微信支付", ((TextView) pay.findViewById(com.tortarel.JustErp.app.stallssync.R.id.tv_payment)).getText().toString());
    }

    // The X5 web screen (nothing opens it: started with the extras it reads) on a page of the stand-in, its tel:
    // links, and a cancelled video capture for the page's file input.
    @Test
    public void x5PageAndVideoChooser() throws Exception {
        host = new AppHost();
        host.login("13800000001", "123456");
        Intent intent = new Intent(host.app, com.tortarel.JustErp.app.webinfo.x5.MainActivity.class);
        intent.putExtra("url", MapiConfig.URL_ROOT + "/app/scm/sc/mobile/index.html");
        Activity web = Robolectric.buildActivity(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class, intent).setup().get();
        ShadowWebView sw = load(web);
        assertEquals("供应链", ((TextView) web.findViewById(R.id.title)).getText().toString());
        sw.getWebViewClient().shouldOverrideUrlLoading(webView(web), "tel:13800000002");
        assertEquals("是否现在拨打电话(13800000002)", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        Uri[][] chosen = new Uri[1][];
        sw.getWebChromeClient().onShowFileChooser(webView(web), uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent capture = Shadows.shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Shadows.shadowOf(web).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen[0].length);
    }

    /** Runs the print jobs the app handed to its network print service, one intent each, as Android would. */
    static void runPrintService() {
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(ServicesPrint.class, i).create().handleIntent().destroy();
        }
    }

    static List<String> printResults() {
        List<String> out = new ArrayList<>();
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (i.getAction().equals("PRINT_RESULT")) {
                out.add(i.getIntExtra("status", -1) + " " + i.getStringExtra("result"));
            }
        }
        return out;
    }

    // A page's print command goes through the TCP print queue to the network printer, which reports its status to the main screen.
    @Test
    public void pagePrintsOnNetworkPrinter() throws Exception {
        host = new AppHost();
        TcpPrinter printer = new TcpPrinter();
        Activity main = host.login("13800000001", "123456");
        Small.openUri("webinfo?url=" + URLEncoder.encode(MapiConfig.URL_ROOT + "/app/scm/sc/mobile/index.html"), main);
        MainActivity web = host.next();
        ShadowWebView sw = load(web);
        WebInterface js = (WebInterface) sw.getJavascriptInterface("android");
        // a print command without the printer's port is refused
        js._do("print", "p", "127.0.0.1", "^XA^FDSO1001^FS^XZ", "");
        assertEquals("调用'print'失败：无效的参数！", ShadowToast.getTextOfLatestToast());
        js._do("print", "printed", "127.0.0.1:" + printer.port(), "^XA^FDSO1001 张记服饰^FS^XZ", "");
        idle();
        assertEquals("javascript:app.callback('printed', {err_code:0,err_message:\"发送成功！\"});", sw.getLastLoadedUrl());
        runPrintService();
        AppHost.waitFor(() -> ShadowToast.showedToast("打印成功")); // shown by the main screen's receiver
        assertEquals("^XA^FDSO1001 张记服饰^FS^XZ", printer.printed());
        assertEquals(Arrays.asList("100 正在打印中，已打印(1/1)", "1 打印成功"), printResults());
        printer.stop();
    }

    // The printer's paper-out status ends the job with its message; a printer that does not answer is reported.
    @Test
    public void printerStatusAndNoPrinter() throws Exception {
        host = new AppHost();
        TcpPrinter printer = new TcpPrinter();
        printer.paperOut = true;
        TaskPrint tp = new TaskPrint(); // as WebInterface's print command builds it
        tp.ip = "127.0.0.1";
        tp.port = printer.port();
        tp.printCode = "^XA^FDSO1002^FS^XZ";
        ServicesPrint.startPrint(host.app, tp);
        runPrintService();
        printer.stop();
        ServicesPrint.startPrint(host.app, tp);
        runPrintService();
        assertEquals(Arrays.asList("2 打印机：127.0.0.1,打印停止，打印机缺少打印纸张，请撕掉后一张错误打印单后添加打印纸后继继续打印！",
                "0 无法连接到打印机(127.0.0.1:" + tp.port + ")"), printResults());
    }
}
