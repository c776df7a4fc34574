/*
 * Calls the notification view endpoint with a GET and returns true when the XML reply's first
 * <result> reads OK, in any case.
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

public class NotifyReadApi extends Request {
    public NotifyReadApi(Context context) {
        super(context);

        // Only the bare URL is set here; Request's addGetParam or addParam supply any query before
        // request() is called.
        this.serviceUrl = ApiUrl.API_NOTIFY_READ_URL;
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
        // Same check as the logout reply: "ok" and "OK" both give true. A reply without <result>
        // throws NullPointerException, which Request sends to onFailure.
        return doc.getElementsByTagName("result").item(0).getTextContent().compareToIgnoreCase("OK") == 0;
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
