/*
 * Each call formats one line as time, level/tag and content, and appends it together with any
 * stack trace in a single write. A failed write is reported to logcat and the entry is dropped.
 */
package com.quaralia.app.tencent.zb.live;

import android.util.Log;

import com.quaralia.core.application.FrmApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends LiveLog entries to live.log in the app's files directory.
 */
public class LogWriter {
    private static final String FILE_NAME = "live.log";

    /**
     * Static and synchronized, so entries from different threads are written one after another and
     * never interleave.
     */
    public static synchronized void write(String level, String tag, String content, Throwable tr) {
        if (FrmApplication.getContext() == null) {
            return;
        }
        File file = new File(FrmApplication.getContext().getFilesDir(), FILE_NAME);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        StringBuilder line = new StringBuilder(time).append(' ').append(level).append('/').append(tag)
                .append(": ").append(content).append('\n');
        if (tr != null) {
            line.append(Log.getStackTraceString(tr)).append('\n');
        }
        // true opens the file for appending; try-with-resources closes it after each entry.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line.toString());
        } catch (IOException e) {
            Log.w(tag, "live log not written", e);
        }
    }
}
