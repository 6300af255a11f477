/*
 * Holds the one shared TaskList that downloads are looked up in and removed from as they end.
 */
package app.download;

import app.net.TaskList;

public final class DownloadRegistry {
    public static final TaskList list = new TaskList();
}
