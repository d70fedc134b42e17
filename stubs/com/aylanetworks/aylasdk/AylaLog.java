// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aylanetworks.aylasdk.error.PreconditionError;

import java.util.ArrayDeque;

/** Logging to the console and, once initialized, to a log kept for the "send logs" e-mail. */
public class AylaLog {

    public enum LogLevel { Debug, Info, Warning, Error, None }

    private static final int MAX_LINES = 2000;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static String logName;
    private static LogLevel consoleLevel = LogLevel.Debug;
    private static LogLevel fileLevel = LogLevel.None;

    public static synchronized void initAylaLog(String sessionName, String logFileName,
            LogLevel console, LogLevel file) throws PreconditionError {
        if (logFileName == null || logFileName.isEmpty()) {
            throw new PreconditionError("A log file name is required");
        }
        logName = logFileName;
        consoleLevel = console == null ? LogLevel.Debug : console;
        fileLevel = file == null ? LogLevel.None : file;
    }

    public static void d(String tag, String message) {
        log(LogLevel.Debug, tag, message);
    }

    public static void e(String tag, String message) {
        log(LogLevel.Error, tag, message);
    }

    private static synchronized void log(LogLevel level, String tag, String message) {
        if (level.ordinal() >= consoleLevel.ordinal()) {
            if (level == LogLevel.Error) {
                Log.e(tag, String.valueOf(message));
            } else {
                Log.d(tag, String.valueOf(message));
            }
        }
        if (logName != null && level.ordinal() >= fileLevel.ordinal()) {
            lines.addLast(InMemoryCloud.now() + " " + level + " " + tag + ": " + message);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }

    /** An e-mail intent with the body followed by the kept log; null without a context. */
    public static synchronized Intent getEmailIntent(Context context, String[] to, String subject, String body) {
        if (context == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(body == null ? "" : body);
        text.append("\n\n--- ").append(logName == null ? "log" : logName).append(" ---\n");
        for (String line : lines) {
            text.append(line).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }
}
