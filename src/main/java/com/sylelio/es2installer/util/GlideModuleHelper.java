package com.sylelio.es2installer.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module of the application.
 */
public class GlideModuleHelper extends AppGlideModule {
}
