/*
 * Writes a crash report for any uncaught exception to a dated log file in the app's external
 * folder, then optionally hands the exception on. The constructor reads the package's version
 * once, and every report reuses it. When chaining is requested, it also captures whichever default
 * handler is installed at that moment. The report is assembled in a StringBuilder and written only
 * if external storage is mounted. The captured handler is invoked whether or not the write
 * happened.
 */
package ixsavio.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Обработчик исключений, запись в файл
 */

final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.getDefault());
    private final DateFormat fileFormatter = new SimpleDateFormat("dd-MM-yy", Locale.getDefault());
    /**
     * Null unless chaining was requested; it is read at construction, so this handler must be
     * created before it is installed as the default.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    private String versionName;
    private int versionCode;

    ExceptionHandler(Context context, boolean nestedHandler) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            versionName = "Unknow";
            versionCode = 0;
        }
        // With nestedHandler false the crash stops here and no platform handler runs after the
        // report.
        if (nestedHandler) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        } else {
            previousHandler = null;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final String state = Environment.getExternalStorageState();
        final Date dateNow = new Date(System.currentTimeMillis());
        // If storage is not mounted, no report is built at all, but the chained handler is still
        // called below.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            final StringBuilder report = new StringBuilder();
            final String date = formatter.format(dateNow);
            report.append(date)
                    .append("\n")
                    .append(String.format(Locale.getDefault(), "Version: %s (%d)\n", versionName, versionCode))
                    .append(t.toString()).append("\n");
            processThrowable(e, report);
            report.append("\n\n\n");
            // The file name carries only the day, so all crashes on one day go to the same file.
            // The three blank lines appended above keep those reports apart.
            final File file = new File(IxsaVio.pathIxsaVio, String.format("error-%s.log", fileFormatter.format(dateNow)));
            final File fileDir = file.getParentFile();
            // Short-circuit: mkdirs runs only when the directory does not already exist.
            boolean ok = fileDir.isDirectory() || fileDir.mkdirs();
            if (ok) {
                try {
                    Files.writeFile(file, report.toString(), true);
                } catch (final IOException e2) {
                    // throw away. Do not do anything
                }
            }
        }
        if (previousHandler != null) {
            // call original handler
            previousHandler.uncaughtException(t, e);
        }
    }

    /**
     * Walks the cause chain recursively, printing one block per throwable from outermost to
     * innermost, and stops at the first null cause.
     */
    private void processThrowable(final Throwable e, final StringBuilder report) {
        if (e == null) {
            return;
        }
        final StackTraceElement[] stackTrace = e.getStackTrace();
        report.append("Exception: ")
                .append(e.getClass().getName()).append("\n")
                .append("Message: ").append(e.getMessage()).append("\n")
                .append("Stacktrace:\n");
        for (final StackTraceElement stackTrace1 : stackTrace) {
            report.append("\t").append(stackTrace1.toString()).append("\n");
        }
        processThrowable(e.getCause(), report);
    }
}
