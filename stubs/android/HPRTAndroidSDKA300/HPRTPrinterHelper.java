// Stand-in for the HPRT A300 label printer SDK's HPRTPrinterHelper (vendor SDK not available).
// No printer is driven: each call is written to android.util.Log under the tag "HPRTPrinterHelper".
package HPRTAndroidSDKA300;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class HPRTPrinterHelper {
    public static final String PRINT_NAME_A300 = "A300";
    private static final String TAG = "HPRTPrinterHelper";

    public HPRTPrinterHelper() {
    }

    public HPRTPrinterHelper(Context context, String printerName) {
        Log.d(TAG, "printer " + printerName);
    }

    /** "Bluetooth,<mac>": 0 when a mac follows the comma, -1 otherwise. */
    public static int PortOpen(String portSetting) {
        int comma = portSetting == null ? -1 : portSetting.indexOf(',');
        String mac = comma < 0 ? "" : portSetting.substring(comma + 1).trim();
        int result = mac.isEmpty() || mac.equals("null") ? -1 : 0;
        Log.d(TAG, "PortOpen " + portSetting + " -> " + result);
        return result;
    }

    public static void PortClose() {
        Log.d(TAG, "PortClose");
    }

    public static void logcat(String text) {
        Log.d(TAG, text);
    }

    public static void papertype_CPCL_TWO(int type) {
        Log.d(TAG, "papertype_CPCL_TWO " + type);
    }

    public static void printAreaSize(String xOrg, String yOrg, String width, String height, String offset) {
        Log.d(TAG, "printAreaSize " + xOrg + "," + yOrg + "," + width + "," + height + "," + offset);
    }

    public static void PageWidth(String width) {
        Log.d(TAG, "PageWidth " + width);
    }

    public static void Speed(String speed) {
        Log.d(TAG, "Speed " + speed);
    }

    public static void Expanded(String xOrg, String yOrg, Bitmap bitmap, int align) {
        String size = bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
        Log.d(TAG, "Expanded " + xOrg + "," + yOrg + " " + size + " align " + align);
    }

    public static void Form() {
        Log.d(TAG, "Form");
    }

    public static void Print() {
        Log.d(TAG, "Print");
    }
}
