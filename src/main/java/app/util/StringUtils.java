/*
 * Joins a folder and a file name with the platform separator.
 */
package app.util;

import java.io.File;

public final class StringUtils {
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
