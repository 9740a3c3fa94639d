/*
 * Lists the printers reported by a print service over a WebSocket at port 13528 of the host in the
 * "ip" extra, and returns the chosen printer's name. Once the socket opens it sends a getPrinters
 * command. A reply with that cmd fills the list on the UI thread. Tapping a row's content returns
 * the name in a "printer" extra and finishes. onDestroy closes the socket if it is still open.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JstErp.lib.small.JWebSocketClient;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.net.URI;
import java.util.Date;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 功用 : 打印机列表
 */
public class PrintMachineSelectListActivity extends MainBaseActivity {
    private RecyclerView mRecyclerView;
    private PrintMachineAdapter mAdapter;
    private JWebSocketClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        mAdapter = new PrintMachineAdapter(this);
        View footerView = getLayoutInflater().inflate(R.layout.footer_room, null);
        mAdapter.addFooterView(footerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PrintMachineSelectListActivity.this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        isShowInputBtn = false;
        initTitleLayout("打印机选择");

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The result goes back to the activity that started this one; "printer" holds the
                // row's name, or "" if the entry has none.
                Intent intent = new Intent(PrintMachineSelectListActivity.this, PrintTemplateDetialActivity.class);
                intent.putExtra("printer", StringUtil.getString((JSONObject) mAdapter.getData().get(position), "name", ""));
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        findViewById(R.id.btn_add).setVisibility(View.GONE);

        // Port 13528 is fixed; only the host comes from the caller.
        URI uri = URI.create("ws://" + getIntent().getStringExtra("ip") + ":13528");
        client = new JWebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.e("JWebSocketClient", "onOpen()");
                JSONObject json = new JSONObject();
                // requestID is the current time in milliseconds as a string; the reply is matched
                // by cmd, not by this id.
                json.put("requestID", new Date().getTime() + "");
                json.put("version", "1.0");
                json.put("cmd", "getPrinters");
                client.send(json.toJSONString());
            }

            @Override
            public void onMessage(String message) {
                Log.e("JWebSocketClient", "onMessage()");

                JSONObject json = JSON.parseObject(message);
                // Replies with any other cmd are ignored; the match is case-insensitive.
                if (StringUtil.getString(json, "cmd", "").equalsIgnoreCase("getPrinters")) {
                    final JSONArray array = json.getJSONArray("printers");

                    // The reply comes on the socket's thread; the list is changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends to whatever rows are already shown rather than replacing
                            // them.
                            mAdapter.addData(array.toJavaList(JSONObject.class));
                        }
                    });
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e("JWebSocketClient", "onClose()");
            }

            @Override
            public void onError(Exception ex) {
                Log.e("JWebSocketClient", "onError()");
            }
        };
        // Connects on the socket's own thread. If the handshake fails, the list stays empty.
        client.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only a socket that is open; one that never connected is left as it is.
        if (client != null && client.isOpen()) {
            client.close();
        }
    }

    /**
     * Each row shows the printer name; clicks on layout_content reach the activity's item-child
     * listener with the row position.
     */
    class PrintMachineAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        public PrintMachineAdapter(Context context) {
            super(R.layout.item_printmachine);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            helper.setText(R.id.tv_name, StringUtil.getString(item, "name", ""));
            helper.addOnClickListener(R.id.layout_content);
        }
    }
}
