/*
 * Sends a push token with a GET and reports, from the XML reply, whether the server answered ok.
 */
package kr.alvalix.touch.omn.http.api;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.alvalix.touch.omn.http.ApiUrl;
import kr.alvalix.touch.omn.http.Request;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AllowPushApi extends Request {
    public AllowPushApi(Context context, String token) {
        super(context);
        // The token fills the template's %s as given, without URL encoding.
        this.serviceUrl = String.format(ApiUrl.API_ALLOW_PUSH, token);
        this.method = "GET";
    }

    @Override
    protected Object parseContent(Header[] headers, String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // external entities resolve to nothing
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        doc.getDocumentElement().normalize();

        // Only the first <result> is read. A reply without one throws NullPointerException, which
        // Request passes to onFailure.
        String result = doc.getElementsByTagName("result").item(0).getTextContent();
        // Lower-casing makes "OK", "Ok" and "ok" all true; any other text is false.
        return ("ok".equals(result.toLowerCase()));
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
