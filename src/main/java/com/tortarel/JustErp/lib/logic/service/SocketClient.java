/*
 * Talks to one network printer over a single TCP socket whose target is set through the public IP
 * and Port fields before Connet. Print data is GBK-encoded and written raw. sendData then polls
 * the input stream for a reply that splits into exactly three lines, maps its comma-separated
 * fields to a PrintResult status through checkReturnCode, and broadcasts each result as
 * PRINT_RESULT through the given Context. A failed connect is only logged, so callers check
 * isConnected after Connet.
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
import java.util.List;

public class SocketClient {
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
	 * The existing socket object is reused if present, and the connect waits at most 1000 ms. Any
	 * failure sets socket to null and returns null instead of throwing.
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
	 * Returns true also when there was no socket, and false only if close throws, in which case
	 * socket keeps its reference.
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
		Intent it = new Intent("PRINT_RESULT");
		it.putExtra("result", pr.getMessage());
		it.putExtra("status", pr.getStatus());
		mContext.sendBroadcast(it);
	}

	/**
	 * Concatenates the strings with no separator and writes them in one GBK-encoded write. No
	 * reply is read and nothing is broadcast; an IOException is only logged, and a null socket
	 * means nothing happens.
	 */
	public void sendDataList(List<String> dataList, Context mContext) {
		try {
			if (socket != null) {
				// 写数据
				OutputStream os = socket.getOutputStream();
				StringBuffer allData = new StringBuffer();
				for (String data : dataList) {
					allData.append(data);
				}
				os.write(allData.toString().getBytes("GBK"));
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads whatever bytes are available up to five times with no pause between reads, each read
	 * replacing the previous text rather than adding to it; a three-line reply is parsed and
	 * broadcast.
	 */
	private void checkLastStatsu(Context mContext) throws IOException{
		String reVal;
		//查询打印状态 
		OutputStream os = socket.getOutputStream();
		os.write("~HS".getBytes("GBK"));
		for (int i = 0; i < 5; i++) {
			InputStream inputs = socket.getInputStream();
			int size = inputs.available();
			byte[] buffer = new byte[size];
			inputs.read(buffer, 0, size);
			reVal = new String(buffer, 0, size);
			String[] reLine = reVal.split("\n");
			System.out.println("=====data:" + reVal);
			if (reLine.length == 3) {
				PrintResult pr = checkReturnCode(reVal);
				//更新主界面message
				SendMsg(pr, mContext);
				break;
			}
		}
	}

	/**
	 * Same write as sendDataList, followed by a status 1 in-progress broadcast once the bytes are
	 * flushed.
	 */
	public void sendDataListForContinuous(List<String> dataList, Context mContext) {
		try {
			if (socket != null) {
				// 写数据
				OutputStream os = socket.getOutputStream();
				StringBuffer allData = new StringBuffer();
				for (String data : dataList) {
					allData.append(data);
				}
				os.write(allData.toString().getBytes("GBK"));
				os.flush();
				PrintResult pr = new PrintResult();
				pr.setMessage("打印中。。。");
				pr.setStatus(1);
				SendMsg(pr, mContext);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendData(String data, Context mContext) {
		try {
			if (socket != null) {
				// 写数据
				OutputStream os = socket.getOutputStream();
				int total = printPages;
				// Each copy waits for a three-line status reply. Polling sleeps 200 ms while index
				// runs 0 to 21, about 22 sleeps or 4.4 s, then ends the job with a failure
				// result.
				for (int i = 1; i <= total; i++) {
					os.write(data.getBytes("GBK"));
					int index = 0;
					String reVal = "";
					while (true) {
						// 读数据
						InputStream inputs = socket.getInputStream();
						int size = inputs.available();
						byte[] buffer = new byte[size];
						inputs.read(buffer, 0, size);
						// Replies may arrive in pieces, so text accumulates across polls. When
						// available() is 0, read with length 0 returns 0 and nothing is added.
						reVal += new String(buffer, 0, size);
						System.out.println("=====data:" + reVal);
						// split drops trailing empty strings, so a reply like a\nb\nc\n counts as
						// 3 lines. A reply of more lines never matches and ends in the timeout.
						String[] reLine = reVal.split("\n");
						// 有返回数
						if (reLine.length == 3) {
							PrintResult pr = checkReturnCode(reVal);
							// Status 1 or 100 counts as a good reply. It is rebroadcast as status
							// 100 with progress, for example 2/5 after the second of five copies,
							// then the loop pauses 2 s before the next copy.
							if (pr.getStatus() == 100 || pr.getStatus() == 1) {
								pr.setStatus(100);
								pr.setMessage("正在打印中，已打印(" + i + "/" + total + ")");
								SendMsg(pr, mContext);
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								// Any other status stops the remaining copies and skips the
								// success broadcast.
								SendMsg(pr, mContext);
								return;
							}
							break;
						}

						// 如果返回数不等于3，查询逻辑
						try {
							Thread.sleep(200);
							if (index <= 20) {
								index++;
								continue;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							continue;
						}
						// An empty string yields status 0, because "".split gives one element,
						// below the two-line minimum.
						SendMsg(checkReturnCode(""), mContext);
						return;
					}
				}
				// The success broadcast follows the last copy once every copy has had a reply.
				os.flush();
				PrintResult pr = new PrintResult();
				pr.setMessage("打印成功");
				pr.setStatus(1);
				SendMsg(pr, mContext);
			}
		} catch (IOException e) {
			e.printStackTrace();
			SendMsg(checkReturnCode(""), mContext);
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
				} else {
					pr.setStatus(1);
					pr.setMessage("打印机：" + IP + ",全部打印成功！");
				}
			}
		}
		return pr;
	}
}
