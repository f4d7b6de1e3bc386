/*
 * Замена библиотеки usb-serial (пакет usbserial), которой нет в репозиториях: перечисляет
 * подключённые USB-устройства (UsbManager.getDeviceList) и даёт каждому драйвер с одним портом,
 * читающим первую bulk-IN точку устройства.
 */
package usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> list = new ArrayList<>();
        // Every attached device gets a driver here, whatever its vendor and product ids. The
        // library's prober returns only the devices it has a driver for.
        for (UsbDevice d : usbManager.getDeviceList().values()) list.add(new Driver(d));
        return list;
    }

    static class Driver implements UsbSerialDriver, UsbSerialPort {
        private final UsbDevice device;
        private UsbDeviceConnection conn;
        private UsbEndpoint in;
        private int ctrlIface; // интерфейс управления CDC ACM

        Driver(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }

        public List<UsbSerialPort> getPorts() {
            // Always a single port. In the library, a multi-port device gives one port per
            // channel.
            return Collections.<UsbSerialPort>singletonList(this);
        }

        public UsbSerialDriver getDriver() {
            return this;
        }

        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) throw new IOException("no connection");
            conn = connection;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface ui = device.getInterface(i);
                if (ui.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) ctrlIface = i;
                for (int e = 0; e < ui.getEndpointCount() && in == null; e++) {
                    UsbEndpoint ep = ui.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        conn.claimInterface(ui, true);
                        in = ep;
                    }
                }
            }
            if (in == null) throw new IOException("no bulk IN endpoint");
        }

        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte stop = (byte) (stopBits == 2 ? 2 : stopBits == 3 ? 1 : 0);
            byte[] lc = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            // SET_LINE_CODING (0x20), запрос класса к интерфейсу
            if (conn.controlTransfer(0x21, 0x20, 0, ctrlIface, lc, lc.length, 1000) < 0)
                throw new IOException("SET_LINE_CODING failed");
        }

        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (conn == null) throw new IOException("port closed");
            int n = conn.bulkTransfer(in, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        public void close() throws IOException {
            if (conn != null) conn.close();
            conn = null;
            in = null;
        }
    }
}
