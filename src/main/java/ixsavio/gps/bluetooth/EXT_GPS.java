/*
 * Reads NMEA sentences from an external receiver over Bluetooth RFCOMM, USB serial, a UDP port or
 * a TCP connection, and turns them into a shared location and satellite list. Each start method
 * runs one background reader thread, kept in read_NMEA, that feeds sentences to parse_NMEA, which
 * overwrites loc_BT and updates sputniki. A CountDownTimer started alongside pushes loc_BT and
 * sputniki to the listeners on each tick. The volatile flag work ties these together: start
 * methods set it, reader threads clear it when they end, and the next tick then reports the stop
 * and calls stop_GPS. is_BT_PossibleEnabled stores the device that start_BT_GPS connects to, so it
 * must run first.
 */
package ixsavio.gps.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.myToast;
import ixsavio.gps.SPUTNIK;
import ixsavio.gps.gps_Map;

import usbserial.UsbSerialDriver;
import usbserial.UsbSerialPort;
import usbserial.UsbSerialProber;

public class EXT_GPS {
    private Context ctx;
    private GPS_ChangeLocationListener mChangeLocationListener;
    private GPS_NMEAListener mNMEAListener;

    /**
     * True while a source is meant to run. Reader loops continue only while it is set and clear it
     * when they exit; the timer treats false as the signal to report a stop.
     */
    public volatile boolean work;
    private static final String s_ASCII = "US-ASCII";
    /**
     * One location object, written by parse_NMEA on the reader thread and handed as the same
     * instance to the listener on each timer tick. Writes are wrapped in synchronized (loc_BT).
     */
    private final EXT_Location loc_BT = new EXT_Location("gps");

    //BT
    private BluetoothDevice gps_device;

    //USB GPS
    private UsbManager usbManager;
    /**
     * Port picked by start_USB_GPS by matching vendor and product ids against the USB_GPS_Port
     * option. It is set to null when opening fails or when the USB reader thread ends.
     */
    private UsbSerialPort sPort;
    private static final String ACTION_USB_PERMISSION = "ixsavio.gps.bluetooth.USB_PERMISSION";
    private IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
    private BroadcastReceiver mUsbReceiver;

    private CountDownTimer timer;
    /**
     * Parses the RMC date field followed by the time field, joined in that order, into epoch
     * milliseconds. The constructor sets its zone to GMT.
     */
    private SimpleDateFormat sdf_GPS = new SimpleDateFormat("ddMMyyHHmmss.SSS", Locale.getDefault());
    /**
     * Re-read from the ext_GPS_H_UM option at each start; when false, the GGA field 11 is added to
     * the altitude.
     */
    private volatile boolean h_um;
    /**
     * When sputniki was last pruned, so pruning runs at most once per 5000 ms.
     */
    private long last_time = 0;

    /**
     * Satellites from GSV sentences, one entry per id. The parser changes it inside synchronized
     * (sputniki), and each tick passes this same list to the NMEA listener.
     */
    private final ArrayList<SPUTNIK> sputniki = new ArrayList<>();

    public EXT_GPS(Context ctx, GPS_ChangeLocationListener mChangeLocationListener, GPS_NMEAListener mNMEAListener) {
        this.ctx = ctx;
        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        mUsbReceiver = null;
        sdf_GPS.setTimeZone(TimeZone.getTimeZone("GMT"));

        this.mChangeLocationListener = mChangeLocationListener;
        this.mNMEAListener = mNMEAListener;
        work = false;
        sputniki.clear();
    }

    //BT
    public boolean is_BT_PossibleEnabled() {
        // While a source runs, this reports true without probing the adapter again.
        if (work) return true;
        try {
            BluetoothAdapter mBA = BluetoothAdapter.getDefaultAdapter();
            if (mBA == null || !mBA.isEnabled())
                return false;
            // A missing or malformed address in the BT_GPS_MAC option makes the receiver unusable,
            // so false is returned before any device lookup.
            if (!BluetoothAdapter.checkBluetoothAddress(IxsaVio.Options.getString("BT_GPS_MAC", ""))) return false;
            // Stores gps_device as a side effect; start_BT_GPS connects to this device, so this
            // check must succeed before that call.
            gps_device = mBA.getRemoteDevice(IxsaVio.Options.getString("BT_GPS_MAC", ""));
            return gps_device != null;
        } catch (Exception e) {
            return false;
        }
    }

