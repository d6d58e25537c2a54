/*
 * Starts the app as the launcher would, reaches its Cordova web view through CordovaTestAccess,
 * and calls the MyToast plugin through the plugin manager, just as the page's bridge would. Each
 * reply is read from the last JavaScript the shadow WebView evaluated. That works because setup
 * sends the gap_init prompt before any test runs. A final test checks the manifest's declared
 * permissions against the generated Manifest.permission constants.
 */
package com.norrira.egov.appcustomer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.example.sdtverify.sdtVerify;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.apache.cordova.CordovaTestAccess;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app started as the launcher starts it, and MyToast driven as the page's JS bridge drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private CordovaWebView appView;
    private WebView webView;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        appView = CordovaTestAccess.appView(activity);
        webView = (WebView) appView.getView();
        // what cordova.js does first: enable the bridge in eval mode
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, appView.getUrl(), "", "gap_init:3",
                new JsPromptResult(result -> { }));
    }

    /**
     * The arguments are packed into a JSON array string, which is the form the plugin manager
     * parses. The returned script is whatever ran last, which here is the callback for this call.
     */
    private String exec(String action, String callbackId, Object... args) {
        appView.getPluginManager().exec("MyToast", action, callbackId, new JSONArray(java.util.Arrays.asList(args)).toString());
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Base64.DEFAULT ends its output with a newline, which is why the print check below trims the
     * encoded text.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    @Test
    public void getPinDataAnswersThePinModuleResult() {
        // With the PIN stub, the result is the decoded data followed by the PIN, so "card-data"
        // plus "1234" gives "card-data1234".
        String js = exec("getPinData", "cb1", base64("card-data"), "1234", "/data/sdt/env");

        assertEquals("/data/sdt/env", sdtVerify.getEnvPath());
        String expected = new JSONArray().put(base64("card-data1234")).toString();
        // In Cordova's callback, 1 is status OK and the final false means the callback is not
        // kept.
        assertEquals("cordova.callbackFromNative('cb1',true,1," + expected + ",false);", js);
    }

    @Test
    public void getIdDataAppendsTheIndexTailToTheCtid() {
        // The second argument is head + "tail". The expected result is "ctid" plus only "tail", so
        // everything from index 67 onward is appended.
        String head = "0123456789012345678901234567890123456789012345678901234567890123456"; // 67 characters
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Stdout is captured so the test can check that the result is never printed. It is
        // restored in finally so that a failing call cannot leave System.out redirected for later
        // tests.
        System.setOut(new PrintStream(out, true));
        String js;
        try {
            js = exec("getIdData", "cb2", base64("ctid"), head + "tail");
        } finally {
            System.setOut(stdout);
        }

        String expected = new JSONArray().put(base64("ctidtail")).toString();
        assertEquals("cordova.callbackFromNative('cb2',true,1," + expected + ",false);", js);
        assertFalse("identity data is not printed", out.toString().contains(base64("ctidtail").trim()));
    }

    @Test
    public void anUnknownActionIsAnInvalidAction() {
        String js = exec("toast", "cb3", "hello");

        // 7 is Cordova's INVALID_ACTION status; only the prefix is checked, because the message
        // that follows it is not fixed here.
        assertTrue(js, js.startsWith("cordova.callbackFromNative('cb3',false,7,"));
    }

    @Test
    public void theManifestDeclaresExactlyManifestsPermissions() throws Exception {
        Set<String> constants = new TreeSet<>();
        // Every public constant of the app's generated Manifest.permission class is collected; the
        // TreeSets sort both sides so that the two arrays compare in the same order.
        for (Field field : Manifest.permission.class.getFields()) {
            constants.add((String) field.get(null));
        }
        Set<String> declared = new TreeSet<>();
        PermissionInfo[] permissions = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).permissions;
        for (PermissionInfo permission : permissions) {
            declared.add(permission.name);
        }
        // The count is pinned at 4, so adding or removing a permission in the manifest alone fails
        // this test.
        assertEquals(4, constants.size());
        assertArrayEquals(constants.toArray(), declared.toArray());
    }
}
