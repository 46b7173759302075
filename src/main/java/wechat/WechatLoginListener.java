package wechat;

/**
 * Result of a WeChat sign-in.
 */
public interface WechatLoginListener {
    void onSuccess(String openId, String accessToken);

    void onError(String error);
}
