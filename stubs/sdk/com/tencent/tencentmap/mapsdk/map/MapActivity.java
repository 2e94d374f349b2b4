// Stand-in for the Tencent map SDK: the activity that hosts a MapView, a plain Activity.
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
