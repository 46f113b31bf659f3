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

}
