/*
 * Maps file names to type numbers by extension and each type to its storage folder. Copies single
 * files or whole folders from the assets or the file system. Builds a view intent for a file and
 * reads the package name of an APK. The methods are static and hold no state beyond the extension
 * table. getNameFromUri is the shared step that strips folders and query strings before any
 * extension is read.
 */
package net.zenvotro.winbase.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Files of the download folders: the type of a file from its name, the folder each type is kept
 * in, copies out of the assets ("assets://name") or the file system, and opening a file.
 * Types: 0 apk (10 is an apk the 398 list marks as the app), 1 video, 2 audio, 3 image, 4 text,
 * 5 web page, 6 pdf, 7 office document, 8 archive, 99 unknown.
 */
public class FileHelper {

    private static final String TAG = FileHelper.class.getSimpleName();

    private static final String ASSETS_PREFIX = "assets://";

    /**
     * The row index is the type number, so the rows must stay in type order. A new extension is
     * added to its row, and a new type is added at the end.
     */
    private static final String[][] TYPE_EXTENSIONS = {
            {"apk"},
            {"mp4", "3gp", "avi", "mkv", "flv", "rmvb", "wmv", "mov", "ts"},
            {"mp3", "wav", "amr", "aac", "ogg", "wma", "m4a"},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"txt", "json", "xml"},
            {"html", "htm"},
            {"pdf"},
            {"doc", "docx", "xls", "xlsx", "ppt", "pptx"},
            {"zip", "rar", "7z"},
    };

    /**
     * ctx may be null; the type comes from the name's extension.
     */
    public static int getFileType(Context ctx, Uri uri) {
        return uri == null ? 99 : getFileType(ctx, uri.getLastPathSegment());
    }

    /**
     * The extension is the text after the last dot, lowercased. "Clip.MKV" gives "mkv", found in
     * row 1. "a.tar.gz" gives "gz", which is in no row and so gives 99. A name with no dot also
     * gives 99.
     */
    public static int getFileType(Context ctx, String pathOrUrl) {
        String name = getNameFromUri(pathOrUrl);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return 99;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        for (int type = 0; type < TYPE_EXTENSIONS.length; type++) {
            for (String e : TYPE_EXTENSIONS[type]) {
                if (e.equals(ext)) {
                    return type;
                }
            }
        }
        return 99;
    }

    /**
     * The folder files of this type go to, ending with a separator.
     */
    public static String getStorePathByType(int type) {
        // Text, pdf, office, archive and unknown types all share the general files folder.
        switch (type) {
            case 0:
            case 10:
                return DirConstants.DEFAULT_APP_DIR;
            case 1:
                return DirConstants.DEFAULT_VIDEO_DIR;
            case 2:
                return DirConstants.DEFAULT_AUDIO_DIR;
            case 3:
                return DirConstants.DEFAULT_IMG_DIR;
            case 5:
                return DirConstants.DEFAULT_WEB_DIR;
            default:
                return DirConstants.DEFAULT_FILES_DIR;
        }
    }

    /**
     * The last segment of a path or URL, without its query: "http://h/a/b.zip?x=1" gives "b.zip".
     */
    public static String getNameFromUri(String uri) {
        if (uri == null) {
            return "";
        }
        // The query is cut before the last slash is looked for, so a slash inside the query cannot
        // shorten the name. A string without a slash comes back whole.
        int end = uri.indexOf('?');
        String path = end < 0 ? uri : uri.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * "assets://x" gives "x".
     */
    public static String getAssetsFilePath(String path) {
        return path.startsWith(ASSETS_PREFIX) ? path.substring(ASSETS_PREFIX.length()) : path;
    }

    /**
     * An ACTION_VIEW intent for the file, with the type its extension names (an apk installs).
     */
    public static Intent getOpenIntent(Context ctx, String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        if ("apk".equalsIgnoreCase(ext)) {
            mime = "application/vnd.android.package-archive";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime == null ? "*/*" : mime);
        return intent;
    }

    /**
     * Reads the package of an APK file; throws when the file is no APK.
     */
    public static AppInfo getAppInfo(Context ctx, File file, String pkg) throws Exception {
        // Flags 0 read only the basic package fields. A null result means the system could not
        // parse the file as a package.
        PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info == null) {
            throw new IOException("not an application file: " + file);
        }
        return new AppInfo(info.packageName);
    }

    /**
     * Copies an asset ("assets://x") or a file to the path to, making its folder. Returns the
     * bytes copied, 0 on failure.
     */
    public static int copyFile(Context ctx, String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (from.startsWith(ASSETS_PREFIX)) {
                in = ctx.getAssets().open(getAssetsFilePath(from));
            } else {
                in = new FileInputStream(from);
            }
            File dst = new File(to);
            dst.getParentFile().mkdirs();
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8 * 1024];
            int count = 0;
            int len;
            // Copies in 8 KB chunks until read returns no more data, making the destination's
            // folders first.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                count += len;
            }
            // An empty source also returns 0, so the result cannot tell an empty copy from a
            // failed one.
            return count;
        } catch (IOException e) {
            WinLog.e(TAG, "copy failed: " + from + " " + e.getMessage());
            return 0;
        } finally {
            UtilsClose.close(in);
            UtilsClose.close(out);
        }
    }

    /**
     * Copies the folder's files and subfolders into the folder to.
     */
    public static void copyFolder(Context ctx, String from, String to) {
        // listFiles gives null when from is no readable folder, and then nothing is copied. Each
        // subfolder recurses with the same name under to. Each file's failure is absorbed by
        // copyFile.
        File[] files = new File(from).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String dst = new File(to, file.getName()).getAbsolutePath();
            if (file.isDirectory()) {
                copyFolder(ctx, file.getAbsolutePath(), dst);
            } else {
                copyFile(ctx, file.getAbsolutePath(), dst);
            }
        }
    }

    /**
     * Makes the missing parent folders first. createNewFile leaves an existing file untouched.
     */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }
}
