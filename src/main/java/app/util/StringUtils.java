package app.util;

import java.io.File;

public final class StringUtils {
    /** Read by the download code; nothing sets it. */
    public static int flag;

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
