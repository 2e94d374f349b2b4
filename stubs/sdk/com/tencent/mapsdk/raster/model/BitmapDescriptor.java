// Stand-in for the Tencent map SDK: a marker icon (the stand-in map draws dots instead).
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
}
