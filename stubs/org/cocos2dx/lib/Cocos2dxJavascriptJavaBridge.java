/*
 * Stand-in for the Cocos game engine's Java-to-JS bridge (the engine is not rebuilt): no script
 * engine runs here, so each script handed over is kept, in order, and printed.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script evaluated so far, oldest first. */
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        evaluated.add(value);
        Log.i("Cocos2dxJS", value);
        return 1;
    }
}
