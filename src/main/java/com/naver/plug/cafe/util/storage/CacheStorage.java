/*
 * Returns, and creates when needed, directories under the SDK context's cache folder.
 */
package com.naver.plug.cafe.util.storage;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.File;
import java.util.Locale;

public class CacheStorage {

    private static final CacheStorage instance = new CacheStorage();

    public static CacheStorage getInstance() {
        return instance;
    }

    public File getDirectory(CacheStorageType type) {
        File dir = GlinkSdk.getContext().getCacheDir();
        if (type != null) {
            // The enum name is lowercased with Locale.US so the folder name doesn't change with
            // the device language.
            dir = new File(dir, type.name().toLowerCase(Locale.US));
        }
        dir.mkdirs();
        return dir;
    }
}
