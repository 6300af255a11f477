/*
 * Wraps a completion so that its byte counts are repeated as a type-4 state with no error. The
 * original request stays reachable through the request field.
 */
package app.request;

/** Type 4: the file is written; the wrapped request, the completion, follows once it is flushed. */
public final class ProgressRequest extends DownloadRequest {
    public final DownloadRequest request;

    public ProgressRequest(DownloadRequest request) {
        super(4, request.url, request.received, request.total, null);
        this.request = request;
    }
}
