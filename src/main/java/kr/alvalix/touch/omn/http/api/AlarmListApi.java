/*
 * Fetches the push notification settings as XML with a GET and turns the ten Y/N flags into a
 * PushSetting. The Request base class sends the call and passes the decoded body here, and the
 * PushSetting returned reaches onResult.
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
import kr.alvalix.touch.omn.model.PushSetting;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AlarmListApi extends Request {
    public AlarmListApi(Context context) {
        super(context);

        // No query or parameters are set here; only what Request adds, such as the session cookie
        // when one exists, goes with the call.
        this.serviceUrl = ApiUrl.API_ALARM_LIST_URL;
        this.method = "GET";
    }

    /**
     * Parses the body as XML, reads the first element of each of ten tags, and maps each one to a
     * boolean.
     */
    @Override
    protected Object parseContent(Header[] headers, String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // external entities resolve to nothing
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // The body was already decoded with Request's encoding; it is re-encoded as UTF-8 bytes
        // for the parser.
        Document doc = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        // Merges adjacent text nodes throughout the document.
        doc.getDocumentElement().normalize();

        // Every tag is required. If one is missing, item(0) is null, getTextContent throws
        // NullPointerException, and Request reports it through onFailure.
        String ingul = doc.getElementsByTagName("ingul").item(0).getTextContent();
        String main = doc.getElementsByTagName("main").item(0).getTextContent();
        String opinion = doc.getElementsByTagName("opinion").item(0).getTextContent();
        String goodfee = doc.getElementsByTagName("goodfee").item(0).getTextContent();
        String selnewat = doc.getElementsByTagName("selnewat").item(0).getTextContent();
        String inews = doc.getElementsByTagName("inews").item(0).getTextContent();
        String jim = doc.getElementsByTagName("jim").item(0).getTextContent();
        String etiq = doc.getElementsByTagName("etiq").item(0).getTextContent();
        String selsrsat = doc.getElementsByTagName("selsrsat").item(0).getTextContent();
        String selgrpat = doc.getElementsByTagName("selgrpat").item(0).getTextContent();

        PushSetting setting = new PushSetting();
        // Only "Y" in either case counts as on: "y" gives true, while "N", "" or " Y" with a
        // leading space give false.
        setting.setIngul(ingul.compareToIgnoreCase("Y") == 0);
        setting.setMain(main.compareToIgnoreCase("Y") == 0);
        setting.setOpinion(opinion.compareToIgnoreCase("Y") == 0);
        setting.setGoodfee(goodfee.compareToIgnoreCase("Y") == 0);
        setting.setSelnewat(selnewat.compareToIgnoreCase("Y") == 0);
        setting.setInews(inews.compareToIgnoreCase("Y") == 0);
        setting.setJim(jim.compareToIgnoreCase("Y") == 0);
        setting.setEtiq(etiq.compareToIgnoreCase("Y") == 0);
        setting.setSelsrsat(selsrsat.compareToIgnoreCase("Y") == 0);
        setting.setSelgrpat(selgrpat.compareToIgnoreCase("Y") == 0);

        return setting;
    }

    @Override
    protected Object parseErrorCode(Header[] headers, String body) throws Exception {
        return null;
    }
}
