/*
 * getPath tries the cheap ways first. A file Uri gives its own path. A document Uri gives a path
 * built from the external storage provider's id, or a _data column looked up in the downloads or
 * media provider. A plain content Uri gives its _data column, if that file exists. Every branch
 * that finds no path falls through to copyToCache, which writes the content stream into the app's
 * cache folder and returns the copy's path. queryDataColumn and copyToCache close their own
 * cursors and streams.
 */
package utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked file into a file path the readers can open.
 */
public class UriPathUtils {

    /**
     * The file's path: a file Uri's own path, a document or media Uri's file on storage, or, when
     * the provider names no file, a copy of the content in the cache folder under its display name.
     * null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries its path, so nothing is queried.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris exist from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids look like "primary:Download/a.png". Only the primary volume is mapped, to
                // the external storage root followed by the part after the colon.
                String[] split = docId.split(":");
                // The length check covers ids with no colon, for which split[1] does not exist.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // An id with a raw: prefix carries the path itself after the four prefix
                // characters.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Numeric ids are looked up in the public downloads table; a non-numeric id
                    // throws, is logged, and falls through to copying.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    String path = queryDataColumn(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                // The part of the id before the colon picks the media table; for example,
                // "image:42" queries the images table for _id 42.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                String path = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                if (path != null) {
                    return path;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = queryDataColumn(context, uri, null, null);
            // The path is used only if the file exists on disk; the document branches return their
            // paths without this check.
            if (path != null && new File(path).exists()) {
                return path;
            }
        }
        // Reached for every Uri that no branch resolved, including non-primary volumes and failed
        // lookups.
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. A provider that throws, or that returns no such
            // column, leads to null in both cases.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Index 0 is DISPLAY_NAME, the only column requested.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            // Without a display name, the last path segment names the copy; with neither, nothing
            // is copied.
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // Only the last part of the name is kept, so the copy always lands directly in the cache
        // folder, replacing any file of the same name.
        File target = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB blocks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The finally block still closes both streams after this return.
            return target.getPath();
        } catch (IOException e) {
            // After a failed read or write, the partly written file stays in the cache and null is
            // returned.
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
