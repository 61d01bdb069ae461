/*
 * Turns a Uri into a filesystem path, either by copying its content into the app's files directory
 * (copyToCacheFile, copyUriToFile, copyStream) or by reading the _data column a provider reports
 * (queryDataColumn, getPathFromMediaUri, getPathFromDocumentUri). getPathFromUri chooses between
 * these routes. A shared instance keeps the Context that getPathFromUri uses, while the other
 * methods take a Context argument.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathResolver {
    public static UriPathResolver instance = null;
    public Context context;

    public UriPathResolver(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; the Context passed on later calls is ignored, so
     * the first caller's Context stays in use.
     */
    public static UriPathResolver getInstance(Context context) {
        if (instance == null) {
            instance = new UriPathResolver(context);
        }
        return instance;
    }

    public final void copyUriToFile(Context context, Uri uri, File targetFile) {
        try {
            // A null stream means nothing is copied and no file is created here.
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is != null) {
                FileOutputStream fos = new FileOutputStream(targetFile);
                copyStream(is, fos);
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting on failure lets callers treat an existing target file as a complete copy.
            targetFile.delete();
        }
    }

    /**
     * Copies input to output in 2048-byte chunks, flushes, and returns the total byte count. Both
     * given streams are closed on return or on error, and close failures are ignored. The int
     * count wraps past Integer.MAX_VALUE bytes.
     */
    public final int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];
        BufferedInputStream in = new BufferedInputStream(input, 2048);
        BufferedOutputStream out = new BufferedOutputStream(output, 2048);
        int count = 0;
        try {
            while (true) {
                int n = in.read(buffer, 0, 2048);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
            return count;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A file scheme returns its path directly. API 24 and up always copies to a private file. API
     * 19 to 23 resolves through the document provider. Below API 19 queries the media column.
     */
    public String getPathFromUri(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return copyToCacheFile(this.context, uri);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getPathFromDocumentUri(this.context, uri) : getPathFromMediaUri(uri);
    }

    /**
     * Returns the _data value of the first matching row, or null for a null or empty cursor. A
     * cursor without that column throws IllegalArgumentException, and the cursor is always closed.
     */
    public final String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a name from the current time in milliseconds followed by the text after the last
     * character 47 in the path, e.g. time 1000 and segment img give 1000img; if that character is
     * absent, the name ends in null.
     */
    public final String generateFileName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf(47);
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return System.currentTimeMillis() + fileName;
    }

    /**
     * Copies the content into the app files directory and returns that path, or null when the copy
     * failed, since copyUriToFile then deletes the file.
     */
    public final String copyToCacheFile(Context context, Uri uri) {
        File filesDir = context.getFilesDir();
        String fileName = generateFileName(uri);
        // The name is empty only when uri is null, because the time prefix is always present; the
        // .jpg suffix is added whatever the content type.
        if (!TextUtils.isEmpty(fileName)) {
            File outputFile = new File(filesDir + File.separator + fileName + ".jpg");
            copyUriToFile(context, uri, outputFile);
            return outputFile.exists() ? outputFile.getAbsolutePath() : null;
        }
        return null;
    }

    @SuppressLint("NewApi")
    public final String getPathFromDocumentUri(Context context, Uri uri) {
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // The document id is split at the colon into a volume and a relative path; only
                // the primary volume is mapped, and other volumes fall through to null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a numeric row id and appended to the
                // public downloads URI; a non-numeric id throws NumberFormatException.
                return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
            } else {
                if (isMediaDocument(uri)) {
                    // The part before the colon picks the media table, and the part after it is
                    // matched against _id.
                    String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                    String type = parts[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri that is not a document is queried for _data directly.
            return queryDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                uri.getPath();
            }
        }
        return null;
    }

    public final String getPathFromMediaUri(Uri uri) {
        String path = null;
        String[] projection = {"_data"};
        // query may return null, which leaves path null; otherwise the first row's _data is read
        // and the cursor closed.
        Cursor cursor = this.context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /**
     * These three authority checks select the provider branch in getPathFromDocumentUri.
     */
    public final boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public final boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public final boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
