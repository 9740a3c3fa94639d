/*
 * Holds the printer list and the current printer, and turns a print code into TaskPrint jobs that
 * carry that printer's IP and port. The code comes either from the caller or from the printCode
 * field of ReAjaxObj. GetTaskPrintList splits a number of copies into jobs, each joining up to
 * joinQty copies of the code into one string.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PrintUtil {
	public Object ReAjaxObj = null;
	public PrintInfo ActivePrintInfo = null;
	/**
	 * Entries are appended without checking for duplicates, and GetPrintList returns this same
	 * list, so changes made by callers show up here.
	 */
	List<PrintInfo> PrintList = new ArrayList<PrintInfo>();

	public String GetTryPrintCode() {
		String code = null;
		if (ReAjaxObj != null) {
			try {
				// Returns null when ReAjaxObj is missing or is not a JSONObject, since the failed
				// cast is caught.
				code = ((JSONObject) ReAjaxObj).getString("printCode");
			} catch (Exception e) {
				return null;
			}
		}
		return code;
	}

	public List<PrintInfo> GetPrintList() {
		return PrintList;
	}

	public void AddPrintInfo(PrintInfo printinfo) {
		PrintList.add(printinfo);
	}

	public void AddPrintInfo(String key, JSONObject printObj) {
		PrintInfo pinfo = new PrintInfo();
		pinfo.PrintType = key;
		// Missing numeric keys become 0 through getIntValue.
		pinfo.Port = printObj.getIntValue("port");
		pinfo.Text = printObj.getString("text");
		pinfo.ServiseKey = printObj.getIntValue("id");
		pinfo.Ip = printObj.getString("ip");
		PrintList.add(pinfo);
	}

	public PrintInfo GetPrintInfo(String printType) {
		if (!StringUtil.isEmpty(printType)) {
			for (PrintInfo info : PrintList) {
				// The first entry whose type matches, ignoring case, wins; an empty type returns
				// null.
				if (info.PrintType.equalsIgnoreCase(printType)) {
					return info;
				}
			}
		}

		return null;
	}

	public TaskPrint GetTaskPrint() {
		return GetTaskPrint(ActivePrintInfo, GetTryPrintCode());
	}

	public TaskPrint GetTaskPrint(String printCode) {
		return GetTaskPrint(ActivePrintInfo, printCode);
	}

	public TaskPrint GetTaskPrint(PrintInfo printInfo, String printCode) {
		TaskPrint tp = null;
		// Returns null unless both a printer and a non-empty code are given.
		if (printInfo != null && !StringUtil.isEmpty(printCode)) {
			tp = new TaskPrint();
			tp.ip = printInfo.Ip;
			tp.printCode = printCode;
			tp.port = printInfo.Port;
		}
		return tp;
	}

	public List<TaskPrint> GetTaskPrintList(TaskPrint tPrint, int totalQty, int joinQty) {
		List<TaskPrint> tpList;
		if (tPrint != null && totalQty > 0 && joinQty > 0) {
			tpList = new ArrayList<TaskPrint>();
			// Trace for total 5, join 2 with code A: chunks close at i=1 and i=3, giving AA and
			// AA, then the leftover A, so three jobs.
			if (totalQty > joinQty && joinQty != 1) {
				String printCode = "";
				for (int i = 0; i < totalQty; i++) {
					printCode = printCode + tPrint.printCode;
					if (i > 0 && i % joinQty == joinQty - 1) {
						TaskPrint tp = GetNewTaskPrint(tPrint, 1);
						tp.printCode = printCode;
						tpList.add(tp);
						printCode = "";
					}
				}
				if (!StringUtil.isEmpty(printCode)) {
					TaskPrint tp = GetNewTaskPrint(tPrint, 1);
					tp.printCode = printCode;
					tpList.add(tp);
				}
			} else {
				// Here either join is 1, giving one job per copy with the original code (total 3
				// gives three jobs), or join is at least total, giving one job with the code
				// repeated total times (total 2, join 5 gives one job AA).
				String printCode = "";
				for (int i = 0; i < totalQty; i++) {
					if (joinQty == 1) {
						TaskPrint newtp = GetNewTaskPrint(tPrint, 1);
						tpList.add(newtp);
					} else {
						printCode = printCode + tPrint.printCode;
					}
				}
				if (joinQty != 1) {
					TaskPrint newtp = GetNewTaskPrint(tPrint, 1);
					newtp.printCode = printCode;
					tpList.add(newtp);
				}
			}
		} else {
			// A null template or non-positive quantities give an empty list rather than null.
			tpList = new ArrayList<TaskPrint>();
		}

		return tpList;
	}

	/**
	 * The copy keeps the template's fillQty; the two-argument form sets it explicitly, and the
	 * list builder always passes 1.
	 */
	private TaskPrint GetNewTaskPrint(TaskPrint taskPrint) {
		return GetNewTaskPrint(taskPrint, taskPrint.fillQty);
	}

	private TaskPrint GetNewTaskPrint(TaskPrint taskPrint, int fillqty) {
		TaskPrint tp = new TaskPrint();
		tp.ip = taskPrint.ip;
		tp.port = taskPrint.port;
		tp.printCode = taskPrint.printCode;
		tp.fillQty = fillqty;
		return tp;
	}
}
