/*
 * Writes Android log lines tagged with a class's simple name, at debug, info, warning or error
 * level.
 */
package platform.push.util;

import android.util.Log;

/**
 * 按类名打 tag 的日志，消息可带 printf 参数
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    private static String format(String msg, Object... args) {
        // With no args the text is logged as is, so a '%' needs no escaping and null logs as null;
        // with args, String.format applies.
        return args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
    }

    public void d(String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public void i(String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public void w(String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public void e(String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }
}
