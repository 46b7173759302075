package config;

import android.os.Environment;

import date.DateUtils;

/**
 * The app's settings. The server address is read from the system property "lovechat.api"
 * (default the local stand-in); where callers read one value under several names, each name
 * holds that same value.
 */
public class AppConfig {
    public static final String BASE_URL = System.getProperty("lovechat.api", "http://127.0.0.1:8080/"), baseUrl = BASE_URL;
    public static final int PAGE_SIZE = 10;

    // Preference keys
    public static final String TOKEN = "token", TOKEN_KEY = TOKEN, KEY_TOKEN = TOKEN, tokenKey = TOKEN, token = TOKEN, PREF_USER_TOKEN = TOKEN;
    public static final String KEY_NAME = "name", KEY_USER_NAME = KEY_NAME, userName = KEY_NAME;
    public static final String KEY_PORTRAIT = "portrait", KEY_USER_HEAD = KEY_PORTRAIT;
    public static final String KEY_VIP = "vip", KEY_USER_VIP = KEY_VIP, vipKey = KEY_VIP;
    public static final String userId = "userId", userPhone = "userPhone";
    public static final String suspendWindow = "suspendWindow", FLOAT_WINDOW_KEY = suspendWindow;
    public static final String HOME_PAGE_CACHE = "homePage", KEY_HOME_CACHE = HOME_PAGE_CACHE, indexResponseKey = HOME_PAGE_CACHE;
    /** The service WeChat id that the home page reply carries, copied before WeChat opens. */
    public static final String LINK_WECHAT = "linkWechat", KEY_LINK_WECHAT = LINK_WECHAT, WECHAT_LINK_KEY = LINK_WECHAT,
            KEY_SERVICE_WECHAT = LINK_WECHAT;
    public static final String PAY_SUCCESS_MESSAGE_KEY = "paySuccessMessage";
    public static final String RATED = "rated", RATED_FLAG = RATED;
    public static final String KEY_GUIDE_VIDEO = "guideVideo", VIDEO_PROMPT_KEY = KEY_GUIDE_VIDEO;
    public static final String KEY_GUIDE_VISIBLE = "guideVisible", VIDEO_PLAYED_KEY = KEY_GUIDE_VISIBLE, showPrivacy = "showPrivacy",
            KEY_PERMISSION_ASKED = "permissionAsked", SEARCH_HISTORY = "searchHistory", PREF_LAST_DOWNLOAD_LENGTH = "lastDownloadLength";

    /** The release time (-Dlovechat.release, default this start); ten days after it the login screen offers WeChat and QQ instead of SMS. */
    public static String KEY_LOGIN_TIME = System.getProperty("lovechat.release", DateUtils.format("yyyy-MM-dd HH:mm"));

    // Pages, each followed by an id
    public static final String CASE_DETAIL_URL = BASE_URL + "api/case/detailPage?id=", ARTICLE_URL = CASE_DETAIL_URL,
            ARTICLE_DETAIL_URL = CASE_DETAIL_URL, articleBaseUrl = CASE_DETAIL_URL, articleDetailUrl = CASE_DETAIL_URL,
            CONTENT_URL = CASE_DETAIL_URL, WEB_BASE_URL = CASE_DETAIL_URL, DETAIL_URL = CASE_DETAIL_URL,
            DETAIL_URL_PREFIX = CASE_DETAIL_URL, SHARE_URL_PREFIX = CASE_DETAIL_URL;
    public static final String QUESTION_DETAIL_URL = BASE_URL + "api/youaskianswer/detailPage?id=";
    public static final String COURSE_INTRO_URL = BASE_URL + "api/curriculum/detailPage?id=";
    public static final String VIDEO_URL = BASE_URL + "files/clip.mp4", GUIDE_VIDEO_URL = VIDEO_URL;
    public static final String qrCodeUrl = BASE_URL + "files/p1.png";

    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath();
    public static boolean isDownloading, isLoading;
}
