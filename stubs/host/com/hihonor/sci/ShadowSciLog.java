package com.hihonor.sci;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Stand-in for the native SCI library's logging (SciLog): writes to android.util.Log, which
 * Robolectric's ShadowLog keeps for a test to read, and appends each line to the running log under
 * the name the app set (SciSys.initNative or SciUplog.setLogFileInfoNative: folder, name, size and
 * count) in the library's work path (SciSys.getLogPathInWorkPath), from which the app copies it into
 * the folder. A file past the size is closed as name_1 (name_1 moving to name_2, and so on, count
 * files in all) and handed to SciUplogCb.uplogCbUplogFileClosed.
 */
@DoNotInstrument
@Implements(value = SciLog.class, isInAndroidSdk = false)
public class ShadowSciLog {
    @Implementation
    protected static void d(String tag, String pcLog, Object... args) {
        Log.d(tag, format(pcLog, args), throwable(args));
        write("D", tag, format(pcLog, args));
    }

    @Implementation
    protected static void i(String tag, String pcLog, Object... args) {
        Log.i(tag, format(pcLog, args), throwable(args));
        write("I", tag, format(pcLog, args));
    }

    @Implementation
    protected static void e(String tag, String pcLog, Object... args) {
        Log.e(tag, format(pcLog, args), throwable(args));
        write("E", tag, format(pcLog, args));
    }

    @Implementation
    protected static void logApi(String tag, String pcLog) {
        Log.i(tag, "[API] " + pcLog);
        write("I", tag, "[API] " + pcLog);
    }

    @Implementation
    protected static void logNty(String tag, String pcLog) {
        Log.i(tag, "[NTY] " + pcLog);
        write("I", tag, "[NTY] " + pcLog);
    }

    @Implementation
    protected static void logQoePrintNative(String pcLog) {
        Log.i("QoE", pcLog);
        write("I", "QoE", pcLog);
    }

    private static synchronized void write(String level, String tag, String text) {
        SciLogCfg cfg = ShadowSciSys.st().logCfg;
        if (cfg == null || cfg.fileName == null || cfg.fileName.isEmpty()) {
            return;
        }
        String name = new File(cfg.fileName).getName();
        File file = new File(ShadowSciSys.getLogPathInWorkPath(), name);
        if (cfg.fileSize > 0 && file.length() >= cfg.fileSize) {
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            for (long i = cfg.fileCount - 1; i >= 1; i--) {
                File older = i == 1 ? file : new File(file.getParent(), name.substring(0, dot) + "_" + (i - 1)
                        + name.substring(dot));
                older.renameTo(new File(file.getParent(), name.substring(0, dot) + "_" + i + name.substring(dot)));
            }
            file.delete();
            if (cfg.fileCount > 1) {
                SciUplogCb.uplogCbUplogFileClosed(
                        new File(file.getParent(), name.substring(0, dot) + "_1" + name.substring(dot)).getPath());
            }
        }
        file.getParentFile().mkdirs();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date()) + " " + level
                + "/" + tag + ": " + text + "\n";
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("ShadowSciLog", "log file not written: " + file, e);
        }
    }

    private static String format(String pattern, Object[] args) {
        if (pattern == null || args == null || args.length == 0) {
            return String.valueOf(pattern);
        }
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
