/*
 * Downloads a queue of URLs one after another on the calling thread, saving each to a file under a
 * save directory and reporting progress to an Android Handler as Messages. Every message's Bundle
 * carries the instance key under "Key". Callers add URLs and then call start. For each queued URL,
 * start posts the remaining count, runs down_file, and removes the head even when it failed; once
 * the queue is empty it posts DOWN_FINSH_ALL. The static helpers launch a package install through
 * an intent and hash strings to lowercase hex.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtile {

    /**
     * Work queue; index 0 is the URL being downloaded, and start removes it once that attempt
     * ends.
     */
    public List<String> taskDown = new ArrayList();
    /**
     * Default directory; it is kept only by the two-argument constructor, while the others replace
     * it with their savePath argument.
     */
    private String savePath = Environment.getExternalStorageDirectory().toString() + "/DownLoad";
    // 是否文件名带上时间
    private boolean fileNameWidthTime = false;
    private Handler handler;
    /**
     * Echoed under "Key" in every message so one Handler can tell several downloaders apart.
     */
    private String key = "";

    /**
     * When non-empty, it is appended to the URL's file name before hashing, so one URL with
     * different versions maps to different local files.
     */
    public String version = "";

    public DownloadUtile(Handler handler, String key, String savePath, boolean fileNameWidthTime) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
        this.savePath = savePath;
        this.fileNameWidthTime = fileNameWidthTime;
    }

    public DownloadUtile(Handler handler, String key) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
    }

    public DownloadUtile(Handler handler, String key, String savePath) {
        taskDown.clear();
        this.handler = handler;
        this.key = key;
        this.savePath = savePath;
    }

    /* 下载消息 */
    public static final int DOWN_FINSH = 89001;
    /**
     * DOWN_FINSH carries "filePath"; DOWN_SIZE_COUNT and DOWN_SIZE_COUNT_IND carry "count" in
     * units of 1000 bytes; DOWN_COUNT carries the queue size; DOWN_ERROR carries the exception
     * message under the key "下载失败"; DOWN_FINSH_ALL carries only "Key".
     */
    public static final int DOWN_FINSH_ALL = 89002;
    public static final int DOWN_SIZE_COUNT = 89003;
    public static final int DOWN_SIZE_COUNT_IND = 89004;
    public static final int DOWN_COUNT = 89005;
    public static final int DOWN_ERROR = 89006;

    public void add(String task) {
        taskDown.add(task);
    }

    public void clear() {
        taskDown.clear();
    }

    /**
     * Blocks until every queued URL has been tried, so it must run off the UI thread.
     */
    public void start() {

        while (taskDown.size() > 0) {
            // 不新开线程，在调用线程中依次下载
            try {
                // The count includes the current task: with three URLs queued, the messages report
                // 3, then 2, then 1.
                sendMsg(DOWN_COUNT, "count", String.valueOf(taskDown.size()));
                down_file(taskDown.get(0), savePath);
            } catch (Exception e) {
                sendMsg(DOWN_ERROR, "下载失败", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            // Removing the head outside the try means a failing URL is dropped rather than retried
            // forever.
            taskDown.remove(0);
        }

        sendMsg(DOWN_FINSH_ALL);
    }

    /**
     * 文件下载方法，请将该方法放在子线程中 下载的文件大小使用kb为单位
     *
     * @param configUrl 下载地址
     * @param path      保存文件的路径（即 保存地址）
     */
    int fileSize = 0;//文件总大小
    int downLoadFileSize = 0;//已下载文件大小

    /**
     * The local name is not the URL's: for ".../app.apk" with version "1.2", "app.apk1.2" goes
     * through Tools.md5 and becomes path + "/just" + that result + ".apk". Any existing file with
     * that name is deleted and recreated, so a repeat download overwrites it.
     */
    public void down_file(String configUrl, String path) throws IOException {
        Log.e("下载文件", "\n" + configUrl + "\n" + path);
        String url = configUrl;
        String filename = url.substring(url.lastIndexOf("/") + 1);
        File dir = new File(path);
        if (!StringUtil.isEmpty(version)) {
            filename += version;
        }
        String date = Tools.md5(filename);
        filename = path + "/just" + date + ".apk";

        if (!dir.exists()) {//判断文件目录是否存在
            dir.mkdirs();
        }
        File file = new File(filename);
        if (!file.exists()) {
            file.createNewFile();
        } else {
            file.delete();
            file.createNewFile();
        }

        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        FileOutputStream fos = null;
        try {
            fileSize = conn.getContentLength();//根据响应获取文件大小
            // A missing Content-Length (reported as -1) or zero aborts before any bytes are
            // written, leaving the empty file created above.
            if (fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");
            if (is == null) throw new RuntimeException("stream is null");

            fos = new FileOutputStream(filename);
            byte[] buf = new byte[1024];

            downLoadFileSize = 0;
            // Integer division: 2,500,000 bytes reports 2500, and anything under 1000 bytes
            // reports 0.
            sendMsg(DOWN_SIZE_COUNT, "count", String.valueOf(fileSize / 1000));
            while (true) {
                int numread = is.read(buf);
                if (numread == -1) {
                    // Sent before the finally block closes the output stream.
                    sendMsg(DOWN_FINSH, "filePath", filename);
                    break;
                }
                fos.write(buf, 0, numread);
                downLoadFileSize += numread;//累计已下载大小
                // One progress message is sent per read of up to 1024 bytes.
                sendMsg(DOWN_SIZE_COUNT_IND, "count", String.valueOf(downLoadFileSize / 1000));
            }
        } finally {
            // Each close has its own try, so a failure closing the file still lets the network
            // stream close.
            try {
                if (fos != null) fos.close();
            } catch (Exception ex) {
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
            try {
                if (is != null) is.close();
            } catch (Exception ex) {
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
        }
    }

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendMsg(int flag, String Key, String val) {
        Message msg = new Message();
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        bundle.putString(Key, val);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void sendMsg(int flag, String Key, String val, String Key2, String val2) {
        Message msg = new Message();
        msg.what = flag;
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        bundle.putString(Key, val);
        bundle.putString(Key2, val2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * From Android N on, the file is exposed through the FileProvider authority with read
     * permission granted; older versions pass a file URI with FLAG_ACTIVITY_NEW_TASK. The process
     * is then killed right after the installer activity is started.
     */
    public static void installApk(File file, Activity mContext) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction("android.intent.action.VIEW");
        Uri contentUri;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(mContext, "com.tortarel.JustErp.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        mContext.startActivityForResult(intent, 99);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Two characters per byte, high nibble first; the masks keep negative bytes in range, e.g.
     * 0x3C gives "3c" and -1 (0xFF) gives "ff".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // 取出这个字节的高4位（与0xf0与运算后右移4位），得到一个0-15之间的数据，通过HEX_DIGITS转换成16进制字符
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            // 取出这个字节的低位，与0x0f与运算，得到一个0-15之间的数据，通过HEX_DIGITS转换成16进制字符
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns the input unchanged if the digest is unavailable; the bytes come from the platform
     * default charset.
     */
    public static String md5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(source.getBytes());
            byte[] mess = digest.digest();
            source = toHexString(mess);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return source;
    }
}
