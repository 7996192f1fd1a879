/*
 * App-wide static settings; PlayerManager.init chooses its cloud app ID by regionType, which
 * defaults to 1.
 */
package app.config;

public class GlobalConfig {
    public static boolean debugEnabled;
    public final static String[] vendorFlags = { //有公网是否客户端特殊标示
                                                    "G0006"
    };
    public static int regionType = 1;

}
