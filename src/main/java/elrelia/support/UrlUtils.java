package elrelia.support;

public class UrlUtils {

    public static String extractHost(String url) {
        if (url == null) {
            return null;
        }
        final String HTTP = "http://";
        int lengthHttp = HTTP.length();
        int startIndex = url.indexOf(HTTP);
        if (startIndex == -1) {
            return null;
        }
        String result;
        try {
            result = url.substring(startIndex + lengthHttp);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        int endIndex = result.indexOf(":");
        // URLs without an explicit port return null.
        if (endIndex == -1) {
            return null;
        }
        try {
            result = result.substring(0, endIndex);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return result;
    }

    /**
     * Puts "http://" before a typed or stored address that has no scheme, e.g. "example.com"
     * becomes "http://example.com"; an address with a scheme is returned unchanged.
     */
    public static String addScheme(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

}
