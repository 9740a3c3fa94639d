/*
 * Finds printers on the local network and returns the one the user taps, by name and ip, to the
 * caller. Without an "ip" extra, it sweeps the device's subnet with UDP datagrams and reads the
 * kernel ARP table. It then opens a WebSocket to port 13528 on each address found and asks for its
 * printers; with an "ip" extra, only that host is asked. Replies are tagged with their host's ip
 * and appended through mHandler on the main thread. Pending connections live in clients, and the
 * progress dialog closes once that map empties.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tortarel.JustErp.app.stallssync.activity.mine.PrintTemplateDetialActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.IpUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;

public class PrintFindMachineActivity extends MainBaseActivity {
    private RecyclerView mRecyclerView;
    private PrintMachineAdapter mAdapter;

    /**
     * Connections still pending, one per ip; a later connection to the same ip replaces the entry.
     * Access is synchronized on the map because callbacks arrive on socket threads.
     */
    private Map<String, JWebSocketClient> clients = new HashMap<>();
    /**
     * Addresses taken from the ARP table by readArp and probed by findPrints(). A rescan reuses
     * them without reading the table again.
     */
    private List<String> ipStrlist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_machine);
        mAdapter = new PrintMachineAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        isShowInputBtn = false;
        initTitleLayout("打印机选择");
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PrintFindMachineActivity.this, PrintTemplateDetialActivity.class);
                intent.putExtra("printer", StringUtil.getString(mAdapter.getData().get(position), "name", ""));
                intent.putExtra("ip", StringUtil.getString(mAdapter.getData().get(position), "ip", ""));
                // The caller receives the row's name under "printer" and its
                // "ip".
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // An "ip" extra narrows the search to that host; otherwise the full subnet sweep runs.
        if (getIntent().hasExtra("ip")) {
            findPrints(getIntent().getStringExtra("ip"));
        } else {
            AlertHelper.showProgressDialog(this, "正在扫描网络,请耐心等待...");
            // Waits 500 ms and fires the UDP sweep. After a further 100 * 50 = 5000 ms it reads
            // the ARP table on a worker thread, giving hosts time to appear in it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String localip = IpUtils.getLocalIPAddress();
                    discover(localip);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    readArp();
                                }
                            }).start();
                        }
                    }, 100 * 50);
                }
            }, 500);
        }

        findViewById(R.id.btn_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shown rows before probing again. Without an "ip" extra, the addresses
                // from the last ARP read are reused.
                mAdapter.getData().clear();
                mAdapter.notifyDataSetChanged();
                if (getIntent().hasExtra("ip")) {
                    findPrints(getIntent().getStringExtra("ip"));
                } else {
                    findPrints();
                }
            }
        });
    }

    /**
     * Created on the main thread, so adapter updates triggered from socket callbacks run there.
     * Message 100 carries a List<JSONObject> of printers.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    mAdapter.addData((List<JSONObject>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Copies the clients under the lock and closes them outside it, because each close can run
        // onClose, which locks the map and removes its entry.
        List<JWebSocketClient> open;
        synchronized (clients) {
            open = new ArrayList<>(clients.values());
        }
        for (JWebSocketClient c : open) {
            c.close();
        }
        super.onDestroy();
    }


    private void findPrintMathine(final String ip) {
        Log.e("findPrintMathine", "ws://" + ip + ":13528");
        URI uri = URI.create("ws://" + ip + ":13528");
        JWebSocketClient client = new JWebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.e("JWebSocketClient", "onOpen()");
                JSONObject json = new JSONObject();
                // requestID is the current time in milliseconds; the reply is recognised by its
                // cmd, not by this id.
                json.put("requestID", "" + new Date().getTime());
                json.put("version", "1.0");
                json.put("cmd", "getPrinters");
                // Sends on this client's own connection.
                send(json.toJSONString());
            }

            @Override
            public void onMessage(String message) {
                Log.e("JWebSocketClient", "onMessage()");
                // One reply is enough, so the connection is closed before parsing; its onClose
                // then removes it from clients.
                close();
                JSONObject json = JSON.parseObject(message);
                // Only a getPrinters reply is used. Each entry of its "printers" array gets the
                // host's ip, so the row and the returned result can show it.
                if (StringUtil.getString(json, "cmd", "").equalsIgnoreCase("getPrinters")) {
                    JSONArray array = json.getJSONArray("printers");
                    List<JSONObject> printerS = array.toJavaList(JSONObject.class);
                    for (JSONObject object : printerS) {
                        object.put("ip", ip);
                    }
                    Message message1 = new Message();
                    message1.what = 100;
                    message1.obj = printerS;
                    mHandler.sendMessage(message1);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e("JWebSocketClient", "onClose()");
                synchronized (clients) {
                    // Removes the entry only if it is still this client, so a newer connection to
                    // the same ip is not dropped. The last removal closes the progress dialog.
                    if (clients.get(ip) == this)
                        clients.remove(ip);
                    if (clients.size() == 0)
                        AlertHelper.dismissProgressDialog();
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("JWebSocketClient", "onError()");
                synchronized (clients) {
                    // Same cleanup as onClose, so a failed connection also counts toward
                    // dismissing the progress dialog.
                    if (clients.get(ip) == this)
                        clients.remove(ip);
                    if (clients.size() == 0)
                        AlertHelper.dismissProgressDialog();
                }
            }
        };

        // Registered before connecting so that a fast close or error still finds its own entry.
        synchronized (clients) {
            clients.put(ip, client);
        }
        try {
            // Waits at most 200 ms for the handshake on the calling thread. The returned result is
            // ignored, and every outcome arrives through the callbacks above.
            client.connectBlocking(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private void discover(String selfip) {
        if (!selfip.equals("")) {
            // 获取本地IP前缀
            String prefix = selfip.substring(0, selfip.lastIndexOf(".") + 1);
            // 通过循环改变IP地址最后一段,址最后一段地址，这样就获得了一个网段的地址序列
            for (int i = 2; i < 255; i++) {
                String thisip = prefix + String.valueOf(i);
                if (!thisip.equals(selfip)) {
                    UDPThread ut = new UDPThread(thisip);
                    ut.start();
                }
            }
        }
    }

    private void findPrints(final String ip) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showProgressDialog(PrintFindMachineActivity.this, "正在扫描可用的打印机，此过程需要几分钟,请耐心等待...");
                findPrintMathine(ip);
            }
        }, 500);

    }

    private void findPrints() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertHelper.showProgressDialog(PrintFindMachineActivity.this, "正在扫描可用的打印机，此过程需要几分钟,请耐心等待...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Probes the ARP addresses one at a time on this worker thread: each waits
                        // up to 200 ms to connect, followed by a 100 ms pause.
                        for (String ip : ipStrlist) {
                            findPrintMathine(ip);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }, 500);
    }


    /**
     * Sends one fixed datagram to target_ip on port NBUDPP and closes without reading a reply. The
     * address lookup the kernel performs before sending can add the host to the ARP table that
     * readArp reads.
     */
    class UDPThread extends Thread {
        private String target_ip = "";
        final byte[] NBREQ = {
                (byte) 0x82, 0x28, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x20, 0x43, 0x4b, 0x41, 0x41,
                0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                0x41, 0x00, 0x00, 0x21, 0x00, 0x01
        };
        final short NBUDPP = 137;

        public UDPThread(String ip) {
            target_ip = ip;
        }

        @Override
        public synchronized void run() {
            // A null or empty target is skipped.
            if (target_ip == null || target_ip.equals(""))
                return;

            DatagramSocket ds = null;

            try {
                InetAddress scanFor = InetAddress.getByName(target_ip);
                DatagramPacket dpsend = new DatagramPacket(NBREQ, NBREQ.length, scanFor, NBUDPP);
                ds = new DatagramSocket();
                ds.setSoTimeout(200);
                ds.send(dpsend);
                ds.close();
                return;
            } catch (SocketException e) {
            } catch (UnknownHostException e) {
            } catch (IOException ioe) {
            } finally {
                if (ds != null)
                    ds.close();
            }
        }
    }


    private void readArp() {
        String tag = "scanner";
        try {
            // Parses /proc/net/arp by fixed columns: characters 0–17 hold the ip, 29–32 the flags
            // and 41–63 the hardware address.
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                try {
                    line = line.trim();
                    // Rows shorter than 63 characters cannot hold all the columns, and the header
                    // row is recognised by containing "IP".
                    if (line.length() < 63)
                        continue;
                    if (line.toUpperCase(Locale.US).contains("IP"))
                        continue;
                    String ip = line.substring(0, 17).trim();
                    String flag = line.substring(29, 32).trim();
                    String mac = line.substring(41, 63).trim();
                    //mac为00:00:00:00:00:00是无效地址
                    if (mac.contains("00:00:00:00:00:00"))
                        continue;
                    Log.e(tag, "readArp: mac= " + mac + " ; ip= " + ip + " ;flag= " + flag);

                    ipStrlist.add(ip);
                    Thread.sleep(100);
                } catch (Exception e) {
                    // A malformed row is skipped without stopping the read.
                    continue;
                }
            }
            br.close();
            // Back on the main thread after 500 ms: if no addresses were found the progress dialog
            // closes, otherwise probing starts.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ipStrlist.isEmpty())
                        AlertHelper.dismissProgressDialog();
                    else
                        findPrints();
                }
            }, 500);
        } catch (Exception e) {
            // If the table cannot be read at all, the dialog is closed and nothing is probed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertHelper.dismissProgressDialog();
                }
            });
            return;
        }
    }

    class PrintMachineAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public PrintMachineAdapter(Context context) {
            super(R.layout.item_printmachine);
        }


        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            helper.setText(R.id.tv_name, String.format("%s(%s)", StringUtil.getString(item, "name", ""), StringUtil.getString(item, "ip", "")));
            helper.addOnClickListener(R.id.layout_content);
        }
    }
}
