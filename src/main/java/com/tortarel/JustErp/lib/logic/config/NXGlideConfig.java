/*
 * Glide module that replaces Glide's network loader for GlideUrl-to-InputStream loads with an
 * OkHttp-based one built on the shared client from OkHttpUtils, so image downloads use that
 * client's timeouts. applyOptions leaves Glide's defaults untouched.
 */
package com.tortarel.JustErp.lib.logic.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.OkHttpClient;

public class NXGlideConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = OkHttpUtils.getClient();
        Proxy httpProxy =  new Proxy(Proxy.Type.HTTP, new InetSocketAddress("203.0.113.20", 8886));
        //构建器结果未被使用，加载仍使用原客户端
        client.newBuilder().proxy(httpProxy);
        // replace drops Glide's existing loaders for this model and data pair, so only this
        // factory serves GlideUrl loads.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
