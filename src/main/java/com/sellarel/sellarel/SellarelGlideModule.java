package com.sellarel.sellarel;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's compiler generate GlideApp, through which the app loads its images.
 */
@GlideModule
public final class SellarelGlideModule extends AppGlideModule {
}
