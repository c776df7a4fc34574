package kr.alvalix.touch.omn.http;

/**
 * Endpoint URLs on BASE_URL. Entries with %s or %d are String.format templates and must be
 * formatted before use. The system property api.base.url points them at another server.
 */
public class ApiUrl {
    public static final String BASE_URL = System.getProperty("api.base.url", "https://www.newsportal.example");
    public static final String API_NOTIFY_URL = BASE_URL + "/nws_web/mapi/noti_list_v2.aspx";
    public static final String API_NOTIFY_READ_URL = BASE_URL + "/NWS_Web/mapi/noti_view.aspx";
    public static final String API_BADGE_COUNT_URL = BASE_URL + "/NWS_Web/MAPI/noti_count_v2.aspx";
    public static final String API_LOGOUT_URL = BASE_URL + "/NWS_Web/MAPI/set_logout.aspx";
    /**
     * Format order is push token (%s), gb (%d), then setup (%s). AlarmSetApi fills them in that
     * order, with setup as Y or N.
     */
    public static final String API_ALARM_SET_URL = BASE_URL + "/NWS_Web/mapi/setpush.aspx?token=%s&gb=%d&setup=%s&device=2";
    public static final String API_ALARM_LIST_URL = BASE_URL + "/NWS_Web/mapi/getpush.aspx";

    public static final String API_VERSION_CHECK = BASE_URL + "/NWS_Web/mapi/checkver.aspx";
    public static final String API_UPDATE_PUSH_TOKEN = BASE_URL + "/NWS_Web/Mapi/updatetoken.aspx";

    /**
     * %s takes the push token, filled by AllowPushApi.
     */
    public static final String API_ALLOW_PUSH = BASE_URL + "/NWS_Web/mapi/noti_start.aspx?device=2&token=%s";
}
