/*
 * Sends one push-alarm on/off choice as a GET whose whole query is built in the constructor.
 */
package kr.alvalix.touch.omn.http.api;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import kr.alvalix.touch.omn.http.ApiUrl;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.manager.SessionManager;

public class AlarmSetApi extends Request {
    public AlarmSetApi(Context context, int gb, boolean yesNo) {
        super(context);

        // With push token abc, gb 3 and yesNo true, the URL is
        // .../setpush.aspx?token=abc&gb=3&setup=Y&device=2.
        this.serviceUrl = String.format(ApiUrl.API_ALARM_SET_URL, SessionManager.getInstance().getPushToken(), gb, yesNo ? "Y" : "N");
        this.method = "GET";
    }

    @Override
    protected Object parseContent(Header[] headers, String body) throws Exception {
        // The body is ignored; reaching onSuccess means true.
        return true;
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
