/*
 * Holds the portal's web page addresses and checks whether a URL belongs to the portal's https
 * domains. Constants built on WEB_BASE_URL are full addresses, while the rest are host-less paths;
 * those containing %s are String.format templates.
 */
package kr.alvalix.touch.omn.http;

import java.net.URI;

public class WebUrl {
    public static final String WEB_BASE_URL = "https://m.newsportal.example";
    public static final String WEB_HOME_URL = WEB_BASE_URL + "/nws_web/index_mobile.aspx";
    public static final String WEB_ONAIR_URL = WEB_BASE_URL + "/NWS_Web/Mobile/mov_main.aspx";

    public static final String WEB_MEMBER_BASE_URL = "https://member.newsportal.example";
    /**
     * Path only, with no host. WEB_LOGIN_PARAM is the matching query template, with one %s for the
     * token.
     */
    public static final String WEB_LOGIN_URL = "/NWS_Web/Mem/Mem_Login.aspx";
    public static final String WEB_LOGIN_PARAM = "?gb=4&token=%s";

    public static final String WEB_MEMBER_EDIT_URL = "/NWS_Web/Mem/Mem2015_Upd_Mbl.aspx";
    public static final String WEB_CHANGE_PASSWORD_URL = "/NWS_Web/Mem/Mem2015_Upd_Pw_Mbl.aspx";

    public static final String WEB_NOTIFY_URL = "/NWS_Web/Mobile/notify.aspx";
    public static final String WEB_NEWS_URL = WEB_BASE_URL + "/NWS_Web/Mobile/at_pg.aspx?CMPT_CD=PUSH&CNTN_CD=%s";
    public static final String WEB_LOGOUT_URL = "/NWS_Web/Mobile/logout.aspx";
    public static final String WEB_SETTING_URL = "/NWS_Web/Mobile/setting.aspx";
    public static final String WEB_JJIM_URL = WEB_BASE_URL + "/NWS_Web/Mobile/i_Room/myroom.aspx?MEM_CD=%s";

    public static final String WEB_POLICY_URL = "/NWS_Web/Mobile/company/policy.aspx";
    public static final String WEB_TERMS_URL = "/NWS_Web/Help/srv/h_help_policy01_m.aspx";

    /**
     * True for https pages on the portal's own domains; a page named from outside the app opens
     * only then.
     */
    public static boolean isPortalUrl(String url) {
        // A string that is not a valid URI, or a null url, lands in the catch and yields false.
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            return "https".equals(uri.getScheme()) && uri.getRawUserInfo() == null && host != null
                    && (host.endsWith(".newsportal.example") || host.endsWith(".mobile-portal.example"));
        } catch (Exception e) {
            return false;
        }
    }
}
