/*
 * Volley string request whose response body is XML. parseNetworkResponse decodes the bytes as
 * UTF-8 and passes the text to AndroidUrlXmlParser. The text of the first androidUrl element
 * becomes the delivered result, and parse or read failures are logged and returned as a
 * VolleyError.
 */
package android_support;

import android.util.Log;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidUrlRequest extends StringRequest {
    private static final String TAG = AndroidUrlRequest.class.getSimpleName();

    static final class AndroidUrlXmlParser {
        /**
         * Pulls events until the first one named androidUrl, which is its start tag, and nextText
         * then returns that element's text. With no such element the loop stops at the end of the
         * document, where nextText throws XmlPullParserException.
         */
        public static String extractAndroidUrl(String xml)
                throws XmlPullParserException, IOException {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if ("androidUrl".equals(parser.getName())) {
                    break;
                }
            }
            return parser.nextText();
        }
    }

    public AndroidUrlRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = EncodingUtils.getString(response.data, "UTF-8");
            // No cache entry is passed, so Volley does not store this result in its cache.
            return Response.success(AndroidUrlXmlParser.extractAndroidUrl(body), null);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Failed to parse response", e);
            return Response.error(new VolleyError(e));
        } catch (IOException e) {
            Log.e(TAG, "Failed to parse response", e);
            return Response.error(new VolleyError(e));
        }
    }
}
