/*
 * Runs a one-off printer status query on the IntentService worker thread through a shared
 * SocketClientStatus. startPrint normalises the IP, stores the caller's task as the single static
 * task and starts the service. onHandleIntent connects with up to three tries, lets the client
 * send the query and broadcast the parsed status, then closes the socket. A connection failure is
 * broadcast from here as PRINT_STATUS_RESULT with status 0.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 网络打印机查询状态服务类
 */
public class ServicesPrintStatus extends IntentService {
	public static final String ACTION_PRINT = "print_check";
	/**
	 * Only one task is held and each startPrint replaces it, so any intent still waiting is
	 * handled with the latest task's settings.
	 */
	public static TaskPrint taskPrint = new TaskPrint();
	public static SocketClientStatus cs = new SocketClientStatus();

	/**
	 * 打印启动方法
	 * 
	 * @param context
	 * @param tp
	 */
	public static void startPrint(Context context, TaskPrint tp) {
		Intent intent = new Intent(context, ServicesPrintStatus.class);
		intent.setAction(ACTION_PRINT);
		// Dots become & before splitting because String.split treats a bare dot as a regex
		// matching any character.
		String ips[] = tp.ip.replace(".", "&").split("&");
		StringBuffer suf = new StringBuffer();
		for (String value : ips) {
			int p = StringUtil.toInt(value);
			if (suf.length() > 0)
				suf.append(".");
			suf.append(p);
		}
		String ip = suf.toString();
		// The caller's own object is stored, and its ip field is overwritten with the normalised
		// form.
		taskPrint = tp;
		taskPrint.ip = ip;
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.e("onHandleIntent");
		int reCount = 0;
		if (intent != null && taskPrint != null) {
			final String action = intent.getAction();
			if (ACTION_PRINT.equals(action)) {
				String ip = taskPrint.ip;
				int port = taskPrint.port;
				String order = taskPrint.printCode;
				int pageSize = taskPrint.fillQty;
				List<String> dataList = taskPrint.dataList;
				if (!cs.IP.equals(ip) || cs.Port != port) {// 关闭TCP链接
					if (cs.isConnected())
						cs.disconnet();
					cs.IP = ip;
					cs.Port = port;
					// Unlike ServicesPrint, this updates printPages only when the ip or port
					// changes.
					cs.printPages = pageSize;
				}
				while (reCount < 3) {
					try {
						if (!cs.isConnected())
							cs.Connet();
						if (!cs.isConnected()) {
							reCount += 1;
							Thread.sleep(500);
							continue;
						} else {
							reCount = 0;
						}
						cs.sendData(getApplicationContext());
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw, true));
						DebugLog.e(sw.toString());
					}
				}
				if (reCount == 3) {
					DebugLog.e("无法连接到打印机");
					PrintResult pr = new PrintResult();
					pr.setStatus(0);
					pr.setMessage(String.format("无法连接到打印机(%s:%s)", ip, port));
					SendMsg(pr);
				}
			}
		}
		if (cs.isConnected())
			cs.disconnet();
	}

	public ServicesPrintStatus() {
		super("ServicesPrint");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.e("onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.e("onDestroy");
	}

	/**
	 * 状态发生改变时通知视图
	 * 
	 * @param pr
	 */
	public void SendMsg(PrintResult pr) {
		Intent it = new Intent("PRINT_STATUS_RESULT");
		it.putExtra("result", pr.getMessage());
		it.putExtra("status", pr.getStatus());
		sendBroadcast(it);
	}

}
