/*
 * Static logging facade: each public method fixes a priority and forwards to log. log adds a
 * header naming the caller's file, line and method, then sends the text to LogPrinter for
 * priorities 1 to 6 or to JsonLogger for 7. When no tag is given, the caller's file name becomes
 * the tag.
 */
package com.elvaren.aimera.camera.log;

public class Logger {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static boolean enabled = true;

    public static void info(Object object) {
        log(3, null, object);
    }

    public static void error(Object object) {
        log(5, null, object);
    }

    public static void errorWithTag(String tag, Object... args) {
        log(5, tag, args);
    }

    /**
     * A call with a single String argument, such as error("x"), resolves to error(Object) instead
     * and prints "x" with the file name as tag. error("T", "x") uses "T" as the tag.
     */
    public static void error(String tag, Object... args) {
        log(5, tag, args);
    }

    public static void warn(String tag, Object... args) {
        log(4, tag, args);
    }

    public static void d(Object object) {
        log(2, null, object);
    }

    public static void trace(Object object) {
        log(1, null, object);
    }

    private static void log(int priority, String tag, Object... object) {
        if (!enabled) {
            return;
        }
        String[] msgs = buildHeader(tag, object);
        tag = msgs[0];
        String message = msgs[1];
        String header = msgs[2];
        switch (priority) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                LogPrinter.printChunked(priority, tag, header + message);
                return;
            case 7:
                JsonLogger.printJson(tag, message, header);
                return;
            default:
                return;
        }
    }

    private static String[] buildHeader(String tag, Object... object) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Index 5 steps past the stack-walk frames, buildHeader, log and the public method. It
        // therefore reaches the real caller only when the call goes through exactly one of the
        // public methods.
        int index = 5;
        String callerClassName = elements[index].getFileName();
        String callerMethodName = elements[index].getMethodName();
        int callerLineNumber = elements[index].getLineNumber();
        // Capitalizes the first letter, so onCreate becomes OnCreate, giving a header such as "[
        // (MainActivity.java:42)#OnCreate ] ".
        callerMethodName = callerMethodName.substring(0, 1).toUpperCase() + callerMethodName.substring(1);
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        builder.append("(");
        builder.append(callerClassName);
        builder.append(":");
        builder.append(callerLineNumber);
        builder.append(")");
        builder.append("#");
        builder.append(callerMethodName);
        builder.append(" ] ");
        String header = builder.toString();
        if (tag == null) {
            tag = callerClassName;
        }
        // object is null only when a null array is passed to a varargs method, as in warn("T",
        // (Object[]) null). A single null argument arrives as a one-element array and prints
        // "null".
        return new String[]{tag, object == null ? "Log with null object" : formatParams(object), header};
    }

    private static String formatParams(Object... object) {
        // A single argument prints on its own; none, or several, print as a list of params.
        if (object.length == 1) {
            Object o = object[0];
            return o == null ? "null" : o.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            // Example: the arguments ("a", null) give "\nParam[0] = a\nParam[1] = null\n", and no
            // arguments give just "\n".
            builder.append("\n");
            int length = object.length;
            for (int i = 0; i < length; i++) {
                if (object[i] == null) {
                    builder.append("Param");
                    builder.append("[");
                    builder.append(i);
                    builder.append("]");
                    builder.append(" = ");
                    builder.append("null");
                    builder.append("\n");
                } else {
                    builder.append("Param");
                    builder.append("[");
                    builder.append(i);
                    builder.append("]");
                    builder.append(" = ");
                    builder.append(object[i].toString());
                    builder.append("\n");
                }
            }
            return builder.toString();
        }
    }
}
