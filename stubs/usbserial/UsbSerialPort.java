/*
 * Замена библиотеки usb-serial (пакет usbserial), которой нет в репозиториях: порт устройства.
 * open/setParameters/read/close идут через UsbDeviceConnection.
 */
package usbserial;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    /** dataBits 5..8, stopBits 1 (1.5 = 3, 2 = 2), parity 0 нет, 1 odd, 2 even */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Возвращает число прочитанных байт, 0 по истечении timeoutMillis */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
