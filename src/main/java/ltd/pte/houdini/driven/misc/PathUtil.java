package ltd.pte.houdini.driven.misc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Where a picked or taken file lies.
 */
public class PathUtil {

    /**
     * The file path of a file: or content: Uri, including the app's own FileProvider Uris of
     * pictures taken with the camera; null when the content provider gives none.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()).getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True for http and https Uris, which are already uploaded.
     */
    public static boolean isRemoteUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
