package qq;

/**
 * Result of a QQ sign-in.
 */
public interface QqLoginListener {
    void onSuccess(String openId, String accessToken);

    void onError(String error);
}
