// Stand-in for the HPRT A300 printer SDK's BTOperator (vendor SDK not available): only the reconnect flag.
package HPRTAndroidSDKA300;

public class BTOperator {
    public static boolean isShake;
}
