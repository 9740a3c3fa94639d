/*
 * Foreground service that polls the message endpoint. Each start command runs one fetch on a new
 * thread if the user is logged in. It then arms a one-shot alarm that broadcasts to AlarmReceiver
 * about ten seconds later, which is how repeated polling is driven. The fetch sends the stored
 * last-message time, moves that time forward to the newest message received, saves the batch,
 * prunes rows older than a month, notifies about the batch and posts an EventBus signal. The
 * status field means the foreground notification is built only on the first start of a service
 * instance.
 */
package com.tortarel.JustErp.app.stallssync.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.MsgActivity;
import com.tortarel.JustErp.lib.logic.model.MessageResponse;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.LinNotify;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MessageLoadService extends Service {
    /**
     * Preference wrapper used by both the start path and the request callback. It is created
     * lazily because either onBind or onStartCommand may run first.
     */
    public JustSP mSp;
    private int status = 0; //服务当前状态 0:未启动 1:运行中
    //定义唯一的通道ID
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.tortarel.JustErp.app.stallssync.service";

    /**
     * Returning null gives clients no binder, so they cannot talk to the service directly. The
     * preference object is still set up here.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mSp = new JustSP(getApplication());
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LongRunningService", "+++++++++++++++++++++++++Start SEvice+++++++++++++++++++++++");
        if (mSp == null) mSp = new JustSP(getApplication());

        // The fetch runs off the main thread. The login check also happens on that thread, so a
        // logged-out user triggers no request, but the alarm below is still armed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("LongRunningService","executed at " + new Date().toString());
                if (mSp.isLogin())
                    updateMessage();
            }
        }).start();
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 20 * 500 = 10000 ms, the ten second delay. The value is in milliseconds.
        int Minutes = 20 * 500; // 10秒后再次触发
        long triggerAtTime = SystemClock.elapsedRealtime() + Minutes;
        Intent i = new Intent(this, AlarmReceiver.class);
        i.setAction("arui.alarm.action");
        // Request code 0 and an intent with the same component and action give an equal
        // PendingIntent on every start. set() therefore replaces the pending alarm instead of
        // adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so wall-clock changes do
        // not shift the delay.
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        // The first start sets status to 1 and promotes the service to foreground; later starts
        // only log.
        if (status == 1) {
            Log.i("HTTP", "服务正在运行");
        } else{
            status = 1;
            Notification noti;
            // From Android 8.0 a notification must name an existing channel, so the channel is
            // created before the builder uses its ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果SDK>=26,需要设置channel
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, "后台消息", NotificationManager.IMPORTANCE_LOW));
                noti = new Notification.Builder(this,NOTIFICATION_CHANNEL_ID_SERVICE)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("后台消息接受中")
                        .setContentText("聚货通")
                        .setWhen(System.currentTimeMillis())
                        .setTicker("消息获取中")
                        .build();
                noti.flags = Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
            }else{
                noti = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("后台消息接受中")
                        .setContentText("聚货通")
                        .setWhen(System.currentTimeMillis())
                        .setTicker("消息获取中")
                        .build();
            }
            // No-clear and ongoing flags keep the notification from being swiped away while the
            // service runs.
            noti.flags = Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
            // ID 1 identifies the foreground notification.
            startForeground(1, noti);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Incremental fetch keyed on the stored last-message time, which acts as a watermark.
     */
    private void updateMessage() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String msgLastTime = mSp.getMsgLastTime();
        final String finalMsgLastTime = msgLastTime;

        List<Object> dataList = new ArrayList<>();
        // The watermark string is the only argument of the GetMsg call.
        dataList.add(msgLastTime);
        JustRequestUtil.post(getApplicationContext(), "/mobile/service/msg/msg.aspx", "GetMsg", dataList, null, false, new RequestCallBack<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse response, String msg) {
                Log.d("updateMessage","success");
                if(response != null && response.msg != null) {
                    try {
                        // The stored watermark must match the sdf pattern. Otherwise a
                        // ParseException skips the whole block, so nothing is saved and the
                        // watermark stays where it was.
                        Date currentTime = sdf.parse(finalMsgLastTime);
                        for(Msg m : response.msg) {
                            m.setUid(mSp.getUserID());
                            Date msgTime =  StringUtil.Str2Date(m.getTime());
                            // Keeps the latest time seen. Example: watermark T with messages at
                            // T+2s and T+5s leaves currentTime at T+5s, which is written back
                            // below.
                            if(msgTime.getTime() > currentTime.getTime()) {
                                currentTime = msgTime;
                            }
                        }
                        // The watermark is written before the save, so it has already moved when a
                        // DbException is caught.
                        mSp.setMsgLastTime(sdf.format(currentTime));
                        DbHelper.getDb().save(response.msg);
                        //数据库更新完毕做通知
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MONTH, -1);
                        // Rows are compared as formatted text. The fixed-width yyyy-MM-dd
                        // HH:mm:ss.SSS pattern makes text order match time order. The prune runs
                        // after the save, so newly saved messages older than a month are removed
                        // as well.
                        DbHelper.getDb().delete(Msg.class, WhereBuilder.b("time", "<", sdf.format(calendar.getTime())));
                        if (!response.msg.isEmpty()) {
                            // Only the last element of the batch is shown: the last in response
                            // order, not necessarily the newest.
                            LinNotify.show(MessageLoadService.this, response.msg.get(response.msg.size() - 1).getTitle(), response.msg.get(response.msg.size() - 1).getBody(), MsgActivity.class);
                        }

                        // The empty Msg carries no data; it only tells EventBus subscribers to
                        // refresh.
                        EventBus.getDefault().post(new Msg());
                    } catch (DbException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("updateMessage","success");
            }
        }, false);
    }
}
