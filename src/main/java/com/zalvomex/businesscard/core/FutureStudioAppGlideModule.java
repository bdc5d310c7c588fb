/*
 * Empty annotated AppGlideModule that lets Glide's annotation processor generate the app-wide API.
 */
package com.zalvomex.businesscard.core;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class FutureStudioAppGlideModule extends AppGlideModule {

}
