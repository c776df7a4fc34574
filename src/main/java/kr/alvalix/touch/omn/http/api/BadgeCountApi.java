/*
 * Fetches the badge count as XML with a GET and returns the text of the reply's first <count>
 * element.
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

public class BadgeCountApi extends Request {

    public BadgeCountApi(Context context) {
        super(context);

        this.serviceUrl = ApiUrl.API_BADGE_COUNT_URL;
        this.method = "GET";
    }

    @Override
    protected Object parseContent(Header[] headers, String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // external entities resolve to nothing
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // Malformed XML, or the "" that Request passes for an empty body, throws here, and Request
        // routes the exception to onFailure.
        Document doc = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        doc.getDocumentElement().normalize();

        // The count is returned as the raw String, not a number, or as null when no <count> tag
        // exists. onResult callers must therefore handle null and do any integer parsing
        // themselves.
        String countText = null;
        if (doc.getElementsByTagName("count").getLength() > 0) { // 태그가 있는 경우.
           countText = doc.getElementsByTagName("count").item(0).getTextContent();
        }

        return countText;
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
