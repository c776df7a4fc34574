/*
 * Wraps one asynchronous HTTP call per subclass instance. A subclass constructor sets method and
 * serviceUrl, and callers add headers, query text, form parameters or files. request() then
 * attaches the session cookie, sends the call through an AsyncHttpClient and reports back through
 * a RequestHandler. Response bodies are decoded with the chosen encoding and handed to the
 * subclass's parseContent, whose result reaches onResult; HTTP errors, network errors and parse
 * exceptions all arrive at onFailure as exceptions. The start time stored in onStart is shared
 * with the success and failure callbacks, which log the elapsed time.
 */
package kr.alvalix.touch.omn.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.security.SignatureException;

import kr.alvalix.touch.omn.http.exception.CommonException;
import kr.alvalix.touch.omn.http.exception.NetworkException;
import kr.alvalix.touch.omn.manager.AppLogManager;
import kr.alvalix.touch.omn.manager.SessionManager;
import kr.alvalix.touch.omn.util.DateUtil;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class Request {
	public static final int STATUS_CODE_UNAUTHORIZED = 401;
    public static final int STATUS_CODE_BAD_REQUEST = 400;
    public static final int STATUS_CODE_SERVER_ERROR = 500;

    /**
     * Set by each subclass constructor. request() compares it case-insensitively and sends
     * nothing, firing no callback, unless it is GET, POST, PUT, DELETE or HEAD.
     */
    protected String method;
    protected String serviceUrl;
    /**
     * Raw text appended to serviceUrl for GET and DELETE only. It is joined with no separator, so
     * it must carry its own "?" or "&".
     */
    protected String parameter;

    /**
     * Written in onStart and read in onSuccess and onFailure to compute elapsed milliseconds for
     * the log lines.
     */
    private long startTimeStamp;

    private AsyncHttpClient httpClient;
    private Context context;
    /**
     * Sent with GET, POST, PUT and HEAD calls; the DELETE branch of request() does not pass them.
     */
    private RequestParams params = new RequestParams();
    private String encoding = "UTF-8";

    public Request(Context context) {
        super();
        this.context = context;
        this.httpClient = new AsyncHttpClient();
        // 7000 milliseconds, a 7 second timeout.
        this.httpClient.setTimeout(7000);
    }

    public void cancel() {
        // Cancels the calls this client started for the same context; true lets calls already
        // running be interrupted.
        httpClient.cancelRequests(context, true);
    }

    public void addHeader(String key, String value) {
        httpClient.addHeader(key, value);
    }
    
	public void addGetParam(String param) {
		// Replaces any earlier value rather than adding to it.
		parameter = param;
	}
	
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addFile(String key, String path) {
        try {
            params.put(key, new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        httpClient.setTimeout(7000);
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Callback base with empty bodies, so callers override only the events they need. onResult
     * receives whatever parseContent returned, and onFailure receives the exception from every
     * error path.
     */
    public static class RequestHandler {
        public void onStart() {
        }

        public void onFinish() {
        }

        public void onResult(Object object) {
        }

        public void onFailure(Exception error) {
        }
    }

    public void request(final RequestHandler requestHandler) {

        try {
            setHeaderParameter(serviceUrl);
        } catch (SignatureException e) {
            e.printStackTrace();
            // After the failure is reported, execution continues and the request below is still
            // sent.
            requestHandler.onFailure(e);
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Stamped when the library starts the call, so the logged time covers only the
                // network round trip.
                startTimeStamp = System.currentTimeMillis();
                if (requestHandler != null) {
                    requestHandler.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (requestHandler != null) {
                    requestHandler.onFinish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String time = DateUtil.getElapsedSeconds(System.currentTimeMillis() - startTimeStamp);
                try {
                    AppLogManager.printRequestLog(" serviceUrl :: " + serviceUrl + " params :: " + params +  " / statusCode :: " + statusCode + " / " + time + " / responseBody :: " + ((responseBody == null || responseBody.length == 0) ? "" : new String(responseBody, encoding)));
                    // A null or empty body becomes "" before parseContent, so subclasses never
                    // receive null. Any exception from decoding or parsing, such as malformed XML
                    // or a missing tag, goes to onFailure instead of onResult.
                    Object object = parseContent(headers, (responseBody == null || responseBody.length == 0) ? "" : new String(responseBody, encoding));
                    if (requestHandler != null) {
                        requestHandler.onResult(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestHandler != null) {
                        requestHandler.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String time = DateUtil.getElapsedSeconds(System.currentTimeMillis() - startTimeStamp);

                AppLogManager.printErrorLog("serviceUrl :: " + serviceUrl +  " / statusCode :: " + statusCode + " / error :: " + error.getMessage() +  " / params :: " + params + " / method :: " + method  + " / " + time + " / responseBody :: " + ((responseBody == null) ? "null" : new String(responseBody)));

                try {
                    // For 401, 400 and 500, the server's body, decoded with encoding, becomes the
                    // CommonException message. A null body makes the String constructor throw, and
                    // the catch below reports that exception instead.
                    if (STATUS_CODE_UNAUTHORIZED == statusCode) {
                        String message = new String(responseBody, encoding);
                        requestHandler.onFailure(new CommonException(message));
                        return;
                    } else if (STATUS_CODE_BAD_REQUEST == statusCode) {
                        String message = new String(responseBody, encoding);
                        requestHandler.onFailure(new CommonException(message));
                        return;
                    }  else if (STATUS_CODE_SERVER_ERROR == statusCode) {
                        String message = new String(responseBody, encoding);
                        requestHandler.onFailure(new CommonException(message));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestHandler != null) {
                        requestHandler.onFailure(e);
                    }
                    return;
                }

                try {
                    // Status 0 means no HTTP response arrived, so it joins unknown-host and
                    // connect-timeout errors as a NetworkException. For other codes, such as a 404
                    // with a body, the library error's message is wrapped in a plain Exception; an
                    // empty body gives an Exception with no message.
                    if (error instanceof UnknownHostException || error instanceof ConnectTimeoutException || statusCode == 0) {
                        requestHandler.onFailure(new NetworkException());
                    } else if (responseBody == null || responseBody.length == 0) {
                        requestHandler.onFailure(new Exception());
                    } else {
                        requestHandler.onFailure(new Exception(error.getMessage()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestHandler != null) {
                        requestHandler.onFailure(e);
                    }
                }
            }
        };

        // GET and DELETE append parameter to the URL; POST, PUT and HEAD use serviceUrl alone.
        if (method.equalsIgnoreCase("GET")) {
            httpClient.get(context, serviceUrl + ((parameter != null) ? parameter : ""), params, responseHandler);
        } else if (method.equalsIgnoreCase("POST")) {
            httpClient.post(context, serviceUrl, params, responseHandler);
        } else if (method.equalsIgnoreCase("PUT")) {
            httpClient.put(context, serviceUrl, params, responseHandler);
        } else if (method.equalsIgnoreCase("DELETE")) {
            httpClient.delete(context, serviceUrl + ((parameter != null) ? parameter : ""), responseHandler);
        } else if (method.equalsIgnoreCase("HEAD")) {
            httpClient.head(context, serviceUrl, params, responseHandler);
        }
    }

    private void setHeaderParameter(String url) throws SignatureException {
        // The cookie header is added only when the session string is non-empty.
        if (!SessionManager.getInstance().getSession().isEmpty()) {
            addHeader("Cookie", SessionManager.getInstance().getSession());
        }
    }

    /**
     * Receives the decoded body ("" when empty). Its return value goes to onResult, and anything
     * it throws goes to onFailure.
     */
    protected abstract Object parseContent(Header[] headers, String body) throws Exception;

    /**
     * Each subclass shown returns null here.
     */
    protected abstract Object parseErrorCode(Header[] headers, String body) throws Exception;
}
