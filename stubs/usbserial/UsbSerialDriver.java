/*
 * Замена библиотеки usb-serial (пакет usbserial), которой нет в репозиториях: только члены,
 * что вызывают EXT_GPS и frag_Dialog_BT_GPS. Один драйвер на каждое USB-устройство, один порт;
 * чтение через USB host API Android (UsbDeviceConnection.bulkTransfer), скорость задаётся
 * запросом SET_LINE_CODING класса CDC ACM.
 */
package usbserial;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
