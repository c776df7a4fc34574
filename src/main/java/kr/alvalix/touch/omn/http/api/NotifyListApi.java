/*
 * Fetches the notification list as XML with a GET and turns each <list> element into a
 * NotifyModel. The models are returned in document order in an ArrayList, which onResult receives.
 */
package kr.alvalix.touch.omn.http.api;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.alvalix.touch.omn.http.ApiUrl;
import kr.alvalix.touch.omn.http.Request;
import kr.alvalix.touch.omn.model.NotifyModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NotifyListApi extends Request {

    public NotifyListApi(Context context) {
        super(context);

        this.serviceUrl = ApiUrl.API_NOTIFY_URL;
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

        // Starts empty, so a reply with no <list> elements gives an empty list rather than null.
        ArrayList<Object> list = new ArrayList<Object>();

        if (doc.getElementsByTagName("list").getLength() > 0) {
            // getElementsByTagName matches <list> at any depth, not only directly under the root.
            NodeList nodeList = doc.getElementsByTagName("list");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                NotifyModel model = new NotifyModel();
                // The cast holds because getElementsByTagName returns only elements.
                Element element = (Element)node;

                // Each child is looked up among this element's descendants. If any of the five is
                // missing, item(0) is null, the whole parse throws, and onFailure gets the
                // exception with no partial list.
                String code = element.getElementsByTagName("code").item(0).getTextContent();
                String push = element.getElementsByTagName("push").item(0).getTextContent();
                String message = element.getElementsByTagName("message").item(0).getTextContent();
                String newGb = element.getElementsByTagName("new_gb").item(0).getTextContent();
                String regDt = element.getElementsByTagName("regDate").item(0).getTextContent();

                model.setCode(code);
                model.setPush(push);
                model.setMessage(message);
                // new_gb is stored as its raw text; nothing here checks its value.
                model.setNew(newGb);
                model.setRegDt(regDt);

                list.add(model);
            }
        }

        return list;
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
