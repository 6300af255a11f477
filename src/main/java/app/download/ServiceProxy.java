/*
 * Holds the single download-service callback, a CallbackTask of kind 21 that wraps a
 * DownloadStarter.
 */
package app.download;

import app.state.CallbackTask;

public final class ServiceProxy {
    public static final CallbackTask instance = new CallbackTask(21, new DownloadStarter());
}
