// Stand-in for Google Play services' CameraUpdate: a camera move, worked out against the map's view.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, View view);
}
