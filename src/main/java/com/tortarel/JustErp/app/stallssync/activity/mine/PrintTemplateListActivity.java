/*
 * Screen that fetches the print templates from SCPrint.aspx and shows them in a RecyclerView
 * through PrintListAdapter. The row click and the add button both start the detail screen for
 * result under request code 10. onActivityResult refetches only for that code with RESULT_OK, so a
 * detail screen closed with back or cancel leaves the shown rows as they are. The adapter is built
 * in onCreate before the first request, and each reload replaces its whole data.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.PrintListAdapter;
import com.tortarel.JustErp.app.stallssync.model.PrintMachineModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lists the print templates (LoadPrintTemplates). A row opens PrintTemplateDetialActivity with
 * that template as extra "printModel"; the add button opens it empty to create one. The list is
 * reloaded when the detail screen saved or deleted.
 */
public class PrintTemplateListActivity extends MainBaseActivity {
    /**
     * Holds the rows on screen; each answer of getPrintTemplates replaces its data wholesale.
     */
    private PrintListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_template_list);
        isShowInputBtn = false;
        initTitleLayout("打印模版");

        mAdapter = new PrintListAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(recyclerView);
        // Child-click listener: it fires for views of a row that the adapter registers as
        // clickable, and position indexes mAdapter.getData(), the list last set by the request.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PrintTemplateListActivity.this, PrintTemplateDetialActivity.class);
                intent.putExtra("printModel", (Serializable) mAdapter.getData().get(position));
                // Request code 10 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request code 10 as a row, so saving a new template also triggers the
                // reload.
                startActivityForResult(new Intent(PrintTemplateListActivity.this, PrintTemplateDetialActivity.class), 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // First load; later loads come only from onActivityResult.
        getPrintTemplates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from a request-10 screen reloads; any other code or result keeps the
        // current rows.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            getPrintTemplates();
        }
    }

    private void getPrintTemplates() {
        // Posts the action LoadPrintTemplates to SCPrint.aspx; the callback receives the reply as
        // a list of PrintMachineModel.
        JustRequestUtil.post(this, "/app/scm/SC/SCPrint.aspx", "LoadPrintTemplates", new RequestCallBack<ArrayList<PrintMachineModel>>() {
            @Override
            public void onSuccess(ArrayList<PrintMachineModel> data, String msg) {
                // Replaces all rows, so a template deleted on the detail screen disappears here
                // too.
                mAdapter.setNewData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the old rows stay on screen and the server's message is shown at
                // error level.
                DialogJst.showError(PrintTemplateListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
