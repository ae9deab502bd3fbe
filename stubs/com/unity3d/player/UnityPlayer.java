// Stand-in for the Unity engine: messages to the game's scripts are logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + " " + method + " " + arg);
    }
}
