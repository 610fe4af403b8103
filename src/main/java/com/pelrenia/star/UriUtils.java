/*
 * Maps an image URI from a picker to a file path. File URIs and URIs without a scheme are read
 * directly, and the content resolver is asked for content URIs.
 */
package com.pelrenia.star;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * file: 或无scheme的uri取路径，content: 的uri取MediaStore的DATA列；都没有时返回null
     */
    public static String getRealFilePath(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Needs Utils.init to have run, because the context comes from Utils.
            Cursor cursor = Utils.getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // Only the first row is read. A provider without the DATA column, an empty cursor,
                // or any other scheme leaves path null.
                if (index > -1 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return path;
    }
}
