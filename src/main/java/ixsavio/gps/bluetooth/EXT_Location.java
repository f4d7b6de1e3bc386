/*
 * Extends Location with the number of satellites used and visible, set through the setters by the
 * receiver code. Everything else is a plain Location for the named provider.
 */
package ixsavio.gps.bluetooth;

import android.location.Location;

//// Координаты от внешнего GPS с числом спутников
public class EXT_Location extends Location {
    private int use_S, vis_S; // спутников в решении / видимых

    public EXT_Location(String provider) {
        super(provider);
    }

    public void set_Use_S(int n) { use_S = n; }

    public void set_Vis_S(int n) { vis_S = n; }
}