    //USB GPS
    public boolean is_USB_PossibleEnabled() {
        if (work) return true;
        try {
            List<UsbSerialPort> list = new ArrayList<>();
            // Gathers every port of every driver the prober finds, so a multi-port adapter
            // contributes several candidates.
            for (UsbSerialDriver driver : UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)) {
                list.addAll(driver.getPorts());
            }
            if (list.size() == 0) return false;
            String s = IxsaVio.Options.getString("USB_GPS_Port", "");
            for (UsbSerialPort port : list) {
                if (port != null) {
                    // Both ids are matched as decimal substrings of the option. For example, the
                    // option "1234/5678" matches vendor 1234 and product 5678, but also vendor 123
                    // and product 567, since those are substrings too.
                    if (s.contains(String.valueOf(port.getDriver().getDevice().getVendorId()))
                            && s.contains(String.valueOf(port.getDriver().getDevice().getProductId())))
                        return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached with no ports, no matching port, or after any exception.
        return false;
    }

    //BT
    public void start_BT_GPS(final long timer_delay_ms) {
        // Set before the thread starts so its first loop check passes and the first tick does not
        // report a stop.
        work = true;
        h_um = IxsaVio.Options.getBoolean("ext_GPS_H_UM", true);
        read_NMEA = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket clientSocket = null;
                try {
                    // connect blocks, but it runs on the reader thread, not on the caller's
                    // thread.
                    clientSocket = gps_device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    clientSocket.connect();
                } catch (IOException ex) {
                    // A failed connect leaves the socket null; the thread then only clears work,
                    // and the next tick reports the stop.
                    clientSocket = null;
                }
                if (clientSocket != null) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), s_ASCII));
                        while (true) {
                            String nmea = reader.readLine();
                            // readLine returns null at end of stream; a literal line "ESC" also
                            // ends reading.
                            if (nmea == null || nmea.equals("ESC")) break;
                            // Checked only after readLine returns, so a stop request during a
                            // blocking read takes effect when the next line arrives.
                            if (Thread.currentThread().isInterrupted() || !work) break;
                            parse_NMEA(nmea);
                        }
                        reader.close();
                        clientSocket.close();
                    } catch (Exception e) {
                    }
                }
                // Whatever way the thread leaves, work is cleared so the timer reports the stop.
                work = false;
            }
        });

        read_NMEA.start();
        // CountDownTimer delivers ticks on the looper of the thread that creates it, so the start
        // methods must be called from a thread with a looper.
        start_Timer(timer_delay_ms);
    }

    //USB
    public void start_USB_GPS(final long timer_delay_ms) {
        // The permission answer comes back as a broadcast with ACTION_USB_PERMISSION, which
        // mUsbReceiver filters for.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);

        // Handles only the permission answer. On a grant it opens sPort, which was already chosen
        // below before the request was sent, rather than the device carried in the intent.
        mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbDevice != null) {
                                //WOOT! Permissions granted
                                UsbDeviceConnection _mClient = null;
                                try {
                                    _mClient = usbManager.openDevice(sPort.getDriver().getDevice());
                                    sPort.open(_mClient);
                                    sPort.setParameters(IxsaVio.Options.getInt("USB_bitRate", 9600), 8, 1, 0);
                                } catch (Exception e) {
                                    // After an open failure init_USB_GPS still runs, but its
                                    // thread sees sPort as null, clears work, and the first tick
                                    // reports the stop.
                                    sPort = null;
                                }
                                // This path takes its tick interval from the GPS_Freq_Update
                                // option (default 500), not from the timer_delay_ms passed to
                                // start_USB_GPS.
                                init_USB_GPS(IxsaVio.Options.getInt("GPS_Freq_Update", 500));
                                myToast.make_Green(context, "The app was allowed to USB permissons.", Toast.LENGTH_SHORT).show();
                                try {
                                    // The receiver unregisters itself once the grant is handled.
                                    // stop_GPS also tries to unregister, and both ignore the
                                    // exception from a second attempt.
                                    if (mUsbReceiver != null)
                                        context.unregisterReceiver(mUsbReceiver);
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            myToast.make_Red(context, "Sorry, the app was not allowed to USB permissons.", Toast.LENGTH_SHORT).show();
                            // On a denial, work is cleared and no reader or timer is started, so
                            // both is_*_PossibleEnabled checks probe again on the next call.
                            work = false;
                        }
                    }
                }
            }
        };

        // Registered before the request is sent so the answer cannot be missed. Each call
        // registers a new receiver.
        ctx.registerReceiver(mUsbReceiver, filter);

        try {
            List<UsbSerialPort> list = new ArrayList<>();
            for (UsbSerialDriver driver : UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)) {
                list.addAll(driver.getPorts());
            }
            String s = IxsaVio.Options.getString("USB_GPS_Port", "");
            // Cleared first so that a failed search leaves no port from an earlier run. The first
            // port matching the same substring rule as is_USB_PossibleEnabled wins.
            sPort = null;
            if (list.size() > 0) {
                for (UsbSerialPort port : list) {
                    if (port != null) {
                        if (s.contains(String.valueOf(port.getDriver().getDevice().getVendorId()))
                                && s.contains(String.valueOf(port.getDriver().getDevice().getProductId()))) {
                            sPort = port;
                            break;
                        }
                    }
                }
            }
            // With no matching port, the method returns with work unchanged and no timer started.
            // The receiver stays registered until stop_GPS.
            if (sPort == null) return;

            // Without permission, reading is deferred to the receiver. work is set now, so the
            // is_*_PossibleEnabled checks report true while the request is pending.
            if (!usbManager.hasPermission(sPort.getDriver().getDevice())) {
                work = true;
                usbManager.requestPermission(sPort.getDriver().getDevice(), permissionIntent);
            } else {
                //WOOT! Permissions granted
                UsbDeviceConnection _mClient = usbManager.openDevice(sPort.getDriver().getDevice());
                sPort.open(_mClient);
                // Baud rate comes from the USB_bitRate option (default 9600), with 8 data bits, 1
                // stop bit and parity 0.
                sPort.setParameters(IxsaVio.Options.getInt("USB_bitRate", 9600), 8, 1, 0);
                // work is set only after open and setParameters succeed; on an IOException it
                // keeps its earlier value.
                work = true;
                init_USB_GPS(timer_delay_ms);
            }
        } catch (IOException e) {
            // An IOException from scanning, opening or configuring drops the port, and reading
            // does not start.
            sPort = null;
        }
    }

    //USB
    private Thread read_NMEA;
    /**
     * Volatile so that stop_GPS, running on another thread, sees the socket and can close it.
     */
    private volatile DatagramSocket udp_Socket;

    private void init_USB_GPS(final long timer_delay_ms) {
        h_um = IxsaVio.Options.getBoolean("ext_GPS_H_UM", true);

        read_NMEA = new Thread(new Runnable() {
            @Override
            public void run() {
                String str_NMEA_new = "";
                byte[] mBuffer = null;
                if (sPort != null) {
                    work = true;
                    // The buffer holds one USB packet, sized by the max packet size of endpoint 0
                    // on interface 0. If the port is missing, work is cleared and the loop exits
                    // at once.
                    mBuffer = new byte[sPort.getDriver().getDevice().getInterface(0).getEndpoint(0).getMaxPacketSize()];
                } else {
                    work = false;
                }
                try {
                    while (true) {
                        // Checked before each read. Because the read times out after 150 ms, a
                        // stop request is noticed within about that time.
                        if (Thread.currentThread().isInterrupted() || !work || sPort == null || mBuffer == null)
                            break;
                        // A timeout returns 0 or less, and the loop simply tries again.
                        int length = sPort.read(mBuffer, 150);
                        if (length < 1)
                            continue;
                        // USB reads arrive in arbitrary chunks. Trimming drops the CR/LF, and
                        // pieces are joined until a '$' begins the next sentence.
                        String chunk = new String(mBuffer, 0, length, "UTF-8");
                        int from = 0;
                        while (from < chunk.length()) {
                            // The search starts one past from so a '$' at from is not found again.
                            // Example: collected "$GPGGA,1", chunk "2*5A\r\n$GPRMC,1" gives parts
                            // "2*5A" (appended) and "$GPRMC,1", which hands over "$GPGGA,12*5A"
                            // and starts a new sentence.
                            int next = chunk.indexOf('$', from + 1);
                            if (next < 0) next = chunk.length();
                            String part = chunk.substring(from, next).trim();
                            from = next;
                            if (part.startsWith("$")) {
                                // a new sentence begins: hand over the collected one
                                if (mNMEAListener != null) {
                                    // The first '$' seen hands over the empty starting string,
                                    // which parse_NMEA_string ignores.
                                    mNMEAListener.on_GPS_NMEA_String(str_NMEA_new);
                                }
                                parse_NMEA(str_NMEA_new);
                                str_NMEA_new = part;
                            } else {
                                // A piece with no '$' continues the current sentence across chunk
                                // boundaries.
                                str_NMEA_new += part;
                            }
                        }
                    }
                    if (sPort != null) {
                        // Closed only when the loop ends without an exception; after an exception
                        // sPort is still set to null below.
                        sPort.close();
                    }
                } catch (Exception ignored) {
                }
                sPort = null;
                work = false;
            }
        });

        read_NMEA.start();
        start_Timer(timer_delay_ms);
    }

    //UDP
    public void start_UDP_GPS(final long timer_delay_ms) {
        // Set before the thread starts so the first loop check and the first tick see a running
        // source.
        work = true;
        h_um = IxsaVio.Options.getBoolean("ext_GPS_H_UM", true);
        read_NMEA = new Thread(new Runnable() {
            @Override
            public void run() {
                int _Port;
                // The port text comes from the UDP_Port option, with "12345" as its default.
                String s = IxsaVio.Options.getString("UDP_Port", "12345");
                if (s.isEmpty()) {
                    work = false;
                    return;
                }
                // A non-numeric port ends the thread and clears work, so the timer stops the GPS.
                try {
                    _Port = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    work = false;
                    return;
                }
                // A blank address after trimming selects UDP listening; any other value is treated
                // as a TCP host.
                String _Host_name = IxsaVio.Options.getString("UDP_IP", "127.0.0.1");
                // пустой адрес: слушаем UDP на порту, иначе TCP к адресу
                _Host_name = _Host_name.trim();
                if (_Host_name.length() < 1) {

                    DatagramPacket packet = null;
                    // A datagram longer than 2048 bytes is truncated by receive, and the excess is
                    // lost.
                    byte[] packetByte = new byte[2048];
                    packet = new DatagramPacket(packetByte, packetByte.length);

                    DatagramSocket clientSocket = null;

                    try {
                        // Binds the port on all local addresses. The socket is published in
                        // udp_Socket so stop_GPS can close it and end a blocked receive.
                        clientSocket = new DatagramSocket(_Port);
                        udp_Socket = clientSocket;
                    } catch (IOException ignored) {
                    }

                    // If binding fails, the thread skips straight to clearing work.
                    if (clientSocket != null) {

                        String str, rest;
                        String[] str_NMEA;

                        try {

                            int length;
                            rest = "";
                            while (true) {
                                if (Thread.currentThread().isInterrupted() || !work) break;
                                // Blocks until a datagram arrives. A close from stop_GPS makes it
                                // throw, and the catch below closes the socket again.
                                clientSocket.receive(packet);
                                length = packet.getLength();
                                if (length > 0) {
                                    str = new String(packetByte, 0, length, "UTF-8");
                                    str = str.replaceAll("\r", "");
                                    // The limit -1 keeps a trailing empty string, so the last
                                    // element is always the text after the last newline. Example:
                                    // rest "$GPGGA,1" and packet "23\n$GPRMC,4" parse "$GPGGA,123"
                                    // and keep "$GPRMC,4"; a next packet "56" with no newline
                                    // makes rest "$GPRMC,456".
                                    str_NMEA = str.split("\n", -1);
                                    for (int i = 0; i < str_NMEA.length - 1; i++) {
                                        if (i == 0) {
                                            str_NMEA[i] = rest + str_NMEA[i];
                                        }
                                        parse_NMEA(str_NMEA[i]);
                                    }
                                    // the unfinished tail waits for the next packet
                                    rest = str_NMEA.length == 1 ? rest + str_NMEA[0] : str_NMEA[str_NMEA.length - 1];
                                }
                                // receive shrinks the packet length to the size of the datagram it
                                // got; restoring it keeps later datagrams from being cut to that
                                // size.
                                packet.setLength(packetByte.length);
                            }
                            clientSocket.close();

                        } catch (Exception ignored) {
                            clientSocket.close();
                        }
                    }
                    work = false;

                } else {

                    Socket clientSocket = null;
                    try {
                        // getByName accepts a host name or a literal address; an
                        // UnknownHostException is an IOException, so it also leaves the socket
                        // null.
                        clientSocket = new Socket(InetAddress.getByName(_Host_name), _Port);
                    } catch (IOException ex) {
                        clientSocket = null;
                    }
                    if (clientSocket != null) {
                        String nmea;
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), s_ASCII));
                            while (true) {
                                nmea = reader.readLine();
                                // As with Bluetooth, stop requests are seen only after readLine
                                // returns.
                                if (nmea == null || Thread.currentThread().isInterrupted() || !work) break;
                                parse_NMEA(nmea);
                            }
                            reader.close();
                            clientSocket.close();
                        } catch (Exception e) {
                        }
                    }
                    // Reached after a failed connect or when reading ends, so the timer reports
                    // the stop.
                    work = false;
                }
            }
        });

        read_NMEA.start();
        start_Timer(timer_delay_ms);
    }

    //BT,USB,UDP
    public void stop_GPS() {
        // Cancelling first keeps further ticks from calling back into this method.
        if (timer != null) {
            timer.cancel();
        }
        // Clearing work and interrupting the thread both end the reader loops. A thread blocked in
        // a read only notices after that read returns, so the UDP socket is closed to end a
        // pending receive.
        work = false;
        if (read_NMEA != null) {
            read_NMEA.interrupt();
        }
        DatagramSocket udp = udp_Socket;
        if (udp != null) udp.close();
        try {
            // The Bluetooth and TCP sockets and the USB port are closed by their own threads when
            // their loops end; only the receiver is handled here, and the exception from an
            // unregistered receiver is ignored.
            if (mUsbReceiver != null)
                ctx.unregisterReceiver(mUsbReceiver);
        } catch (Exception ignored) {
        }
    }

    //BT,USB,UDP
    private void start_Timer(final long timer_delay_ms) {
        // Ticks every timer_delay_ms for a total of 172800000 ms. onFinish does nothing, so ticks
        // simply cease when that time runs out.
        timer = new CountDownTimer(172800000, timer_delay_ms) {
            @Override
            public void onTick(long l) {
                // Once a reader has cleared work, the listener gets one stop call. stop_GPS then
                // cancels this timer, so no further ticks follow.
                if (!work) {
                    if (mChangeLocationListener != null) {
                        mChangeLocationListener.on_GPS_StopLocation();
                    }
                    stop_GPS();
                    return;
                }
                if (mChangeLocationListener != null) {
                    // The listener gets the live loc_BT, not a copy, while the reader thread may
                    // still be writing it.
                    mChangeLocationListener.on_GPS_ChangeLocation(loc_BT);
                }
                if (mNMEAListener != null) {
                    mNMEAListener.on_GPS_ChangeSputnik(sputniki);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        // Before any fix, loc_BT is seeded with the map's current point and accuracy 9000. This is
        // the level an RMC with status other than V caps accuracy to, and it is below the 9999
        // that blocks GGA updates.
        loc_BT.setLatitude(gps_Map.cur_GP.getLatitude());
        loc_BT.setLongitude(gps_Map.cur_GP.getLongitude());
        loc_BT.setAccuracy((float) 9000);
        timer.start();
    }

    //BT,USB,UDP GPS
    // A sentence with a corrupt number is skipped, and reading goes on with the next one.
    private void parse_NMEA(String nmea) {
        try {
            parse_NMEA_string(nmea);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Only strings that start with '$' and contain ',' are used. Splitting on ',' and '*' makes
     * the checksum the last field. Field 0 is matched with endsWith, so any talker prefix, such as
     * $GP or $GN, reaches the same branch.
     */
    private void parse_NMEA_string(String nmea_GPS_string_to_parse) {
        if (nmea_GPS_string_to_parse != null)
            if (!nmea_GPS_string_to_parse.isEmpty()) {

                String[] gps_param;

                if (nmea_GPS_string_to_parse.startsWith("$") && nmea_GPS_string_to_parse.contains(",")) {
                    if (mNMEAListener != null) {
                        mNMEAListener.on_GPS_NMEA_String(nmea_GPS_string_to_parse);
                    }
                    gps_param = nmea_GPS_string_to_parse.split("[,*]");

                    if (gps_Map.bo_H_baro_GPS && gps_param[0].endsWith("BARO") && gps_param.length > 1) {
                        // Used only when gps_Map.bo_H_baro_GPS is set; field 1 divided by 100 is
                        // passed on, and otherwise BARO sentences fall through to the checks
                        // below.
                        gps_Map.set_Hb_from_P(Float.parseFloat(gps_param[1]) / 100f);

                    } else {

                        // GGA fields used: 2/3 latitude, 4/5 longitude, 7 satellites used, 8 HDOP,
                        // 9 altitude, and 11, added to the altitude when h_um is false.
                        if (gps_param[0].endsWith("GGA") && gps_param.length > 9) {

                            // latitude
                            double lat = parseNmeaCoordinate(gps_param[2], gps_param[3]);
                            // parseNmeaCoordinate returns 400 for an empty field, which fails this
                            // test, so an empty field keeps the previous latitude.
                            if (lat < 361) {
                                synchronized (loc_BT) {
                                    loc_BT.setLatitude(lat);
                                }
                            }

                            // longitude
                            double lon = parseNmeaCoordinate(gps_param[4], gps_param[5]);
                            if (lon < 361) {
                                synchronized (loc_BT) {
                                    loc_BT.setLongitude(lon);
                                }
                            }

                            // altitude
                            if (gps_param[9] != null)
                                if (gps_param[9].length() > 0) {
                                    synchronized (loc_BT) {
                                        loc_BT.setAltitude(Double.parseDouble(gps_param[9]));
                                    }
                                }

                            // heightUM
                            if (!h_um) {
                                if (gps_param[11] != null)
                                    if (gps_param[11].length() > 0) {
                                        synchronized (loc_BT) {
                                            loc_BT.setAltitude(loc_BT.getAltitude() + Double.parseDouble(gps_param[11]));
                                        }
                                    }
                            }

                            // Accuracy from HDOP
                            if (gps_param[8] != null)
                                if (gps_param[8].length() > 0) {
                                    synchronized (loc_BT) {
                                        // Accuracy becomes five times the HDOP, so 1.2 gives 6.0,
                                        // but only while accuracy is below 9999. After an RMC with
                                        // status V sets 9999, GGA cannot lower it until a later
                                        // RMC without V sets 9000.
                                        if (loc_BT.getAccuracy() < 9999)
                                            loc_BT.setAccuracy(Float.parseFloat(gps_param[8]) * 5f);
                                    }
                                }

                            if (gps_param[7] != null)
                                if (gps_param[7].length() > 0) {
                                    synchronized (loc_BT) {
                                        loc_BT.set_Use_S(Integer.parseInt(gps_param[7]));
                                        // Visible satellites are taken as the current size of
                                        // sputniki rather than from a field of this sentence.
                                        loc_BT.set_Vis_S(sputniki.size());
                                    }
                                }

                            // GGA returns here, so it never reaches the GSV and GSA handling or
                            // the pruning below.
                            return;
                        }

                        // RMC fields used: 1 time, 2 status, 7 speed, 8 course, 9 date.
                        if (gps_param[0].endsWith("RMC")) {

                            // datetime_time
                            if (gps_param[1] != null)
                                if (gps_param[1].length() > 0)
                                    if (gps_param[9] != null)
                                        if (gps_param[9].length() > 0) {
                                            // Going through a double drops leading zeros, as in
                                            // "093015.00". They are put back so the string still
                                            // matches the HHmmss.SSS part of sdf_GPS.
                                            if (gps_param[1].startsWith("0")) {
                                                gps_param[1] = F.RoundToStr(Double.parseDouble(gps_param[1]), 1000);
                                                int d = 0;
                                                // Counts the digits before the decimal point and
                                                // prepends zeros until there are six. For example, a
                                                // rounded string with five leading digits gets one
                                                // zero.
                                                while (d < gps_param[1].length() && Character.isDigit(gps_param[1].charAt(d)))
                                                    d++;
                                                for (; d < 6; d++)
                                                    gps_param[1] = "0" + gps_param[1];
                                            } else
                                                gps_param[1] = F.RoundToStr(Double.parseDouble(gps_param[1]), 1000);
                                            synchronized (loc_BT) {
                                                Date parsedDate;
                                                try {
                                                    // The string is date then time, matching
                                                    // ddMMyyHHmmss.SSS; text that cannot be parsed sets
                                                    // the time to 0.
                                                    parsedDate = sdf_GPS.parse(gps_param[9] + gps_param[1]);
                                                    if (parsedDate != null)
                                                        loc_BT.setTime(parsedDate.getTime());
                                                } catch (ParseException e) {
                                                    loc_BT.setTime(0);
                                                }
                                            }
                                        }

                            // Accuracy
                            if (gps_param[2] != null)
                                if (gps_param[2].length() > 0) {
                                    synchronized (loc_BT) {
                                        // Status V sets accuracy to 9999. Any other status lowers
                                        // an accuracy above 9000 to 9000 and leaves a lower value
                                        // alone.
                                        if (gps_param[2].contains("V")) {
                                            loc_BT.setAccuracy(9999);
                                        } else {
                                            if (loc_BT.getAccuracy() > 9000)
                                                loc_BT.setAccuracy((float) 9000);
                                        }
                                    }
                                }

                            // speed
                            if (gps_param[7] != null)
                                if (gps_param[7].length() > 0) {
                                    synchronized (loc_BT) {
                                        // NMEA gives RMC speed in knots; this factor turns it into
                                        // metres per second.
                                        loc_BT.setSpeed(Float.parseFloat(gps_param[7]) * 0.5144444f);
                                    }
                                }

                            // bearing
                            if (gps_param[8] != null)
                                if (gps_param[8].length() > 0) {
                                    synchronized (loc_BT) {
                                        loc_BT.setBearing(Float.parseFloat(gps_param[8]));
                                    }
                                }

                            // RMC also returns early, so it skips the satellite handling and the
                            // pruning.
                            return;
                        }

                        // Parsing NMEA sputnik
                        int type = 0;
                        // After fields 0–3, a GSV sentence carries up to four blocks of id,
                        // elevation, azimuth and SNR, starting at field 4.
                        if (gps_param[0].endsWith("GSV") && gps_param.length > 3) {
                            if (gps_param[0].startsWith("$GP")) {
                                type = 1;
                            } else if (gps_param[0].startsWith("$GL")) {
                                type = 3;
                            } else if (gps_param[0].startsWith("$QZ")) {
                                type = 4;
                            } else if (gps_param[0].startsWith("$BD")) {
                                type = 5;
                            } else if (gps_param[0].startsWith("$GA")) {
                                type = 6;
                            }

                            for (int j = 0; j < 4; j++) {
                                // Block j needs index j*4+7. With an empty SNR, as in
                                // "$GPGSV,1,1,01,05,40,083,*hh", the checksum keeps index 7
                                // present, so the block is read with SNR 0.
                                if (j * 4 + 4 + 1 + 1 + 1 > gps_param.length - 1) break;
                                if (gps_param[j * 4 + 4] != null) if (!gps_param[j * 4 + 4].isEmpty()) {
                                    int _iD = Integer.parseInt(gps_param[j * 4 + 4]);

                                    int _Elev = 0;
                                    if (gps_param[j * 4 + 4 + 1] != null)
                                        if (!gps_param[j * 4 + 4 + 1].isEmpty())
                                            _Elev = Integer.parseInt(gps_param[j * 4 + 4 + 1]);
                                    int _Az = 0;
                                    if (gps_param[j * 4 + 4 + 1 + 1] != null)
                                        if (!gps_param[j * 4 + 4 + 1 + 1].isEmpty())
                                            _Az = Integer.parseInt(gps_param[j * 4 + 4 + 1 + 1]);
                                    int _SNR = 0;
                                    if (gps_param[j * 4 + 4 + 1 + 1 + 1] != null)
                                        if (!gps_param[j * 4 + 4 + 1 + 1 + 1].isEmpty())
                                            _SNR = Integer.parseInt(gps_param[j * 4 + 4 + 1 + 1 + 1]);

                                    SPUTNIK sputnik = new SPUTNIK(_iD, type, _SNR, _Az, _Elev, false);

                                    // A $GP id above 63 is reclassified as type 3, the same type
                                    // given to $GL.
                                    if (sputnik.get_iD() > 63)
                                        if (sputnik.get_Type() == 1) sputnik.set_Type(3);
                                    synchronized (sputniki) {
                                        boolean find = false;
                                        for (int i = 0; i < sputniki.size(); i++) {
                                            if (sputniki.get(i).get_iD() == sputnik.get_iD()) {
                                                find = true;
                                                // An existing entry with the same id, whatever its
                                                // type, is replaced by the new reading but keeps its
                                                // used flag.
                                                sputnik.set_Use(sputniki.get(i).get_Use());
                                                sputniki.set(i, sputnik);
                                                break;
                                            }
                                        }
                                        if (!find) {
                                            sputniki.add(sputnik);
                                        }
                                    }
                                }
                            }
                        }

                        // Parsing Sputnik USED
                        if (gps_param[0].endsWith("GSA") && gps_param.length > 12) {
                            // GSA fields 3 to 14 list the ids used in the fix. The flag is only
                            // ever set to true here and is carried over by GSV, so it lasts until
                            // the entry is pruned.
                            for (int j = 3; j < 15; j++) {
                                if (gps_param[j] != null)
                                    if (gps_param[j].length() > 0) {
                                        int _iD = Integer.parseInt(gps_param[j]);
                                        synchronized (sputniki) {
                                            for (int i = 0; i < sputniki.size(); i++) {
                                                if (_iD == sputniki.get(i).get_iD()) {
                                                    sputniki.get(i).set_Use(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                            }
                        }

                        // Cleaning Sputniki if not NOW
                        long time = System.currentTimeMillis();
                        // Reached by GSV, GSA and other sentences, but not by GGA, RMC or handled
                        // BARO. Entries whose get_Time is 5000 ms or more in the past are removed.
                        if (time - last_time > 5000) {
                            synchronized (sputniki) {
                                for (int i = sputniki.size() - 1; i >= 0; i--) {
                                    if ((time - sputniki.get(i).get_Time()) >= 5000) sputniki.remove(i);
                                }
                            }
                            last_time = time;
                        }
                    }
                }
            }
    }

    /**
     * Converts ddmm.mmm text into decimal degrees, negative for W or S. Example: "5030.000" with
     * "N" gives 50.30, floor 50, 0.30/0.6 = 0.5, result 50.5; "03015.000" with "W" gives 30.25,
     * returned as -30.25.
     */
    private double parseNmeaCoordinate(String str, String dir) {
        if (str != null) {
            if (dir != null) {
                if (str.length() >= 1) {
                    if (dir.length() >= 1) {
                        double val = Double.parseDouble(str) / 100.0d;
                        double fl = Math.floor(val);
                        val = (val - fl) / 0.6d;
                        val += fl;
                        if (dir.contains("W") || dir.contains("S")) {
                            val *= -1;
                        }
                        return val;
                    }
                }
            }
        }
        // Returned when either field is null or empty. Callers keep the previous coordinate for
        // any value not below 361.
        return 400;
    }
}
