/*
 * Handles alarm broadcasts that restart the log upload service. When logging is enabled and the
 * intent has an action, it starts LogService unless a service of that class name is already
 * running. The start intent carries a device UUID derived from the stored user id and the device
 * info as JSON; if the device info is null the service is not started. Any exception is logged so
 * it does not escape onReceive.
 */
package com.tortarel.JustErp.lib.logic.recive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.PollingUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class LogAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (!LogConfig.enable) {
                return;
            }
            if (StringUtil.isEmpty(action)) {
                return;
            }
            // The running check matches by this string, so it has to stay equal to LogService's
            // fully qualified class name.
            String runningActivity = "com.tortarel.JustErp.lib.logic.service.LogService";
            if (PollingUtils.isServiceRunning(context, runningActivity)) {
                Log.d("LogAlarmReceiver", "onReceive: 服务已经在运行，不重复启动，设置下一个唤醒周期");
            } else {
                Intent i = new Intent(context, LogService.class);
                Map<String, String> paramList = new HashMap<String, String>();
                JustSP justSP = new JustSP(context);
                String uuid = Tools.getUUIDNew(context, justSP.getUserID());
                // An empty uuid is only logged; the intent is still built and sent with it.
                if (StringUtil.isEmpty(uuid)) {
                    Log.e("PollingUtils", "PollingUtils: uuid异常");
                }
                i.putExtra("loguuid", uuid);
                //获取deviceInfo
                BaseModel b = AsyncLogUtil.getDeviceInfo(context);
                if (b != null) {
                    i.putExtra("deviceInfo", JSON.toJSONString(b));
                    context.startService(i);
                }
            }
        } catch (Exception e) {
            Log.e("LogAlarmReceiver", "onReceive: ", e);
        }
    }
}
