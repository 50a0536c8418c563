/*
 * Authorizes Pusher channel subscriptions by posting the channel name and socket id to an HTTP
 * endpoint and returning the endpoint's response body as the authorization string. The constructor
 * parses the endpoint once, and setHeaders supplies extra request headers. authorize makes one
 * blocking POST per call; it succeeds only on status 200 or 201 and otherwise throws
 * AuthorizationFailureException.
 */
package ltd.pte.houdini.driven.misc;

import com.pusher.client.AuthorizationFailureException;
import com.pusher.client.Authorizer;
import com.pusher.client.util.HttpAuthorizer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CustomHttpAuthorizer extends HttpAuthorizer implements Authorizer {
    private Map<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Extra pairs appended to the body after socket_id; values are URL-encoded, keys are written
     * as they are.
     */
    private Map<String, String> mQueryStringParameters = new HashMap<String, String>();
    private final URL endPoint;
    private final String ENCODING_CHARACTER_SET = "UTF-8";

    public CustomHttpAuthorizer(String endPointUrl) {
        super(endPointUrl);
        try {
            // Parsed here so a bad URL fails at construction, not on the first authorize call.
            endPoint = new URL(endPointUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Could not parse authentication end point into a valid URL", e);
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Stores the caller's map itself, so later changes to it show up in the next authorize
        // call.
        mHeaders = headers;
    }

    @Override
    public String authorize(String channelName, String socketId) throws AuthorizationFailureException {
        try {
            // Builds a form-style body. For example, channel "private-chat" and socket "1234.5678"
            // give channel_name=private-chat&socket_id=1234.5678, since URLEncoder leaves letters,
            // digits, '-' and '.' unchanged.
            StringBuffer body = new StringBuffer();
            body.append("channel_name=");
            body.append(URLEncoder.encode(channelName, ENCODING_CHARACTER_SET));
            body.append("&socket_id=");
            body.append(URLEncoder.encode(socketId, ENCODING_CHARACTER_SET));
            for (String key : mQueryStringParameters.keySet()) {
                body.append("&");
                body.append(key);
                body.append("=");
                body.append(URLEncoder.encode(mQueryStringParameters.get(key), ENCODING_CHARACTER_SET));
            }

            HttpURLConnection connection;
            if (isSSL()) {
                connection = (HttpsURLConnection) endPoint.openConnection();
            } else {
                connection = (HttpURLConnection) endPoint.openConnection();
            }

            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Redirects are not followed, so a 3xx reply reaches the status check and is reported
            // as a failure.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(body.toString().getBytes().length));
            // Caller headers are set after the defaults, so a header with the same name replaces
            // the default value.
            for (String key : mHeaders.keySet()) {
                connection.setRequestProperty(key, mHeaders.get(key));
            }
            connection.setUseCaches(false);

            try {
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                try {
                    wr.writeBytes(body.toString());
                    wr.flush();
                } finally {
                    wr.close();
                }

                InputStream inputStream = connection.getInputStream();
                String data;
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer response = new StringBuffer();
                try {
                    while ((data = bufferedReader.readLine()) != null) {
                        response.append(data);
                    }
                } finally {
                    bufferedReader.close();
                }
                // Read after the body has been consumed; the response text becomes either the
                // return value or the exception message.
                int code = connection.getResponseCode();
                // Successful authorisations should return a 200 or 201
                if (code == 200 || code == 201) {
                    return response.toString();
                } else {
                    throw new AuthorizationFailureException(response.toString());
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new AuthorizationFailureException(e);
        }
    }
}
