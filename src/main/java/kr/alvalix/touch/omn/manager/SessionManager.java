/*
 * Stores the login session string and the push token in the package-named private preferences, and
 * splits the session into member id, name and code fields. setSession parses a semicolon-separated
 * list of key=value pairs, URL-decodes the name, and commits the raw string together with the
 * three fields. clearSession wipes WebView cookies and removes the session and member keys, but
 * leaves the push token. isLogin treats any non-empty stored session as logged in.
 */
package kr.alvalix.touch.omn.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.alvalix.touch.omn.App;

public class SessionManager {

    public static SessionManager mInstance = new SessionManager();

    public static synchronized SessionManager getInstance() {

        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

    private static final String KEY_SESSION = "KEY_SESSION";
    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";

    private static final String KEY_MEMBER_ID = "KEY_MEMBER_ID";
    private static final String KEY_MEMBER_NAME = "KEY_MEMBER_NAME";
    private static final String KEY_MEMBER_CODE = "KEY_MEMBER_CODE";

    public void clearSession() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(App.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance is switched on before the removal calls, and sync then writes the
        // cleared cookie state to storage.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();

        SharedPreferences.Editor editor = App.getInstance()
                .getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE).edit();
        editor.remove(KEY_SESSION);
        editor.remove(KEY_MEMBER_ID);
        editor.remove(KEY_MEMBER_NAME);
        editor.remove(KEY_MEMBER_CODE);
        editor.commit();
    }

    /**
     * For "MemId=a1; MemNm=A%20B; MemCd=7", splitting on ';' and then on '=' gives MemId to a1,
     * MemNm to A%20B, which is decoded to "A B", and MemCd to 7. A null session throws
     * NullPointerException at the split.
     */
    public void setSession(String session) {

        HashMap<String, String> params = new HashMap<String, String>();
        String[] raw = session.split(";");
        for (String item : raw) {
            String[] keyValue = item.split("=");
            // Segments with fewer than two parts, such as an empty segment or a bare word, are
            // dropped. A repeated key keeps its last value, and a value that contains '=' keeps
            // only the text before its second '='.
            if (1 < keyValue.length)
                params.put(keyValue[0].trim(), keyValue[1].trim());
        }

        String memberId = params.get("MemId");
        String memberName = params.get("MemNm");
        String memberCode = params.get("MemCd");

        try {
            // Decoding turns %XX sequences into UTF-8 characters and '+' into a space; the catch
            // handles the checked exception this overload declares.
            if (memberName != null) memberName = URLDecoder.decode(memberName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE).edit();
        editor.putString(KEY_SESSION, session);
        // A key missing from the session yields null here, and putString with null removes the
        // key, so the matching getter returns "".
        editor.putString(KEY_MEMBER_ID, memberId);
        editor.putString(KEY_MEMBER_NAME, memberName);
        editor.putString(KEY_MEMBER_CODE, memberCode);
        editor.commit();
    }

    public String getSession() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        return pref.getString(KEY_SESSION, "");
    }

    public String getMemberName() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        return pref.getString(KEY_MEMBER_NAME, "");
    }

    public String getMemberCode() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        return pref.getString(KEY_MEMBER_CODE, "");
    }

    public void setPushToken(String token) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PUSH_TOKEN, token).commit();
    }

    public String getPushToken() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Activity.MODE_PRIVATE);
        return pref.getString(KEY_PUSH_TOKEN, "");
    }

    /**
     * Relies on the empty-string default in getSession, so a session that was never set or was
     * cleared reads as logged out.
     */
    public boolean isLogin() {
        return 0 < getSession().length();
    }

}
