/*
 * Callback pair for an external GPS: raw NMEA sentences and updated satellite lists, each on the
 * thread named in the type's comment.
 */
package ixsavio.gps.bluetooth;

import java.util.ArrayList;

import ixsavio.gps.SPUTNIK;

//// Слушатель NMEA внешнего GPS: строки (из потока чтения) и спутники (главный поток)
public interface GPS_NMEAListener {
    void on_GPS_NMEA_String(String nmea);

    void on_GPS_ChangeSputnik(ArrayList<SPUTNIK> sputniki);
}
