/*
 * Test-only shadow of android.content.res.AssetManager. Robolectric's list(path) answers every file
 * below path (e.g. "dir/sub/f.txt"); Android answers only the direct entries ("dir"). This keeps
 * Robolectric's asset loading and cuts each answer down to the direct entries, as Android does.
 */
package com.pelranor.common;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetTree extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> direct = new LinkedHashSet<>();
        for (String name : all) {
            int slash = name.indexOf('/');
            direct.add(slash < 0 ? name : name.substring(0, slash));
        }
        return direct.toArray(new String[0]);
    }
}
