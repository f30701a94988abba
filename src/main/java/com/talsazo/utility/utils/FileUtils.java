/*
 * Resolves and manages files under one storage root: the app's external files directory, or its
 * internal files directory when external storage is unavailable. Sub-directory names such as
 * images, videos, tasks and temp are joined onto that root by getFilePath or getStoragePath. The
 * copy, save and transcode methods create parent directories before writing. Failures are logged
 * and reported as false, "" or null rather than thrown, so callers must check those values. The
 * temp directory holds copies of picked content Uris and transcoded videos until removeTempDir
 * deletes it.
 */
package com.talsazo.utility.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.ffmpeg.FFmpeg;
import com.talsazo.utility.InitApplication;
import com.talsazo.utility.utils.ffmpeg.ExecuteCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 应用存储目录 (外部files目录) 中的文件: images/ videos/ 媒体, tasks/ 任务文件与标签图片,
 * lvbin/ 转换后的图片, temp/ 转码临时文件
 */
public class FileUtils {

    /**
     * 存储根目录
     */
    public static File getStorageRoot() {
        Context context = InitApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not mounted, so every path built
        // from the root then points into internal storage.
        return root != null ? root : context.getFilesDir();
    }

    /**
     * 存储目录中的文件路径 (文件不一定存在); 文件名为空时返回""
     */
    public static String getFilePath(String dir, String filename) {
        // Covers null as well as "". Without this check, an empty name would resolve to the
        // directory itself.
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        return new File(new File(getStorageRoot(), dir), filename).getPath();
    }

    /**
     * 存储目录中已存在的文件路径, 不存在时返回""
     */
    public static String getMediaFile(String dir, String filename) {
        String path = getFilePath(dir, filename);
        // isFile is false for directories and for missing paths, so only an existing regular file
        // gives a non-empty result.
        return !path.isEmpty() && new File(path).isFile() ? path : "";
    }

    /**
     * 存储目录中的目录或文件路径, name为空时为目录本身
     */
    public static String getStoragePath(String dir, String name) {
        // There is no empty-name check here: with name "" the result is the directory path itself,
        // which removeTempDir, getPath and transcodeVideo rely on.
        return new File(new File(getStorageRoot(), dir), name).getPath();
    }

    /**
     * 将assets中的文件复制到存储目录 type+"s" 中
     */
    public static void copyAssetToStorage(Context context, String assetName, String targetName, String type) {
        // The directory is type plus "s", so type "image" writes into images/ and "video" into
        // videos/. An IOException is only logged; the caller gets no result.
        try (InputStream in = context.getAssets().open(assetName)) {
            copy(in, new File(getFilePath(type + "s", targetName)));
        } catch (IOException e) {
            LogUtils.error("copyAssetToStorage " + assetName + ": " + e.getMessage());
        }
    }

    public static boolean copyImage(String sourcePath, String targetName) {
        return copyFile(sourcePath, getFilePath("images", targetName));
    }

    public static boolean copyVideo(String sourcePath, String targetName) {
        return copyFile(sourcePath, getFilePath("videos", targetName));
    }

    private static boolean copyFile(String sourcePath, String targetPath) {
        try (InputStream in = new FileInputStream(sourcePath)) {
            copy(in, new File(targetPath));
            return true;
        } catch (IOException e) {
            LogUtils.error("copyFile " + sourcePath + ": " + e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        // Missing directories are created so the FileOutputStream below can open. An existing
        // target is truncated and overwritten.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 8192 bytes is written with its real length n.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /**
     * 扩展名, 含"." (如 ".jpg"); 没有时返回""
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        // The name is taken first, so dots in directory names are ignored. "clip.tar.gz" gives
        // ".gz", ".hidden" gives ".hidden", and "README" gives "".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * 选取的文件Uri对应的本地路径; content Uri 的内容先复制到temp目录. 无法读取时返回null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already names a local path and is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Used when the provider reports no display name or the query throws; the copy still goes
        // ahead under this name.
        String name = "picked";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // getName keeps only the last path segment, so a display name "a/b.jpg" becomes
                // "b.jpg" inside temp/.
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            LogUtils.error("getPath name: " + e.getMessage());
        }
        // A later pick with the same display name overwrites the earlier copy in temp/.
        File target = new File(getStoragePath("temp", ""), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider gives no stream; that case returns
            // null, the same as a failure.
            if (in == null) {
                return null;
            }
            copy(in, target);
            return target.getPath();
        } catch (Exception e) {
            LogUtils.error("getPath: " + e.getMessage());
            return null;
        }
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // A null or empty path does nothing, and the result of delete is ignored.
            new File(path).delete();
        }
    }

    /**
     * 删除转码临时目录
     */
    public static void removeTempDir() {
        // Deletes temp/ and everything in it, including transcodeVideo output, so callers must be
        // done with those files first.
        deleteRecursively(new File(getStoragePath("temp", "")));
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     * Individual failures are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 将视频转码为高height的H.264/AAC mp4, 写入temp目录中的targetName; 在调用者的线程中运行,
     * 通过callBack报告进度(百分比)、成功(输出文件完整路径)或失败
     */
    public static void transcodeVideo(int height, String sourcePath, String targetName, ExecuteCallBack callBack) {
        File target = new File(getStoragePath("temp", ""), targetName);
        target.getParentFile().mkdirs();
        // -y overwrites an earlier output of the same name. scale=-2:height keeps the aspect ratio
        // and rounds the width to an even number. yuv420p selects the widely playable pixel format
        // for H.264.
        String[] args = {"-y", "-i", sourcePath, "-vf", "scale=-2:" + height,
                "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", target.getPath()};
        // Progress is doneMs as a percentage of totalMs, capped at 100, and 0 while the total is
        // unknown. For example, 4500 of 9000 ms gives 50.
        int code = FFmpeg.execute(args, (doneMs, totalMs) ->
                callBack.onProgress(totalMs > 0 ? (int) Math.min(100, doneMs * 100 / totalMs) : 0, doneMs));
        // Success needs both exit code 0 and a non-empty output. length() is 0 for a missing file,
        // so a run that wrote nothing is reported as a failure.
        if (code == 0 && target.length() > 0) {
            callBack.onSuccess(code, target.getPath());
        } else {
            callBack.onFailure(code, "video transcoding failed (" + code + ")");
        }
    }

    /**
     * 保存为tasks目录中的JPEG, 返回完整路径, 失败时返回""
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        // A null bitmap gives "" without touching the disk.
        if (bitmap == null) {
            return "";
        }
        File target = new File(getFilePath("tasks", fileName));
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return target.getPath();
        } catch (IOException e) {
            LogUtils.error("saveBitmap: " + e.getMessage());
            return "";
        }
    }

    /**
     * 任务文件写入tasks目录 (UTF-8)
     */
    public static void saveTaskFile(String json, String fileName) {
        File target = new File(getFilePath("tasks", fileName));
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            // An existing task file with the same name is replaced, because FileOutputStream
            // truncates it.
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.error("saveTaskFile: " + e.getMessage());
        }
    }

    /**
     * 文件的MD5, 小写十六进制; 读取失败时返回""
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md5.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            // b & 0xff maps the signed byte to 0-255 so %02x prints exactly two digits: byte -1
            // gives "ff" and byte 10 gives "0a". The 16 digest bytes give 32 characters.
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.error("getFileMd5: " + e.getMessage());
            return "";
        }
    }

    public static long getFileSize(String path) {
        // length() is 0 for a missing file, so 0 does not distinguish a missing file from an empty
        // one.
        return new File(path).length();
    }
}
