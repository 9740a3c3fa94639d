/*
 * Downloads one URL into a file on OkNetCore's shared OkHttp client, with the result reported to a
 * listener from OkHttp's background thread. getDownRequest resets the counters, enqueues the call
 * and keeps it in mCall so stop can cancel it. The response body is copied to the file in
 * 2048-byte chunks, and mAlreadyDownLength and mTotalLength track progress. A failed HTTP status,
 * a file that cannot be opened or a broken copy each reach onDownloadFail.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownUtil {
    private static final String TAG = "OkHttpDownUtil";


    private Call mCall;
    /**
     * Each call to getDownRequest overwrites these fields, so one instance tracks only its latest
     * download.
     */
    private String mDownUrl;
    private File mPath;
    private long mAlreadyDownLength = 0;
    /**
     * Set from contentLength(), which OkHttp reports as -1 when the length is unknown.
     */
    private long mTotalLength = 0;
    private int mSign = 0;

    public interface OnDownloadOverListener  {
        void onDownloadOver();

        void onDownloadFail(String msg);
    }

    public void getDownRequest(String downUrl,File saveFilePathAndName,OnDownloadOverListener onDownloadOverListener){
        mSign=1;
        mDownUrl=downUrl;
        mPath=saveFilePathAndName;
        mAlreadyDownLength=0;
        // A malformed URL makes the Request builder throw here, before anything is enqueued.
        final Request request = new Request.Builder().url(mDownUrl).get().build();
//        这个call可以取消当前的请求
         mCall = OkNetCore.newInstance().getClient().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadOverListener.onDownloadFail(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                        // Non-2xx responses are closed and reported as "code message", and no file
                        // is created.
                        if (!response.isSuccessful()) {
                            response.close();
                            onDownloadOverListener.onDownloadFail(response.code() + " " + response.message());
                            return;
                        }
                        ResponseBody responseBody = response.body();
                        mTotalLength  = responseBody.contentLength();
                        InputStream inp= responseBody.byteStream();
                        FileOutputStream fileOutputStream;
                        try {
                            fileOutputStream=new FileOutputStream(mPath);
                        } catch (IOException e) {
                            response.close();
                            onDownloadOverListener.onDownloadFail(e.getMessage());
                            // After reporting the failure the exception is rethrown into OkHttp's
                            // callback, so the listener hears of it first.
                            throw e;
                        }
                        try {
                        byte[] bytes = new byte[2048];
                            // Each chunk adds its length, so after a full copy mAlreadyDownLength
                            // equals the bytes written; for example, 5000 bytes come in as reads
                            // of at most 2048 bytes, such as 2048, 2048 and 904.
                            for (int len=0;(len=inp.read(bytes))!=-1;){
                                mAlreadyDownLength+=len;
                                fileOutputStream.write(bytes, 0, len);
                            }
                            // Reached only when the whole body has been copied without an
                            // exception. An interrupted copy deletes the partial file.
                            onDownloadOverListener.onDownloadOver();
                        }
                        catch (Exception ex){
                            // 下载中断时删除残缺文件并通知监听器
                            mPath.delete();
                            onDownloadOverListener.onDownloadFail(ex.getMessage());
                        }
                        finally {
                            // Both streams are closed whether the copy finished or failed.
                            fileOutputStream.close();
                            inp.close();
                        }
                    }




        });
    }

    /**
     * Cancels only the most recent call; a cancelled call is reported to the listener through
     * onFailure as a download failure.
     */
    public void stop(){
        if (mCall != null) {
            mCall.cancel();
        }
    }



}
