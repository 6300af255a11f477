package app.util;

import java.io.File;

public final class StringUtils {
    /** Log level of the download engine; 0 logs nothing beyond warnings. */
    public static int flag;

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
