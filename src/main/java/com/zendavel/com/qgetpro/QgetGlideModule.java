/*
 * Glide app module that turns off scanning the manifest for modules.
 */
package com.zendavel.com.qgetpro;

import com.bumptech.glide.module.AppGlideModule;

public class QgetGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
