/*
 * Each start call runs one database copy on a new thread, picking source and target by the action
 * string, then posts a success or failure toast to the main thread. The live database, the copy in
 * the app's external "backup" folder and the copy in its downloads folder all share the database's
 * file name. Any action string other than the three named ones is treated as a backup.
 */
package com.talsazo.utility.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.talsazo.utility.R;

import org.litepal.LitePal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database file on a worker thread and shows the outcome. "backupDatabase" copies it
 * into the app's backup folder, "exportDatabase" into its downloads folder, "importDatabase"
 * puts the exported copy back in place of the database and "recoveryDatabase" puts the backup back.
 */
public class BackupTask {
    public Context context;

    public BackupTask(Context context) {
        this.context = context;
    }

    public void start(String action) {
        // start returns at once; the result arrives only as a toast.
        new Thread(() -> {
            boolean done;
            String path;
            try {
                SQLiteDatabase db = LitePal.getDatabase();
                File database = new File(db.getPath());
                // Both copies are named after the database file, so a recovery or import reads
                // back exactly the file a backup or export wrote.
                File backup = new File(context.getExternalFilesDir("backup"), database.getName());
                File export = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), database.getName());
                // The database is closed so the file is complete; the next query opens it again.
                db.close();
                switch (action) {
                    case "recoveryDatabase":
                        // Recovery and import overwrite the live database file in place with the
                        // saved copy.
                        copy(backup, database);
                        path = backup.getPath();
                        break;
                    case "importDatabase":
                        copy(export, database);
                        path = export.getPath();
                        break;
                    case "exportDatabase":
                        copy(database, export);
                        path = export.getPath();
                        break;
                    default:
                        copy(database, backup);
                        path = backup.getPath();
                        break;
                }
                done = true;
            } catch (IOException e) {
                LogUtils.errorWithStack(e);
                done = false;
                // The exception message takes the place of the path in the toast. For example, a
                // missing backup file makes copy throw FileNotFoundException.
                path = e.getMessage();
            }
            showResult(action, done, path);
        }).start();
    }

    private void showResult(String action, boolean done, String path) {
        int message;
        switch (action) {
            case "recoveryDatabase":
                message = done ? R.string.msg_recovery_successful : R.string.msg_recovery_failed;
                break;
            case "importDatabase":
                message = done ? R.string.msg_import_successful : R.string.msg_import_failed;
                break;
            case "exportDatabase":
                message = done ? R.string.msg_export_successful : R.string.msg_export_failed;
                break;
            default:
                message = done ? R.string.msg_backup_successful : R.string.msg_backup_failed;
                break;
        }
        // Toasts must be shown on the main thread, so the result is posted there from the worker
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (done) {
                ToastUtils.showSuccess(context, context.getString(message), path);
            } else {
                ToastUtils.showError(context, context.getString(message), path);
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        // FileOutputStream truncates the target, so the target ends up an exact copy; both streams
        // are closed even when a read or write throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
