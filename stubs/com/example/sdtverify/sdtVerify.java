/*
 * Stand-in for the card reader's security SDK (a device-side vendor library that can't be had here):
 * it only keeps the environment path that MyToast sets before the PIN module runs.
 */
package com.example.sdtverify;

public class sdtVerify {

    private static String envPath;

    public sdtVerify() {
    }

    public static void setEnvPath(String path) {
        envPath = path;
    }

    public static String getEnvPath() {
        return envPath;
    }
}
