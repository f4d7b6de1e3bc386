/*
 * Callback pair for an external GPS: a new position, or the end of location updates.
 */
package ixsavio.gps.bluetooth;

//// Слушатель координат внешнего GPS (вызывается в главном потоке)
public interface GPS_ChangeLocationListener {
    void on_GPS_ChangeLocation(EXT_Location location);

    void on_GPS_StopLocation();
}
