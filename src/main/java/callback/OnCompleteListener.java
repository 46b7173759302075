package callback;

/** As complete(): called once a request has ended, whatever its outcome. As failure(): called when the server could not be reached. */
public interface OnCompleteListener {
    default void onComplete() {
    }

    default void onFailure() {
    }
}
