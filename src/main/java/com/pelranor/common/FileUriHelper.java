/*
 * Builds a Uri for a file: on Android 7.0 and later through the FileProvider registered under the
 * package name plus ".provider", before that a plain file Uri.
 */
package com.pelranor.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class FileUriHelper {
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }
}
