/*
 * Glide's application module: during setup Glide calls registerComponents, which swaps the loader
 * Glide uses to turn a GlideUrl into an InputStream for one built on an OkHttp client.
 */
package com.meltelix.platform.flyControl.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import network.http.core.client.factory.OkHttpClients;

import java.io.InputStream;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override // com.bumptech.glide.module.AppGlideModule
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Load network images through the shared OkHttp client
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpClients.create()));
    }
}
