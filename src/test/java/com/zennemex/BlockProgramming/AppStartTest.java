/*
 * Checks the running app's answers to JavaScript: the JSON app info must carry name, version and
 * version code, and a failed album save must show up in js() as a "0" result script.
 */
package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertEquals;

import com.zennemex.component.bridge.JS2JAVABridge;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends PhoneTestBase {

    @Test
    public void theStartedAppAnswersJsAndReachesItThroughEvalString() throws Exception {
        JSONObject info = new JSONObject(JS2JAVABridge.getAPPInfo());
        assertEquals("BlockProgramming", info.getString("appName"));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals(1, info.getInt("appVersionCode"));

        // A path with no file behind it makes the save fail.
        JS2JAVABridge.savePicToAlbum("/no/such/picture.png");
        assertEquals(java.util.List.of("window.BridgeToJs.savePicToAlbumC(\"0\");"), js());
    }
}
