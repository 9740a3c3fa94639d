/*
 * Queues network print jobs and sends them one at a time to a printer through a shared
 * SocketClient on the IntentService worker thread. startPrint normalises the task's IP, appends a
 * copy to the static queue and starts the service. Each handled intent takes only the head task,
 * connects with up to three tries, sends it, removes it and closes the socket. When no connection
 * can be made, this class broadcasts a status 0 PRINT_RESULT; all other results come from
 * SocketClient.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网络打印 服务类
 */
public class  ServicesPrint extends IntentService {
	public static final String ACTION_PRINT = "print";
	/**
	 * startPrint adds to this list on the caller's thread and onHandleIntent removes from it on
	 * the worker thread. Tasks leave from index 0 in the order they were added, one per intent.
	 */
	public static List<TaskPrint> taskPrint = Collections.synchronizedList(new ArrayList<TaskPrint>());
	public static SocketClient cs = new SocketClient();

	/**
	 * 打印启动方法
	 * 
	 * @param context
	 * @param tp
	 */
	public static void startPrint(Context context, TaskPrint tp) {
		Intent intent = new Intent(context, ServicesPrint.class);
		intent.setAction(ACTION_PRINT);
		// Dots are swapped for & before splitting because String.split takes a regex, in which a
		// bare dot matches any character. Each part is rebuilt from its StringUtil.toInt value and
		// the parts are rejoined with single dots.
		String ips[] = tp.ip.replace(".", "&").split("&");
		StringBuffer suf = new StringBuffer();
		for (String value : ips) {
			int p = StringUtil.toInt(value);
			if (suf.length() > 0)
				suf.append(".");
			suf.append(p);
		}
		// A fresh task holds the normalised IP, so the caller's object keeps its own ip; dataList
		// is the same list reference.
		TaskPrint tp2 = new TaskPrint();
		tp2.ip = suf.toString();
		tp2.port = tp.port;
		tp2.printCode = tp.printCode;
		tp2.fillQty = tp.fillQty;
		tp2.dataList = tp.dataList;
		taskPrint.add(tp2);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.e("onHandleIntent");
		int reCount = 0;
		if (intent != null && taskPrint != null) {
			// With an empty queue the method returns here, before the final disconnect.
			if (taskPrint.size() < 1)
				return;
			final String action = intent.getAction();
			if (ACTION_PRINT.equals(action)) {
				String ip = taskPrint.get(0).ip;
				int port = taskPrint.get(0).port;
				String order = taskPrint.get(0).printCode;
				int pageSize = taskPrint.get(0).fillQty;
				List<String> dataList = taskPrint.get(0).dataList;
				// The connection is kept only when both ip and port match. printPages is set for
				// every task.
				if (!cs.IP.equals(ip) || cs.Port != port) {// 关闭TCP链接
					if (cs.isConnected())
						cs.disconnet();
					cs.IP = ip;
					cs.Port = port;
				}
				cs.printPages = pageSize;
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
						// A non-empty printCode is sent fillQty times by SocketClient.sendData,
						// which waits for a status reply after each copy. Otherwise the joined
						// dataList is written once and no reply is read.
						if(!StringUtil.isEmpty(order))
							cs.sendData(order, getApplicationContext());
						else
							cs.sendDataList(dataList,getApplicationContext());
						taskPrint.remove(0);
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw, true));
						DebugLog.e(sw.toString());
						// An interrupted pause drops the head task and returns at once, leaving
						// the socket as it is.
						taskPrint.remove(0);
						return;
					}
				}
				// Only three straight connection failures end here, each followed by a 500 ms
				// pause. The task is dropped and a status 0 message naming ip:port is broadcast.
				if (reCount == 3) {
					taskPrint.remove(0);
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

	public ServicesPrint() {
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
	 * 清除此打印任务
	 * 
	 * @param ip
	 * @param port
	 */
	public void clear(String ip, int port) {
		// Walks backwards so that removing an entry does not shift indices still to be visited;
		// every task matching both ip and port is dropped.
		for (int i = taskPrint.size() - 1; i >= 0; i -= 1) {
			if (taskPrint.get(i).ip.equals(ip) && taskPrint.get(i).port == port)
				taskPrint.remove(i);
		}
	}

	/**
	 * 状态发生改变时通知视图
	 * 
	 * @param pr
	 */
	public void SendMsg(PrintResult pr) {
		Intent it = new Intent("PRINT_RESULT");
		it.putExtra("result", pr.getMessage());
		it.putExtra("status", pr.getStatus());
		sendBroadcast(it);
	}
}
