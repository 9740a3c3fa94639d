package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tortarel.JustErp.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import erpserver.ErpServer;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

/** The rules every server call of the start and main screen rests on: the repeat-submit throttle and the reply handling. */
@RunWith(RobolectricTestRunner.class)
public class JustRequestUtilTest {
    private static final String USER = "/app/storefront/user/user.aspx";
    private AppHost host;
    private final List<String> replies = new ArrayList<>();

    @After
    public void stop() {
        if (host != null) host.stop();
    }

    private RequestCallBack<String> callback() {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String msg) {
                replies.add("ok:" + response + "|" + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                replies.add("fail:" + msg);
            }
        };
    }

    private int sent(String method) {
        int n = 0;
        for (ErpServer.Call c : new ArrayList<>(host.server.received)) {
            if (method.equals(c.method)) n++;
        }
        return n;
    }

    private void post(Activity a, String page, String method) {
        JustRequestUtil.post(a, page, method, new ArrayList<Object>(), false, callback());
    }

    // A repeat within 200 ms of a send still waiting for its reply is dropped; after the reply, or after 200 ms, it
    // is sent; an important call is held for 10 s with a toast; an unchecked call is never held but holds checked ones.
    @Test
    public void repeatSubmitThrottle() throws Exception {
        host = new AppHost();
        Activity a = host.launch();
        post(a, USER, "LoadItemRule");
        post(a, USER, "LoadItemRule");
        AppHost.waitFor(() -> replies.size() == 1);
        post(a, USER, "LoadItemRule");
        Thread.sleep(300);
        post(a, USER, "LoadItemRule");
        AppHost.waitFor(() -> replies.size() == 3);
        assertEquals(3, sent("LoadItemRule"));

        post(a, "/app/wms/InCount/InCount.aspx", "InCount");
        Thread.sleep(300);
        post(a, "/app/wms/InCount/InCount.aspx", "InCount");
        AppHost.waitFor(() -> ShadowToast.showedToast("请勿重复提交!") && replies.size() == 4);
        assertEquals(1, sent("InCount"));

        JustRequestUtil.post(a, USER, "LoadPriceRule", new ArrayList<Object>(), null, false, callback(), false);
        JustRequestUtil.post(a, USER, "LoadPriceRule", new ArrayList<Object>(), null, false, callback(), false);
        post(a, USER, "LoadPriceRule");
        AppHost.waitFor(() -> replies.size() == 6);
        assertEquals(2, sent("LoadPriceRule"));
    }

    private String reply(String body, int status, boolean allowEmpty) {
        replies.clear();
        Response r = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(status).message("")
                .body(ResponseBody.create(MediaType.parse("text/plain"), body)).build();
        new ResponseHandle(new Handler(Looper.getMainLooper()), callback(), allowEmpty).handleResponse(r);
        AppHost.waitFor(() -> replies.size() == 1);
        return replies.get(0);
    }

    // Reply handling: "0|" prefix cut, GotoLogin, empty ReturnValue (allowed only with #isAllowReturnValue=true),
    // the error message order ExceptionMessage > Message > fixed text, refusals and server errors; a GET's query.
    @Test
    public void replyHandling() throws Exception {
        assertEquals("ok:v|m", reply("0|{\"IsSuccess\":true,\"ReturnValue\":\"v\",\"Message\":\"m\"}", 200, false));
        assertEquals("fail:用户登录信息已失效，请重新登录", reply("{\"IsSuccess\":true,\"ReturnValue\":\"v\",\"GotoLogin\":true}", 200, false));
        assertEquals("fail:e", reply("{\"IsSuccess\":false,\"ExceptionMessage\":\"e\",\"Message\":\"m\"}", 200, false));
        assertEquals("fail:m", reply("{\"IsSuccess\":false,\"Message\":\"m\"}", 200, false));
        assertEquals("fail:服务器请求失败", reply("{\"IsSuccess\":false}", 200, false));
        assertEquals("fail:您没有访问该页面的权限", reply("您没有访问该页面的权限", 200, false));
        assertEquals("fail:请求失败，接口服务出现异常", reply("{\"IsSuccess\":true,\"ReturnValue\":\"v\"}", 500, false));

        host = new AppHost();
        Activity a = host.launch();
        replies.clear();
        List<Object> type = Arrays.asList((Object) "none"); // the stored revise type again: answered with no ReturnValue
        JustRequestUtil.post(a, USER, "SetReviseType", type, callback());
        AppHost.waitFor(() -> replies.size() == 1);
        JustRequestUtil.post(a, USER + "#isAllowReturnValue=true", "SetReviseType", type, callback());
        AppHost.waitFor(() -> replies.size() == 2);
        assertEquals("[fail:ReturnValue为空，数据非法, ok:|]", replies.toString());

        HashMap<String, Object> query = new HashMap<>(); // a GET takes the caller's params as query data
        query.put("drp_id", "30002");
        JustRequestUtil.get(a, "/app/scm/sc/mobile/index.html", query, false, callback());
        AppHost.waitFor(() -> replies.size() == 3);
        assertEquals(1, host.server.received.stream().filter(c -> "30002".equals(c.query.get("drp_id"))).count());
    }
}
