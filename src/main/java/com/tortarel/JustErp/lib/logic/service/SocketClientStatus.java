/*
 * Queries one network printer's status over a TCP socket set up through the public IP and Port
 * fields, with the same connect and disconnect handling as SocketClient. sendData writes the ~HS
 * string, polls for a reply that splits into exactly three lines, and broadcasts the parsed
 * PrintResult as PRINT_STATUS_RESULT. checkReturnCode here adds status 100 when the fifth field of
 * the first line is positive.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketClientStatus {
	private Socket socket;
	/**
	 * 打印机IP
	 */
	public String IP = "";
	/**
	 * 打印端口
	 */
	public int Port = 0;
	/**
	 * 打印页数
	 */
	public int printPages = 1;
	/**
	 * 打印机实际剩余打印数
	 */
	private int hasNoPrint = 0;

	public boolean isConnected() {
		if (socket == null || !socket.isConnected() || socket.isClosed()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reuses the socket object and waits at most 1000 ms; on any failure it sets socket to null
	 * and returns null.
	 */
	public Socket Connet() {
		try {
			if (socket == null)
				socket = new Socket();
			SocketAddress socAddress = new InetSocketAddress(IP, Port);
			socket.connect(socAddress, 1000);
		} catch (Exception e) {
			socket = null;
			e.printStackTrace();
		}
		return socket;
	}

	/**
	 * Returns true when no socket existed, and false only if close throws.
	 */
	public boolean disconnet() {
		boolean result = false;
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			result = true;
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public void SendMsg(PrintResult pr, Context mContext) {
		Intent it = new Intent("PRINT_STATUS_RESULT");
		it.putExtra("result", pr.getMessage());
		it.putExtra("status", pr.getStatus());
		mContext.sendBroadcast(it);
	}

	public void sendData(Context mContext) {
		try {
			if (socket != null) {
				String cmd = "~HS";
				OutputStream os = socket.getOutputStream();
				os.write(cmd.getBytes("GBK"));
				int index = 0;
				String reAll = "";
				// Polls every 200 ms while index runs from 0 to 10, which is twelve sleeps or
				// about 2.4 s, before giving up. An interrupted sleep does not advance index.
				while (true) {
					// 读数据
					InputStream inputs = socket.getInputStream();
					int size = inputs.available();
					byte[] buffer = new byte[size];
					inputs.read(buffer, 0, size);
					String reVal = new String(buffer, 0, size);
					System.out.println("=====data:" + reVal);
					reAll += reVal;
					String[] reLine = reAll.split("\n");
					// 有返回数
					if (reLine.length == 3) {
						// reAll keeps every piece received so far, so a reply split across reads
						// is still parsed whole once it has three lines.
						PrintResult pr = checkReturnCode(reAll);
						SendMsg(pr, mContext);
						try {
							// After a parsed reply the method pauses 2 s and returns, so the flush
							// and the timeout error below are skipped.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return;
					}
					// 如果返回数不等于3，查询逻辑
					try {
						Thread.sleep(200);
						if (index <= 10) {
							index++;
							continue;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
					break;
				}
				// Reached only on timeout, which is reported as status 4, the same as a print
				// error, rather than status 0.
				os.flush();
				PrintResult pr = new PrintResult();
				pr.setStatus(4);
				pr.setMessage("打印机：" + IP + ",打印机打印时出错，请修复好打印机继续打印");
				SendMsg(pr, mContext);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException is reported with the same status 4 message as a timeout.
			PrintResult pr = new PrintResult();
			pr.setStatus(4);
			pr.setMessage("打印机：" + IP + ",打印机打印时出错，请修复好打印机继续打印");
			SendMsg(pr, mContext);
		}
	}

	/**
	 * 获取打印状态文案
	 * 
	 * @param returnCode
	 * @return
	 */
	private PrintResult checkReturnCode(String returnCode) {
		String[] reLine = returnCode.split("\n");
		PrintResult pr = new PrintResult();
		if (reLine.length < 2) // 说明返回的数据不是正常返回
		{
			pr.setStatus(0);
			pr.setMessage("打印失败2，请检查一下网络打印机是否配置正确！");
		} else {
			String[] line1 = reLine[0].split(",");
			String[] line2 = reLine[1].split(",");
			String[] line3 = reLine[2].split(",");
			// 第3个字段为1表示打印停止
			if (line1[2].equals("1")) {
				StringBuffer buf = new StringBuffer();
				buf.append("打印机：" + IP + ",打印停止，");
				if (line1[1].equals("1")) {
					buf.append("打印机缺少打印纸张，请撕掉后一张错误打印单后添加打印纸后继继续打印！");
					pr.setStatus(2);
				} else {
					buf.append("请检查打印机是否确认打印就绪！");
					pr.setStatus(3);
				}
				pr.setMessage(buf.toString());
			} else {
				// 第5个表示剩余打印的数量
				hasNoPrint = StringUtil.toInt(line1[4]);
				System.out.println("--------hasNoPrint:" + hasNoPrint);
				// 实际打印中错误
				if (line2[3].equals("1")) {
					pr.setStatus(4);
					pr.setMessage("打印机：" + IP + ",打印机打印时出错，请修复好打印机继续打印");
				}
				// 缓存区已满
				else if (line1[5].equals("1")) {
					pr.setStatus(5);
					StringBuffer buf = new StringBuffer();
					buf.append("打印机：" + IP + ",打印机打印缓存区已满，请先清理一下缓存后再打印");
					pr.setMessage(buf.toString());
				} else if(hasNoPrint > 0){
					pr.setStatus(100);
					StringBuffer buf = new StringBuffer();
					buf.append("打印机：" + IP + ",打印机已打印(" + hasNoPrint + ")");
					pr.setMessage(buf.toString());
				}else{
					pr.setStatus(1);
					pr.setMessage("打印机"+ IP +"状态就绪，打印开始！");
				}
			}
		}
		return pr;
	}
}
