/*
 * An airfield record: its position, elevation, drawing status, text fields and an array of
 * runways. The runways can be set from a list or decoded from a packed byte array, and bytes_rwes
 * packs them back. Each packed runway holds a UTF id, float latitude, float longitude, float H,
 * short L, short dL, float IK, short MK and UTF strings for UNG and Info. Records repeat to the
 * end of the bytes, and encoder and decoder use the same field order.
 */
package ixsavio.gps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class AP {
    public GeoPoint GP; // широта и долгота
    public int H; // высота
    public int show; // статус аэродрома 0 - не нарисован, 1 - маленькая отметка, 2 - нарисован - и надписи
    public String Name, Town, iD, Type, Usage, Com, Info; // Системное имя, название, ID-код, тип, владелец, комментарий
    public String UTC; // Временная зона

    /**
     * Null until a set_rwes overload runs, and bytes_rwes reads its length, so set the runways
     * first.
     */
    private RWE[] rwes; // массив всех полос на аэродроме

    public AP() {
        H = 0;
        Name = "";
        Town = "";
        iD = "";
        Type = "";
        Usage = "";
        Com = "";
        Info = "";
        UTC = "";
        show = 0;
    }

    public RWE[] rwes() { // возвращает массив полос
        return rwes;
    }

    public void set_rwes(ArrayList<RWE> a) { // устанавливает массив полос
        rwes = a.toArray(new RWE[0]);
    }

    public void set_rwes(byte[] a) { // -//- (совместимо с byte[])
        // A null byte array gives an empty runway array rather than leaving the field null.
        if (a == null) {
            rwes = new RWE[0];
        } else {
            final ArrayList<RWE> list = new ArrayList<RWE>();
            DataInputStream ds =
                    new DataInputStream(new ByteArrayInputStream(a));
            try {
                // Records repeat while bytes remain. If a record is cut short, readUTF or
                // readFloat throws, and the catch below keeps the runways decoded before it.
                while (ds.available() > 0) {
                    final RWE ngps = new RWE();
                    ngps.iD = ds.readUTF();
                    // Latitude is read before longitude, the order bytes_rwes writes them in.
                    ngps.GP = new GeoPoint(ds.readFloat(), ds.readFloat());
                    ngps.H = ds.readFloat();
                    ngps.L = ds.readShort();
                    ngps.dL = ds.readShort();
                    ngps.IK = ds.readFloat();
                    ngps.MK = ds.readShort();
                    ngps.UNG = ds.readUTF();
                    ngps.Info = ds.readUTF();
                    list.add(ngps);
                }
            } catch (IOException e) {
            }
            rwes = list.toArray(new RWE[0]);
        }
    }

    public byte[] bytes_rwes() {
        // With no runways the result is zero bytes, and feeding that back to set_rwes gives an
        // empty array.
        if (rwes.length < 1) return new byte[0];
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        RWE gps;
        for (int i = 0; i < rwes.length; i++) {
            gps = rwes[i];
            try {
                o.writeUTF(gps.iD);
                o.writeFloat((float) gps.GP.getLatitude());
                o.writeFloat((float) gps.GP.getLongitude());
                o.writeFloat((float) gps.H);
                o.writeShort(gps.L);
                o.writeShort(gps.dL);
                o.writeFloat((float) gps.IK);
                o.writeShort(gps.MK);
                o.writeUTF(gps.UNG);
                // writeUTF cannot take null, so a missing Info is stored as a single space and
                // decodes as " ".
                if (gps.Info != null) o.writeUTF(gps.Info);
                else o.writeUTF(" ");
            } catch (IOException e) {
                // A failure on any runway discards the whole encoding, not just that record.
                return new byte[0];
            }
        }
        return b.toByteArray();
    }
}
