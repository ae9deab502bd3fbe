// Stand-in for the Unity engine: the activity the game's own activity extends. The engine is not rebuilt.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
