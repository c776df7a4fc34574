/*
 * Fetches version information with a GET and returns the text of the XML reply's first <version>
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

public class VersionCheckApi extends Request {
    public VersionCheckApi(Context context) {
        super(context);
        this.serviceUrl = ApiUrl.API_VERSION_CHECK;
        this.method = "GET";
    }

    @Override
    protected Object parseContent(Header[] headers, String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // external entities resolve to nothing
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        // Parsing failures, such as an empty or malformed body, surface in the parse above and
        // reach onFailure.
        doc.getDocumentElement().normalize();

        // The version is returned as the raw String, untrimmed and not compared with anything. A
        // reply without <version> throws NullPointerException, which Request reports through
        // onFailure.
        return doc.getElementsByTagName("version").item(0).getTextContent();
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
