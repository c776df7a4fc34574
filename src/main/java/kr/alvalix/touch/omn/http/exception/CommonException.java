/*
 * Checked exception that carries a response body string, returned as-is by getResponseBody, with
 * no message or cause set.
 */
package kr.alvalix.touch.omn.http.exception;

public class CommonException extends Exception {

    private String responseBody;

    public CommonException(String responseBody) {
        super();
        this.responseBody = responseBody;
    }

    public String getResponseBody()
    {
        return responseBody;
    }

}
