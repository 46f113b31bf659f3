/*
 * Static helpers that write a Bitmap to a file as a JPEG, build the mhcc directory path under the
 * HttpdManager root, and build a user-agent suffix from the app's version name.
 */
package elrelia.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.zennolor.ap.tv.vieraremote3.HttpdManager;

import java.io.FileOutputStream;

public class AppUtils {

    public static boolean saveJpeg(Bitmap bitmap, String filePath) {
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Reached only when compress, flush and close all raised no exception; otherwise saved
            // stays false after the stack trace is printed.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    public static String getMhccDir() {
        HttpdManager httpdMgr = HttpdManager.getInstance();
        final String MHCCDIR = "mhcc";
        // The root is joined with no separator added, so a root of "/r/" yields "/r/mhcc/"; the
        // result always ends with a slash.
        String mhccDir = new StringBuilder().append(httpdMgr.getRootDir()) .append(MHCCDIR) .append("/") .toString();
        return mhccDir;
    }


    public static String getUserAgentSuffix(Context context){
        String userAgent = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(pinfo != null){
                // The leading space lets the caller append the suffix directly to an existing user
                // agent; a failed package lookup returns the empty string.
                userAgent = " " + "Example TRMHC/" + pinfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userAgent;
    }

}
