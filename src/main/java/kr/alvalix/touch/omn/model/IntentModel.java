package kr.alvalix.touch.omn.model;

import java.io.Serializable;

/**
 * The page a deep link asks MainActivity to load.
 */
public class IntentModel implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
