package callback;

/** Gets the body of a request that the server answered with a 2xx status. */
public interface SuccessCallback {
    void onSuccess(String response);
}
