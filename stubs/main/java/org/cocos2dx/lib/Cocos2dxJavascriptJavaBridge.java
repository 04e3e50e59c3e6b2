/*
 * Stand-in for the Cocos2d-x engine's JS bridge, which is not served by any registry. The JS
 * engine is not rebuilt: each script that Java hands to JS is printed on one line.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        System.out.println("JS <- " + script);
        return 1;
    }
}
