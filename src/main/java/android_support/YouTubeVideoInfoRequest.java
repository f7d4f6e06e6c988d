/*
 * Volley string request whose response body is a form-encoded query string, decoded into
 * name/value pairs. When a stream map field is present, each comma-separated entry is decoded on
 * its own, and MP4 entries with an itag are kept per quality label with their signature appended.
 * Otherwise the HLS value is returned when both the live_playback and hlsvp fields exist. Every
 * other case falls back to StringRequest's plain body. buildVideoInfoUrl builds the info request
 * URL from a video page URL.
 */
package android_support;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EncodingUtils;

/**
 * Parses a YouTube video info response into the URL of a medium quality MP4 stream,
 * or of the HLS stream for live playback.
 */
public class YouTubeVideoInfoRequest extends StringRequest {

    public YouTubeVideoInfoRequest( String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener,
        errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A placeholder host is prefixed so the body can be parsed as a URI query; a body with
        // characters illegal in a URI makes URI.create throw IllegalArgumentException.
        URI uri = URI.create("http://www.path.com?" + EncodingUtils.getString(response.data, "UTF-8"));
        List<NameValuePair> nvps = URLEncodedUtils.parse(uri, "UTF-8");
        if(nvps != null && nvps.size()>0) {
            String url_encoded_fmt_stream_map = findParamValue(nvps, "url_encoded_fmt_stream_map");
            if (url_encoded_fmt_stream_map != null) {
                String[] stream_map = url_encoded_fmt_stream_map.split(",");
                HashMap<String, String> streams = new HashMap<String, String>();
                for (String stream : stream_map) {
                    // Each stream entry is itself a query-encoded string with fields such as type,
                    // itag, url, sig and quality.
                    List<NameValuePair> stream_def = URLEncodedUtils.parse(URI.create("http://www.path.com?" + stream),
                            "UTF-8");
                    String type = null;
                    try {
                        type = URLDecoder.decode(findParamValue(stream_def, "type"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (!hasParam(stream_def, "stereo3d")) {

                        String itag = hasParam(stream_def,"itag")?findParamValue(stream_def, "itag"):null;

                        // Entries flagged stereo3d were excluded above; an entry needs an itag and
                        // an MP4 type to be kept.
                        if (itag != null && type.contains("mp4")) {
                            String url = null;
                            try {
                                url = URLDecoder.decode(findParamValue(stream_def, "url"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                            url = String.format("%s&signature=%s", url, findParamValue(stream_def, "sig"));
                            String quality;
                            try {
                                quality = URLDecoder.decode(findParamValue(stream_def, "quality"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                            if (hasParam(stream_def, "stereo3d")) {
                                boolean stereo = Boolean.parseBoolean(findParamValue(stream_def, "stereo3d"));
                                if (stereo)
                                    quality += "-stereo3d";
                            }
                            // The first URL seen for a quality label is kept, and later entries
                            // with the same label do not replace it.
                            if (!streams.containsKey(quality) || streams.get(quality)==null)
                                streams.put(quality, url);
                        }
                    }
                }
                // Yields the stream labelled "medium", or a null result when no MP4 entry had that
                // label.
                return Response.success(streams.get("medium"), null);
            }else if(
                    hasParam(nvps,"live_playback") && hasParam(nvps,"hlsvp")
            )
                if(findParamValue(nvps,"hlsvp")!=null)
                    return Response.success(findParamValue(nvps,"hlsvp"), null);
        }
        // Falls through to StringRequest's default, which delivers the body as text decoded with
        // the response charset.
        return super.parseNetworkResponse(response);
    }

    /**
     * Returns the value of the first pair with that name, or null when it is absent; a present
     * pair with a null value also gives null, which is why hasParam exists.
     */
    private static String findParamValue(List<NameValuePair> params,String needle){
        for(NameValuePair pair:params){
            if(needle.equals(pair.getName()))
                return pair.getValue();
        }
        return null;
    }

    private static boolean hasParam(List<NameValuePair> params,String needle){
        for(NameValuePair pair:params){
            if(needle.equals(pair.getName()))
                return true;
        }
        return false;
    }

    /**
     * Picks the video id from the URL's shape. The path begins with '/', so seg[0] is empty.
     * Short-link hosts take seg[1], and embed or API-host paths take seg[2]: "/embed/abc" splits
     * to ["", "embed", "abc"], giving "abc". Any other URL uses its v query parameter.
     */
    public static String buildVideoInfoUrl(String videoUrl) {
        URI uri = URI.create(videoUrl);
        String[] seg = uri.getPath().split("/");
        String videoId = null;
        if ("youtu.be".equals(uri.getHost())) {
            videoId = seg[1];
        } else if(videoUrl.contains("www.youtube.com/embed")){
            videoId = seg[2];
        }else if("youtube.googleapis.com".equals(uri.getHost()) || "www.youtube.com".equals(seg[0])){
            videoId = seg[2];
        } else {
            List<NameValuePair> nvps = URLEncodedUtils.parse(uri, "UTF-8");
            videoId =findParamValue(nvps,"v");
        }

        return "http://www.youtube.com/get_video_info?video_id=" + videoId;
    }
}
