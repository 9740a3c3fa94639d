/*
 * Exercises the message list in a Robolectric run against the host's server data, whose messages
 * are first stamped with the current time and cut to two. One test pulls to refresh, opens a
 * message and marks all read, watching the unread counter. The other starts the polling service
 * from the intent the app queued and fires its alarm. It then restores the held-back message and
 * sends a push broadcast, checking that the list grows each time.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.service.MessageLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

    /** The messages of the stand-in, sent today (older ones the app prunes), the last one kept back to arrive later. */
    private static JSONObject today(AppHost host) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Gives every message the same second plus a suffix: a gid of 3 yields now + ".003", so
        // the times differ and sort by gid while gids stay single digits.
        host.server.table("messages").forEach(m -> ((JSONObject) m).put("time", now + ".00" + ((JSONObject) m).get("gid")));
        // Index 2 is the third message; it is taken out so only two load at first, and returned so
        // a test can add it back.
        return (JSONObject) host.server.table("messages").remove(2);
    }

    private static String unread(MsgActivity msg) {
        return ((TextView) msg.findViewById(R.id.tv_unread)).getText().toString();
    }

    // 消息: a pull fetches the new messages, a tap opens one's text, 全部已读 marks them all read.
    @Test
    public void messageCentre() throws Exception {
        AppHost host = new AppHost();
        today(host);
        Taps.more(host.login("13800000001", "123456"), "消息");
        MsgActivity msg = host.next();
        ((BGARefreshLayout) msg.findViewById(R.id.mini_refresh)).beginRefreshing();
        ListView list = (ListView) msg.findViewById(R.id.msg_list_view);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("未读2条", unread(msg));
        Taps.layout(list);
        // Taps.layout must come first, or getChildAt(1) has no view to click; position and id 1
        // open the second row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MessageTextActivity text = host.next();
        assertEquals("张记服饰下了新订单1001", ((TextView) text.findViewById(R.id.message_info_text)).getText().toString());
        // The counter is updated asynchronously once the opened message is marked read, so this
        // polls for it.
        AppHost.waitFor(() -> "未读1条".equals(unread(msg)));
        AppHost.click(msg, R.id.right_title_text_view);
        Taps.inDialog("确定").performClick();
        AppHost.waitFor(() -> "未读0条".equals(unread(msg)));
        host.stop();
    }

    // The polling service the main screen starts, woken again by its alarm, and a push, each bring a new message to the open list.
    @Test
    public void pollingAndPushRefreshTheList() throws Exception {
        AppHost host = new AppHost();
        JSONObject later = today(host);
        // The clerk: the local message table outlives a test, and keeps messages per user.
        Taps.more(host.login("13800000002", "654321"), "消息");
        // getNextStartedService removes the queued start intent; it is kept to build the service
        // below.
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals(MessageLoadService.class.getName(), start.getComponent().getClassName());
        MsgActivity msg = host.next();
        ListView list = (ListView) msg.findViewById(R.id.msg_list_view);

        // Robolectric runs no service by itself: the service is built from the captured intent,
        // created, then given onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MessageLoadService.class, start).create().startCommand(0, 1);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(nm.getNotificationChannel(MessageLoadService.NOTIFICATION_CHANNEL_ID_SERVICE));
        // Sends the pending intent of the next scheduled alarm at once, as if the alarm went off;
        // the service start it causes is checked next.
        shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // peekNextStartedService leaves the intent queued, so the next line can still take it.
        AppHost.waitFor(() -> shadowOf(host.app).peekNextStartedService() != null);
        assertEquals(MessageLoadService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());

        host.server.table("messages").add(later);
        // A push feedback broadcast of type showed, carrying a title and the restored message's
        // body as content.
        host.app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, "showed")
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "系统通知").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, later.getString("body")));
        AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("系统通知", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        host.stop();
    }
}
