/*
 * Holds one download's progress and runs its fetch on a pool thread. run opens an HTTP connection,
 * creates the target file and its folders, and copies the body. Along the way it reports status 2
 * once, then status 3 at most once every option ms, through the task's worker. A pause, seen as
 * status -2 between reads, closes the file and removes the task. Finishing the body or any error
 * also removes the task, with a snapshot of -3 or -1.
 */
package app.download;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.request.ProgressRequest;
import app.snapshot.Snapshot;

/**
 * The state of one download, and its fetch: status 10 waits for launch, 11 is launched, 2
 * connected, 3 receiving, -1 error, -2 paused, -3 completed.
 */
public final class DownloadScheduler implements Runnable {
    public final DownloadTask task;
    public final Object lock = new Object();
    public volatile int status;
    /**
     * Stays -1 until the response length is read. getContentLengthLong also gives -1 when the
     * server sends no length.
     */
    public volatile long total = -1;
    public volatile long received;
    public final SpeedMeter speedMeter = new SpeedMeter();
    public FileOutputStream out;

    /** Receiving speed over the last second or more. */
    public static final class SpeedMeter {
        public long kilobytes;
        private long lastTime;
        private long lastReceived;

        public void update(long received, long now) {
            // The first call only starts the window, so kilobytes stays 0 until a call at least
            // 1000 ms later.
            if (lastTime == 0) {
                lastTime = now;
            } else if (now - lastTime >= 1000) {
                // The rate in KiB per second: 512000 bytes over 1000 ms gives 512000 * 1000 / 1024
                // / 1000 = 500.
                kilobytes = (received - lastReceived) * 1000 / 1024 / (now - lastTime);
                lastTime = now;
                lastReceived = received;
            }
        }
    }

    public DownloadScheduler(DownloadTask task) {
        this.task = task;
    }

    public int getId() {
        return task.getId();
    }

    /** Puts the received bytes on the disk and closes the file; later calls do nothing. */
    public void flush() {
        FileOutputStream file = out;
        // Clearing out before closing means a second call sees null and returns at once.
        out = null;
        if (file == null) {
            return;
        }
        try (FileOutputStream closing = file) {
            closing.getFD().sync();
        } catch (IOException e) {
            // A failed sync or close surfaces as an unchecked exception, so callers need no throws
            // clause.
            throw new UncheckedIOException(e);
        }
    }

    public Snapshot errorSnapshot(Throwable error) {
        status = -1;
        return new Snapshot(-1, this, error);
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            int code = connection.getResponseCode();
            // Codes 400 and above become an IOException. The catch below reports it as an error
            // carrying the code and message.
            if (code >= 400) {
                throw new IOException(code + " " + connection.getResponseMessage());
            }
            total = connection.getContentLengthLong();
            // When targetPath is null, new File throws, and the catch below reports that as an
            // error.
            File file = new File(task.targetPath());
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            status = 2;
            task.worker.assign(new Snapshot(2, this, null));
            // Starting at minus option makes now - reported at least option on the first chunk, so
            // the first bytes received are always reported.
            long reported = -task.option;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // status is volatile, so a pause set from another thread is seen before the
                    // next write.
                    if (status == -2) {
                        out.close();
                        DownloadRegistry.list.remove(task, new Snapshot(-2, this, null));
                        return;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    long now = SystemClock.uptimeMillis();
                    speedMeter.update(received, now);
                    // With option 300 and a report at 1000 ms, chunks at 1100 and 1250 ms are not
                    // reported, and the one at 1310 ms is.
                    if (now - reported >= task.option) {
                        reported = now;
                        status = 3;
                        task.worker.assign(new Snapshot(3, this, null));
                    }
                }
            }
            status = -3;
            // A completed download is wrapped in a ProgressRequest, while pauses and errors pass
            // the bare snapshot.
            DownloadRegistry.list.remove(task, new ProgressRequest(new Snapshot(-3, this, null)));
        } catch (Throwable t) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                // the error below is what the listener hears of
            }
            DownloadRegistry.list.remove(task, errorSnapshot(t));
        }
    }
}
