/*
 * Wraps android.util.Log with a global on/off switch and a minimum priority, and copies each
 * accepted message as a timestamped line appended to a file through FileUtil. The static
 * initializer calls setLogSwitch, which turns logging on only when a "log" directory already
 * exists under external storage, and then points fileName at log.txt inside it. The short
 * overloads (Context plus resource id, message only, message plus throwable) fill in the class tag
 * and forward to the tag-taking methods. Those methods make the final logSwitch and level checks
 * before calling Log and the file writer. All state is static and shared by every caller, with no
 * synchronization.
 */
package com.seldato.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogUtil {

    /**
     * Default tag used by the overloads that take no tag; println(priority, msg) and
     * isLoggable(level) use it too.
     */
    private static final String tag = LogUtil.class.getSimpleName();

    /**
     * The v, d, i, w and e methods that take a tag check this before writing, and so do println
     * and isLoggable; while it is false nothing reaches logcat or the file. The static block
     * replaces its declared value as soon as the class loads.
     */
    private static boolean logSwitch = false;

    /**
     * <code>ASSERT = 7;</code>
     */
    private static int level = android.util.Log.VERBOSE;

    /**
     * Full path of the log file, assigned only inside setLogSwitch when the directory check
     * passes. While it stays null, the v, d, i, w and e(tag, msg) methods skip the file and write
     * to logcat alone.
     */
    private static String fileName = null;

    static {
        // Runs setLogSwitch(false) once at class load, so logging starts enabled exactly when the
        // external "log" directory exists at that moment. A directory created later has no effect
        // until setLogSwitch is called again.
        setLogSwitch(logSwitch);
    }

    /**
     * A new formatter per call keeps threads from sharing one SimpleDateFormat. "HH" is the
     * 24-hour clock, so 13:05 and 01:05 print differently. Returns null if
     * formatting throws.
     */
    private static String getDate() {
        SimpleDateFormat formatter;
        Calendar calendar;
        String str = null;
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());// 取当前时间
            str = formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Messages whose priority is below this value are dropped, using the Log constants from
     * VERBOSE (2) to ASSERT (7). For example, setLevel(Log.WARN) lets only w and e calls through,
     * and setLevel(Log.ASSERT) silences e as well, since ERROR is 6. println ignores the level
     * entirely.
     */
    public static void setLevel(int level) {
        LogUtil.level = level;
    }

    public static boolean isLogSwitch() {
        return logSwitch;
    }

    /**
     * Passing false does not simply disable logging. It probes external storage for a "log"
     * directory and, if one is found, sets fileName and reassigns the parameter to true, so the
     * field ends up true. Passing true enables logcat output and leaves fileName as it was, which
     * is null if the directory was never found. If the directory is absent, false is stored and
     * fileName keeps any earlier value.
     */
    public static void setLogSwitch(boolean logSwitch) {
        if (!logSwitch) {
            try {
                File file = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "log");
                if (file != null && file.exists() && file.isDirectory()) {
                    fileName = file.getPath() + File.separator + "log.txt";
                    logSwitch = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.logSwitch = logSwitch;
    }

    /**
     * The string resource is looked up only after the level check, so filtered calls never touch
     * the Context; the logSwitch check comes later, in v(tag, msg).
     */
    public static void v(Context context, int resId) {
        if (android.util.Log.VERBOSE >= level) {
            String msg = context.getString(resId);
            v(msg);
        }
    }

    public static void v(String msg) {
        if (android.util.Log.VERBOSE >= level) {
            v(tag, msg);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (android.util.Log.VERBOSE >= level) {
            v(tag, msg, tr);
        }
    }

    /**
     * Final stage for VERBOSE: sends the message to logcat, then appends a line shaped like
     * "[<time>]  [MainActivity]  :started". If getDate returned null, the bracket holds the text
     * "null". The d, i, w and e versions follow the same steps at their own priority.
     */
    public static void v(String tag, String msg) {
        if (logSwitch && android.util.Log.VERBOSE >= level) {
            android.util.Log.v(tag, msg);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    /**
     * The throwable goes to logcat only; the file line carries just the message, with no stack
     * trace. The same holds for the d, i, w and e overloads that take a Throwable.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (logSwitch && android.util.Log.VERBOSE >= level) {
            android.util.Log.v(tag, msg, tr);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void d(Context context, int resId) {
        if (android.util.Log.DEBUG >= level) {
            String msg = context.getString(resId);
            d(msg);
        }
    }

    public static void d(String msg) {
        if (android.util.Log.DEBUG >= level) {
            d(tag, msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (android.util.Log.DEBUG >= level) {
            d(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (logSwitch && android.util.Log.DEBUG >= level) {
            android.util.Log.d(tag, msg);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logSwitch && android.util.Log.DEBUG >= level) {
            android.util.Log.d(tag, msg, tr);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void i(Context context, int resId) {
        if (android.util.Log.INFO >= level) {
            String msg = context.getString(resId);
            i(msg);
        }
    }

    public static void i(String msg) {
        if (android.util.Log.INFO >= level) {
            i(tag, msg);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (android.util.Log.INFO >= level) {
            i(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (logSwitch && android.util.Log.INFO >= level) {
            android.util.Log.i(tag, msg);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (logSwitch && android.util.Log.INFO >= level) {
            android.util.Log.i(tag, msg, tr);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void w(Context context, int resId) {
        if (android.util.Log.WARN >= level) {
            String msg = context.getString(resId);
            w(msg);
        }
    }

    public static void w(String msg) {
        if (android.util.Log.WARN >= level) {
            w(tag, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (android.util.Log.WARN >= level) {
            w(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (logSwitch && android.util.Log.WARN >= level) {
            android.util.Log.w(tag, msg);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logSwitch && android.util.Log.WARN >= level) {
            android.util.Log.w(tag, msg, tr);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void e(Context context, int resId) {
        if (android.util.Log.ERROR >= level) {
            String msg = context.getString(resId);
            e(msg);
        }
    }

    public static void e(String msg) {
        if (android.util.Log.ERROR >= level) {
            e(tag, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (android.util.Log.ERROR >= level) {
            e(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (logSwitch && android.util.Log.ERROR >= level) {
            android.util.Log.e(tag, msg);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logSwitch && android.util.Log.ERROR >= level) {
            android.util.Log.e(tag, msg, tr);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    /**
     * Unlike the other e overloads, this one does not call Log.e. It writes a fixed prefix plus
     * e.toString() to the log file and prints the stack trace to standard error. A null exception
     * makes it do nothing.
     */
    public static void e(String tag, Exception e) {
        if (logSwitch && android.util.Log.ERROR >= level) {
            if (null != e) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  : Exception异常： " + e.toString(), fileName);
                e.printStackTrace();
            }

        }
    }

    /**
     * Folds the exception into the message text: msg "load" with an exception gives "load: " +
     * e.toString(), and a null exception gives "load: null". The result goes through e(tag, msg),
     * so it reaches both logcat and the file.
     */
    public static void e(String tag, String msg, Exception e) {
        if (logSwitch && android.util.Log.ERROR >= level) {
            String error = e == null ? "null" : e.toString();
            e(tag, msg + ": " + error);
        }
    }

    public static void isLoggable(int level) {
        isLoggable(tag, level);
    }

    public static void isLoggable(String tag, int level) {
        if (logSwitch) {
            android.util.Log.isLoggable(tag, level);
        }
    }

    public static void println(int priority, String msg) {
        println(priority, tag, msg);
    }

    /**
     * Checks only logSwitch, not level, so any priority passed here is logged; the priority value
     * itself is not written to the file line.
     */
    public static void println(int priority, String tag, String msg) {
        if (logSwitch) {
            android.util.Log.println(priority, tag, msg);
            if (null != fileName) {
                FileUtil.writeStringToEnd("[" + getDate() + "]" + "  [" + tag
                        + "]  :" + msg, fileName);
            }

        }
    }

    public static void getStackTraceString(Throwable tr) {
        if (logSwitch) {
            android.util.Log.getStackTraceString(tr);
        }
    }

}
