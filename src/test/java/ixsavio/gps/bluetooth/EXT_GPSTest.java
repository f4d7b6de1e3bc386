package ixsavio.gps.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixsavio.base.IxsaVio;
import ixsavio.gps.SPUTNIK;

/** NMEA от внешнего приёмника (Bluetooth, UDP) доходит до слушателей */
@RunWith(RobolectricTestRunner.class)
public class EXT_GPSTest {

    public static final String NMEA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
            + "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n"
            + "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75\r\n"
            + "$GPGSA,A,3,01,12,,,,,,,,,,,2.5,1.3,2.1*36\r\n";

    final List<String> lines = new CopyOnWriteArrayList<>();
    EXT_Location fix;
    List<SPUTNIK> sats = new ArrayList<>();
    Context ctx;
    EXT_GPS gps;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(ctx);
        gps = new EXT_GPS(ctx, new GPS_ChangeLocationListener() {
            public void on_GPS_ChangeLocation(EXT_Location l) { fix = l; }
            public void on_GPS_StopLocation() { }
        }, new GPS_NMEAListener() {
            public void on_GPS_NMEA_String(String s) { lines.add(s); }
            public void on_GPS_ChangeSputnik(ArrayList<SPUTNIK> s) { sats = new ArrayList<>(s); }
        });
    }

    // ждём принятые строки (4), затем тик таймера отдаёт координаты и спутники
    void check() throws InterruptedException {
        for (int i = 0; i < 100 && lines.size() < 4; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(lines.size() >= 4);
        assertEquals(48.1173, fix.getLatitude(), 1e-4);
        assertEquals(11.51667, fix.getLongitude(), 1e-4);
        assertEquals(545.4, fix.getAltitude(), 1e-6);
        assertEquals(8, fix.get_Use_S());
        assertEquals(22.4f * 0.5144444f, fix.getSpeed(), 1e-3);
        assertEquals(764426119000L, fix.getTime()); // 23.03.1994 12:35:19 UTC
        assertEquals(4, sats.size());
        assertTrue(sats.get(0).get_Use());
        assertEquals(46, sats.get(0).get_SNR());
        gps.stop_GPS();
    }

    @Test
    public void bluetoothSocket() throws Exception {
        String mac = "00:11:22:33:44:55";
        IxsaVio.Options.edit().putString("BT_GPS_MAC", mac).apply();
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setEnabled(true);
        assertTrue(gps.is_BT_PossibleEnabled());
        BluetoothSocket socket = ba.getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        OutputStream feed = shadowOf(socket).getInputStreamFeeder();
        gps.start_BT_GPS(100);
        feed.write(NMEA.getBytes(StandardCharsets.US_ASCII));
        feed.flush();
        check();
        feed.close();
    }

    @Test
    public void udpDatagram() throws Exception {
        DatagramSocket out = new DatagramSocket();
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        IxsaVio.Options.edit().putString("UDP_IP", "").putString("UDP_Port", "" + port).apply();
        gps.start_UDP_GPS(100);
        byte[] b = NMEA.getBytes(StandardCharsets.US_ASCII);
        // приёмник открывает порт в своём потоке: шлём, пока строки не придут
        for (int i = 0; i < 50 && lines.isEmpty(); i++) {
            out.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
            Thread.sleep(100);
        }
        check();
        out.send(new DatagramPacket(b, 1, InetAddress.getLoopbackAddress(), port)); // будим поток после stop
        out.close();
    }
}
