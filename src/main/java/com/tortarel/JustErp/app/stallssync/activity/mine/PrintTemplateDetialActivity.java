/*
 * Edits one print template record. With no "printModel" extra a new record is built (id 0): the
 * user picks a template class and a template from the list that loadAdminTemplates fetches, then a
 * printer, either from the server's GetPrinters list (cloud switch on) or through
 * PrintFindMachineActivity (request code 100). Saving runs bindData and posts SaveToNewTemplate.
 * For an existing record (id not 0) the cloud, class and template rows are hidden, name and IP are
 * read-only, save sends only jht_custom_info through EditTemplate, and delete is offered. Every
 * server call posts to the same SCPrint.aspx path, and on success it sets RESULT_OK and finishes.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.PrintFindMachineActivity;
import com.tortarel.JustErp.app.stallssync.model.PrintMachineModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.SingleChooseDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class PrintTemplateDetialActivity extends MainBaseActivity {
    /**
     * The record being edited, filled in initData before any click can happen; an id of 0 marks a
     * new record and is what every click handler checks.
     */
    private PrintMachineModel printModel;

    private EditText nameText;
    private EditText ipText;
    private EditText jhtCustomInfoText;

    private TextView printTemplateClassTxt;
    private TextView printTemplateModeTxt;

    private TextView printerTxt;

    private SingleChooseDialog classDialog;
    private SingleChooseDialog modelChooseDialog;

    /**
     * Last chosen positions, passed to the dialogs as their preselected rows; all start at 0.
     */
    private int classIndex, printIndex, modelIndex;

    /**
     * mAdminTemplates stays null until LoadAdminTemplates succeeds, so the class dialog does
     * nothing before then; mPrinters is replaced on every GetPrinters reply.
     */
    private List<JSONObject> mPrinters, mAdminTemplates;
    /**
     * The "templates" array of the chosen class; it is the source list for the template dialog.
     */
    private JSONArray mSelectClass;
    /**
     * The chosen template; its ptid is what bindData saves, so null here means no template picked.
     */
    private JSONObject mSelectModel;
    private SlideSwitch switchCloud;
    private PrintHelper printHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printmachine_detial);
        isShowInputBtn = false;
        initView();
        initData();
    }

    private void initView() {
        initTitleLayout("打印模版详情");
        nameText = (EditText) findViewById(R.id.tv_user_name);
        ipText = (EditText) findViewById(R.id.tv_ip);
        printerTxt = (TextView) findViewById(R.id.tv_printer);
        printTemplateClassTxt = (TextView) findViewById(R.id.tv_printtemplate_class);
        printTemplateModeTxt = (TextView) findViewById(R.id.tv_printtemplate_mode);
        jhtCustomInfoText = (EditText) findViewById(R.id.tv_jht_custom_info);
        switchCloud = (SlideSwitch) findViewById(R.id.switch_cloud);
        // Cloud printers are picked from the server list, so the IP row is hidden while the switch
        // is on and shown again when it is off.
        switchCloud.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideVie) {
                findViewById(R.id.ll_ip).setVisibility(View.GONE);
            }

            @Override
            public void close(SlideSwitch slideVie) {
                findViewById(R.id.ll_ip).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.ll_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only new records may change their printer; for existing ones the tap does
                // nothing.
                if (printModel.id == 0) {
                    if(switchCloud.getState()) {
                        getPrinters();
                    }else{
                        Intent intent = new Intent(PrintTemplateDetialActivity.this, PrintFindMachineActivity.class);
                        // The typed IP is handed to the finder only when StringUtil.isRightIP
                        // accepts it.
                        if(StringUtil.isRightIP(ipText.getText().toString())){
                            intent.putExtra("ip" ,ipText.getText().toString());
                        }
                        // Code 100 is the one onActivityResult checks before reading the printer
                        // and IP.
                        startActivityForResultAni(intent, 100);
                    }
                }
            }
        });

        findViewById(R.id.ll_printtemplate_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printModel.id == 0)
                    showChoiceTemplateClassDialog();
            }
        });
        findViewById(R.id.ll_printtemplate_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printModel.id == 0)
                    showChoiceTemplateModelDialog();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (printModel.id != 0)
                    updatePrintTemp();
                else
                    savePrintTemp();

            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete runs from the Handler given to the confirm dialog, not directly from
                // this click.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除该打印模版？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        deletePrintTemp();
                    }
                });
            }
        });
    }

    public void showChoiceTemplateClassDialog() {
        // Returns silently while templates have not loaded yet or the server sent none.
        if (mAdminTemplates == null || mAdminTemplates.size() == 0)
            return;
        ArrayList<String> strList = new ArrayList<>();
        for (int i = 0; i < mAdminTemplates.size(); i++) {
            strList.add(StringUtil.getString(mAdminTemplates.get(i), "name", ""));
        }
        // The dialog and its listener are made once and reused; the listener reads mAdminTemplates
        // and classDialog at click time, so it always sees the current list.
        if (classDialog == null) {
            classDialog = new SingleChooseDialog(this);
            classDialog.setTitle("选择打印分类");
            classDialog.setOnSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classIndex = classDialog.getChooseIndex();
                    mSelectClass = mAdminTemplates.get(classIndex).getJSONArray("templates");
                    printTemplateClassTxt.setText(StringUtil.getString(mAdminTemplates.get(classIndex), "name", ""));
                    // A new class has a different templates array, so the old template choice is
                    // cleared; bindData then finds ptid 0 and refuses to save until a template is
                    // picked again.
                    modelIndex = 0;
                    mSelectModel = null;
                    printTemplateModeTxt.setText("");
                }
            });
        }
        classDialog.setData(strList, classIndex);
        classDialog.show();
    }

    private void showChoiceTemplateModelDialog() {
        // Returns until a class has been chosen, since the templates come from that class.
        if (mSelectClass == null || mSelectClass.size() == 0)
            return;

        ArrayList<String> strList = new ArrayList<>();
        for (int i = 0; i < mSelectClass.size(); i++) {
            strList.add(StringUtil.getString(mSelectClass.getJSONObject(i), "name", ""));
        }

        // Like the class dialog, made once; its listener indexes into whatever mSelectClass is at
        // the time of the click.
        if (modelChooseDialog == null) {
            modelChooseDialog = new SingleChooseDialog(this);
            modelChooseDialog.setTitle("选择打印模板");
            modelChooseDialog.setOnSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modelIndex = modelChooseDialog.getChooseIndex();
                    mSelectModel = mSelectClass.getJSONObject(modelIndex);
                    printTemplateModeTxt.setText(StringUtil.getString(mSelectModel, "name", ""));
                }
            });
        }
        modelChooseDialog.setData(strList, modelIndex);
        modelChooseDialog.show();
    }

    private void initData() {
        printHelper = new PrintHelper(this);
        // The extra is absent when creating, so a null here selects the new-record path.
        printModel = (PrintMachineModel) getIntent().getSerializableExtra("printModel");
        if (printModel == null) {
            printModel = new PrintMachineModel();
            // New records start in cloud mode with the IP row hidden.
            switchCloud.setState(true);
            findViewById(R.id.ll_ip).setVisibility(View.GONE);
        } else {
            nameText.setText(printModel.name);
            ipText.setText(printModel.ip);
            printerTxt.setText(printModel.printer);
            jhtCustomInfoText.setText(printModel.jht_custom_info);
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            // Cloud mode, class and template cannot be changed for a saved record, so their rows
            // are hidden and name and IP locked.
            findViewById(R.id.ll_cloud).setVisibility(View.GONE);
            ipText.setEnabled(false);
            nameText.setEnabled(false);
            findViewById(R.id.ll_printtemplate_class).setVisibility(View.GONE);
            findViewById(R.id.ll_printtemplate_mode).setVisibility(View.GONE);
            // A saved record with an empty IP was a cloud printer, so the switch is set on and the
            // IP row hidden; otherwise it is shown in IP mode.
            if(StringUtil.isEmpty(printModel.ip)){
                switchCloud.setState(true);
                findViewById(R.id.ll_ip).setVisibility(View.GONE);
            }else{
                switchCloud.setState(false);
            }
        }
        // Templates are fetched on both paths, though only new records show the class row.
        loadAdminTemplates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The finder returns the printer name and its IP; the IP goes into both the model and the
        // read-only field.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String printer = data.getStringExtra("printer");
            printModel.ip = data.getStringExtra("ip");
            printerTxt.setText(printer);
            ipText.setText(printModel.ip);
        }
    }


    /**
     * Copies the form into printModel, then checks template, name and printer in that order,
     * showing a toast and returning false at the first gap. Example: template picked, name blank:
     * the name toast shows and the printer is not checked.
     */
    private boolean bindData() {

        printModel.name = nameText.getText().toString();
        // In cloud mode the IP box is ignored, so printModel.ip keeps whatever the printer dialog
        // or onActivityResult last set.
        if(!switchCloud.getState())
            printModel.ip = ipText.getText().toString();
        printModel.printer = printerTxt.getText().toString();
        // 0 is the fallback passed for a missing ptid, and any ptid of 0 or below fails the first
        // check.
        printModel.ptid = StringUtil.getIntValue(mSelectModel, "ptid", 0);
        printModel.jht_custom_info = jhtCustomInfoText.getText().toString();

        if (printModel.ptid <= 0) {
            showToast("请选择打印模版");
            return false;
        } else if (StringUtil.isEmpty(printModel.name)) {
            showToast("请输入打印名称");
            return false;
        } else if (StringUtil.isEmpty(printModel.printer)) {
            showToast("请选择打印机");
            return false;
        }

        return true;
    }

    private void savePrintTemp() {
        if (!bindData()) return;
        List<Object> list = new ArrayList<>();
        // The whole model is serialised by fastjson into one string, the only argument of
        // SaveToNewTemplate.
        list.add(JSONObject.toJSONString(printModel));

        JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "SaveToNewTemplate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                // A reply of "true" shows the created toast; any other reply shows the modified
                // toast and clears PrintHelper's cached templates. Both branches finish with
                // RESULT_OK.
                if (o.toString().equalsIgnoreCase("true")) {
                    showToast("新建成功");
                } else {
                    showToast("修改成功");
                    printHelper.clearPrintTemp();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PrintTemplateDetialActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * Runs without bindData: only the id, sent as autoid, and the custom info text go to
     * EditTemplate, so other form values are not sent.
     */
    private void updatePrintTemp() {
        List<Object> list = new ArrayList<>();

        JSONObject json = new JSONObject();
        json.put("autoid", printModel.id);
        json.put("jht_custom_info", jhtCustomInfoText.getText().toString());
        list.add(json.toJSONString());

        JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "EditTemplate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                // The cache is cleared only on a "true" reply, but the screen closes with
                // RESULT_OK either way.
                if (o.toString().equalsIgnoreCase("true")) {
                    showToast("保存成功");
                    printHelper.clearPrintTemp();
                }

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PrintTemplateDetialActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void deletePrintTemp() {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        // The record id goes under the key auto_id for DelTemplate.
        object.put("auto_id", printModel.id);
        list.add(object.toString());
        JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "DelTemplate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                // As with editing, RESULT_OK and finish follow any successful reply, and only
                // "true" shows the toast and clears the cache.
                if (o.toString().equalsIgnoreCase("true")) {
                    showToast("删除成功");
                    printHelper.clearPrintTemp();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PrintTemplateDetialActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void loadAdminTemplates() {
        List<Object> list = new ArrayList<>();

        // No arguments are sent; the reply is only stored for showChoiceTemplateClassDialog.
        JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "LoadAdminTemplates", list, new RequestCallBack<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> o, String msg) {
                mAdminTemplates = o;
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PrintTemplateDetialActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void getPrinters() {
        List<Object> list = new ArrayList<>();

        // Called on every tap of the printer row in cloud mode, so the list is re-fetched each
        // time; an empty or null reply shows no dialog.
        JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "GetPrinters", list, new RequestCallBack<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> o, String msg) {
                mPrinters = o;
                if (mPrinters == null || mPrinters.size() == 0) {
                    return;
                }

                ArrayList<String> strList = new ArrayList<>();
                for (int i = 0; i < mPrinters.size(); i++) {
                    strList.add(StringUtil.getString(mPrinters.get(i), "p_name", ""));
                }

                // A fresh dialog is built per reply, preselecting the last printIndex.
                final SingleChooseDialog printerChooseDialog = new SingleChooseDialog(PrintTemplateDetialActivity.this);
                printerChooseDialog.setData(strList, printIndex);
                printerChooseDialog.setTitle("请选打印机");
                printerChooseDialog.setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        printIndex = printerChooseDialog.getChooseIndex();
                        // A cloud printer has no IP, so the IP is cleared; initData later reads an
                        // empty IP as cloud mode.
                        printModel.ip = "";
                        printerTxt.setText(StringUtil.getString(mPrinters.get(printIndex), "p_name", ""));
                    }
                });
                printerChooseDialog.show();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(PrintTemplateDetialActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
