package callback;

/** Gets a request's failure: the HTTP status and message, or -1 when the server could not be reached. */
public interface ErrorCallback {
    void onError(int code, String msg);
}
