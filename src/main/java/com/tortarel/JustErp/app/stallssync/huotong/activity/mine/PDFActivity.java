/*
 * Displays a locally stored statement PDF, whose path arrives in the "url" extra, and offers a
 * menu to share it or to send a print request for the same drpId and date range to the server.
 * Printing uses the printer name saved under "printer_name" when there is one. Otherwise, or on a
 * long press of the print item, the printer list is fetched once, cached in printerNameList and
 * offered in a single-choice dialog; the chosen printer is printed to and saved. The displayed
 * file is deleted when the activity is destroyed.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.github.barteksc.pdfviewer.PDFView;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.style.view.SingleChooseDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFActivity extends BaseActivity {
    private PDFView pdfView;
    /**
     * Holds a filesystem path, not a web address: it is wrapped in new File(...) for display,
     * sharing and deletion.
     */
    private String url;
    SingleChooseDialog printerChooseDialog;
    RightSelectWindow rightSelectWindow;
    /**
     * Values copied from the launching Intent and passed unchanged into the print request.
     */
    String begin_date, end_date, drpId;
    private View menuBtn;
    /**
     * Printer used for printing. It starts from the saved "printer_name" setting and is replaced,
     * and saved again, whenever the user confirms a choice in the dialog.
     */
    private String printerName;
    /**
     * Printer names fetched from the server. While this list is non-empty, getPrinters shows the
     * dialog without another request.
     */
    private ArrayList<String> printerNameList;
    /**
     * Position preselected in the printer dialog. It is kept between openings, so if printerName
     * is not in the list, the last chosen index is reused.
     */
    int printIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        initView();
    }

    //初始化控件
    protected void initView()
    {
        initTitleLayout("对账单");
        url = getIntent().getStringExtra("url");

        menuBtn=findViewById(R.id.btn_menu);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        begin_date=getIntent().getStringExtra("begin_date");
        end_date=getIntent().getStringExtra("end_date");
        drpId=getIntent().getStringExtra("drpId");
        // Read here so that a plain tap on print uses a printer chosen in an earlier session.
        printerName=mSp.getJustSetting("printer_name");
        pdfView = (PDFView) findViewById(R.id.pdfView);
        File file = new File(url);
        // A missing file only shows a toast; the activity stays open with an empty viewer.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
        } else {
            pdfView.fromFile(file).load();
        }
    }

    private void showMoreMenu() {
        if (rightSelectWindow == null) {
            // The window is built on first use and then reused. The trailing arguments are its
            // item labels, and the listeners below compare against those texts.
            rightSelectWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String text) {
                    // Any item other than share is treated as print. Without a saved printer the
                    // user must pick one first; with one, printing starts at once.
                    if (text.equalsIgnoreCase("分享")) {
                        shareFile(url);
                    }else {
                        //打印
                        if(StringUtil.isEmpty(printerName))
                        {
                            getPrinters();
                        }else {
                            print(printerName);
                        }
                    }
                }
            }, new RightSelectWindow.OnItemLongClickListener() {
                @Override
                public void onItemClick(String text) {
                    // A long press on print always goes through the chooser, which lets the user
                    // switch away from the saved printer.
                    if (text.equalsIgnoreCase("打印")) {
                        getPrinters();
                    }
                }
            }, "打印", "分享");
        }
        rightSelectWindow.show(menuBtn);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the viewed PDF when the screen closes; if the file is already gone, nothing
        // happens.
        File file=new File(url);
        if(file!=null&&file.exists())
            file.delete();
    }
    // 调用分享功能
    public void shareFile(String filepath) {

        if (!TextUtils.isEmpty(filepath)) {

            checkFileUriExposure();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "分享"));
        }
    }
    /**
     * On API 18 and above, replaces the process-wide StrictMode VM policy with a freshly built
     * one.
     */
    private static void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(localBuilder.build());
            localBuilder.detectFileUriExposure();
        }
    }

    private void print(final String printerName) {
        // Example: drpId 7, dates a and b and printer P give
        // ...?drpid=7&startTime=a&endTime=b&printer=P&copies=1.
        String req = "/app/scm/SC/checkpay/newcheckpay.aspx?drpid=" + drpId + "&startTime=" + begin_date + "&endTime=" +
                end_date + "&printer=" + printerName+"&copies=1";

        // The server does the printing. Success is silent; only a failure shows a message.
        JustRequestUtil.post(this, req, "", new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {

            }

            @Override
            public void onFailure(int errCode, String msg) {
                DialogJst.showError(PDFActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
    //获取打印机
    private void getPrinters() {
        // A non-empty cached list skips the network call; an absent or empty list triggers a
        // fetch.
        if (printerNameList != null && printerNameList.size() > 0) {
            showChoosePrinterWindow();
        } else {
            List<Object> parameters = new ArrayList<>();
            // Calls GetPrinters with no parameters. Each returned object gives its name under
            // "p_name", with "" used when that key is absent.
            JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "GetPrinters", parameters, new RequestCallBack<List<JSONObject>>() {
                @Override
                public void onSuccess(List<JSONObject> data, String msg) {
                    // An empty reply means no printer is bound. Nothing is cached, so the next
                    // attempt fetches again.
                    if (data == null || data.size() == 0) {
                        DialogWinow.showError(PDFActivity.this, "未绑定打印机");
                    } else {
                        // A fresh list replaces any earlier one and keeps the server's order,
                        // which the dialog indexes into.
                        printerNameList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            printerNameList.add(StringUtil.getString(data.get(i), "p_name", ""));
                        }
                        showChoosePrinterWindow();
                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    DialogJst.showError(PDFActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                }
            });
        }
    }

    private void showChoosePrinterWindow() {
        // The dialog and its confirm listener are created once; later calls only refresh its data
        // and selection.
        if (printerChooseDialog == null) {
            printerChooseDialog = new SingleChooseDialog(this);
            printerChooseDialog.setTitle("请选打印机");
            printerChooseDialog.setOnSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen name is printed to right away and persisted, so the next plain
                    // tap on print skips the chooser.
                    printIndex = printerChooseDialog.getChooseIndex();
                    printerName = printerNameList.get(printIndex);
                    print(printerName);
                    mSp.addJustSetting("printer_name", printerName);
                }
            });
        }
        // Preselects the current printer: name "B" in the list [A, B, C] gives index 1. An unknown
        // name leaves printIndex as it was, which starts at 0.
        if (printerNameList.contains(printerName)) {
            printIndex = printerNameList.indexOf(printerName);
        }
        printerChooseDialog.setData(printerNameList, printIndex);
        printerChooseDialog.show();
    }
}
