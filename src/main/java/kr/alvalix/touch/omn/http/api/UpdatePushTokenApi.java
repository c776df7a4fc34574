/*
 * Sends a push-token update with a GET and treats a plain-text body of exactly "0" as success.
 */
package kr.alvalix.touch.omn.http.api;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import kr.alvalix.touch.omn.http.ApiUrl;
import kr.alvalix.touch.omn.http.Request;

public class UpdatePushTokenApi extends Request {
    public UpdatePushTokenApi(Context context) {
        super(context);

        this.serviceUrl = ApiUrl.API_UPDATE_PUSH_TOKEN;
        this.method = "GET";
    }

    @Override
    protected Object parseContent(Header[] headers, String body) throws Exception {
        try {
            // The comparison is exact: "0" gives true, while " 0", a 0 followed by a newline, or
            // the "" passed for an empty body give false.
            if ("0".equals(body)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d("response", body);
        }

        return false;
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
