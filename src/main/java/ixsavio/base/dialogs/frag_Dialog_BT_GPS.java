/*
 * Builds a settings dialog for an external GPS source. It loads the current values from
 * IxsaVio.Options into a spinner, two selector labels, text fields and a switch, and writes them
 * all back only when Save is pressed. The chosen Bluetooth MAC and USB port are kept in the mac
 * and usb_port fields rather than in widgets. The pick lists fill these fields through choose(),
 * and show_Info() must run after each change to redraw both labels. Paired devices and probed USB
 * drivers are listed once, when the dialog is created, so a device attached later appears only
 * after the dialog is reopened.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import usbserial.UsbSerialDriver;
import usbserial.UsbSerialProber;

/**
 * Внешний GPS для EXT_GPS: тип ("type_GPS": 0 встроенный, 1 Bluetooth, 2 USB, 3 UDP/TCP),
 * сопряжённое Bluetooth-устройство ("BT_GPS_MAC"), USB-порт ("USB_GPS_Port" = "vendorId:productId")
 * и скорость ("USB_bitRate"), адрес и порт ("UDP_IP" пусто = слушать UDP, "UDP_Port"),
 * высота над уровнем моря из GGA ("ext_GPS_H_UM").
 */
public class frag_Dialog_BT_GPS extends DialogFragment {

    /**
     * The spinner position is stored directly as "type_GPS", so the order of the spinner items
     * must match those numbers.
     */
    Spinner sp_Type;
    TextView tv_BT_Info, tv_USB_Info;
    EditText et_IP, et_Port, et_Bitrate;
    Switch sw_H_UM;
    /**
     * These are pending selections, not yet saved; an empty string means nothing is chosen, and
     * show_Info then shows a prompt string instead.
     */
    String mac, usb_port;
    /**
     * These run parallel to bt_Names and usb_Names: position i in the list shown by choose() maps
     * to the same position here, so each pair must be appended in the same loop.
     */
    final ArrayList<String> bt_Macs = new ArrayList<>(), usb_Ports = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway ScrollView only supplies layout parameters; with attachToRoot false the
        // view stays detached until setView hands it to the AlertDialog.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_bt_gps, new ScrollView(getActivity()), false);

        sp_Type = v.findViewById(R.id.sp_GPS_Type);
        sp_Type.setSelection(IxsaVio.Options.getInt("type_GPS", 0));

        // Bluetooth: выбор из сопряжённых устройств
        mac = IxsaVio.Options.getString("BT_GPS_MAC", "");
        tv_BT_Info = v.findViewById(R.id.tv_BT_Info);
        final ArrayList<String> bt_Names = new ArrayList<>();
        // When there is no adapter or it is switched off, bt_Macs stays empty, and tapping the
        // label shows the BT_not_Bonded toast instead of a list.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba != null && ba.isEnabled()) {
            for (BluetoothDevice d : ba.getBondedDevices()) {
                bt_Macs.add(d.getAddress());
                bt_Names.add(d.getName() + " " + d.getAddress());
            }
        }
        tv_BT_Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                choose(R.string.tv_BT_List_btooth, R.string.BT_not_Bonded, bt_Names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // which indexes the same position in bt_Macs, because both lists were
                        // filled together in the loop above.
                        mac = bt_Macs.get(which);
                        show_Info();
                    }
                });
            }
        });
        v.findViewById(R.id.bt_Reset_BT).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing only changes the field; Options is not touched until Save, which then
                // writes an empty string.
                mac = "";
                show_Info();
            }
        });

        // USB: выбор из подключённых устройств
        usb_port = IxsaVio.Options.getString("USB_GPS_Port", "");
        tv_USB_Info = v.findViewById(R.id.tv_USB_Info);
        final ArrayList<String> usb_Names = new ArrayList<>();
        UsbManager um = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        if (um != null) {
            for (UsbSerialDriver d : UsbSerialProber.getDefaultProber().findAllDrivers(um)) {
                UsbDevice dev = d.getDevice();
                // The port is stored as decimal "vendorId:productId", so vendor 10 and product 20
                // give "10:20"; the device name is added only to the display label.
                usb_Ports.add(dev.getVendorId() + ":" + dev.getProductId());
                usb_Names.add(dev.getDeviceName() + " " + dev.getVendorId() + ":" + dev.getProductId());
            }
        }
        tv_USB_Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                choose(R.string.BT_USB_List, R.string.BT_USB_not_List, usb_Names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        usb_port = usb_Ports.get(which);
                        show_Info();
                    }
                });
            }
        });
        et_Bitrate = v.findViewById(R.id.et_Bitrate);
        et_Bitrate.setText(String.valueOf(IxsaVio.Options.getInt("USB_bitRate", 9600)));

        et_IP = v.findViewById(R.id.et_IP);
        et_IP.setText(IxsaVio.Options.getString("UDP_IP", "127.0.0.1"));
        et_Port = v.findViewById(R.id.et_Port);
        et_Port.setText(IxsaVio.Options.getString("UDP_Port", "12345"));
        sw_H_UM = v.findViewById(R.id.sw_H_UM);
        sw_H_UM.setChecked(IxsaVio.Options.getBoolean("ext_GPS_H_UM", true));
        // Sets the initial labels from the loaded values, so a MAC or port that is already saved
        // is visible before any pick.
        show_Info();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_BT_GPS)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int rate;
                        try {
                            // Empty or non-numeric text falls back to 9600; there is no range
                            // check, so 0 or a negative number is stored as typed.
                            rate = Integer.parseInt(et_Bitrate.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            rate = 9600;
                        }
                        // All keys go into one editor and are applied together; the IP and port
                        // are trimmed strings, so a blank IP field stores "".
                        IxsaVio.Options.edit()
                                .putInt("type_GPS", sp_Type.getSelectedItemPosition())
                                .putString("BT_GPS_MAC", mac)
                                .putString("USB_GPS_Port", usb_port)
                                .putInt("USB_bitRate", rate)
                                .putString("UDP_IP", et_IP.getText().toString().trim())
                                .putString("UDP_Port", et_Port.getText().toString().trim())
                                .putBoolean("ext_GPS_H_UM", sw_H_UM.isChecked())
                                .apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without writing anything, so the mac and usb_port edits are
                        // dropped.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    void show_Info() {
        // When nothing is chosen, the list title string is shown as a placeholder.
        tv_BT_Info.setText(mac.isEmpty() ? getString(R.string.tv_BT_List_btooth) : mac);
        tv_USB_Info.setText(usb_port.isEmpty() ? getString(R.string.BT_USB_List) : usb_port);
    }

    // список для выбора; пустой - сообщение
    void choose(int title, int empty, ArrayList<String> names, DialogInterface.OnClickListener l) {
        // An empty list shows a short red toast with the empty message and opens no dialog, so l
        // is never called.
        if (names.isEmpty()) {
            myToast.make_Red(getActivity(), empty, myToast.SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setItems(names.toArray(new String[0]), l).create().show();
    }
}
