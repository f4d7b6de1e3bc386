/*
 * Builds an XML document from the shared lists gps_Map.zakrep, gps_Map.pelengs and gps_Map.radars,
 * and writes it to the GPSMap folder under IxsaVio.pathIxsaVio using a name typed into a text
 * dialog. onCreateDialog shows the input field, and its Save button passes non-empty text to
 * saveList. saveList serializes everything into a StringWriter and writes the file only after the
 * whole document is built. Line breaks and padding go straight into the same writer between
 * serializer calls, so each serializer step is flushed before the next raw write to keep the
 * output in order. A green or red toast reports success or failure.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Xml;
import android.widget.EditText;
import android.widget.Toast;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Save_List extends DialogFragment {
    /**
     * Holds the file name field so the Save listener can read its text after the dialog has been
     * built.
     */
    EditText etC;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        etC = new EditText(getActivity());
        etC.setInputType(InputType.TYPE_CLASS_TEXT);

        // The dialog is not cancelable, so a back press or an outside tap does not close it; only
        // the two buttons do.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.List_Name_File)
                .setView(etC)
                .setIcon(android.R.drawable.ic_menu_save)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String s = etC.getText().toString();
                        // An empty name saves nothing, and the dialog still closes because
                        // AlertDialog buttons dismiss it by default. Names made only of spaces
                        // pass this check.
                        if (s.length() < 1) return;
                        saveList(s);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Writes the three lists in a fixed order under one data root: zakrep entries as item, then
     * pelengs entries as peleng, then radars entries as rls.
     */
    private void saveList(String s) {
        XmlSerializer serializer = android.util.Xml.newSerializer();
        // CRLF breaks are written directly into writer, not through the serializer.
        String LF = "\r\n";
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            // This flush pushes the XML declaration into writer before the raw line break below is
            // appended. Without it, the break could land ahead of the declaration.
            serializer.flush();

            writer.write(LF);
            serializer.startTag("", "data");
            // The creator attribute records IxsaVio.version together with a fixed site string.
            serializer.attribute("", "creator", IxsaVio.version + " - http://appsite.example/home.htm");
            serializer.flush();

            // A null or empty list writes no item elements, and the root is still written.
            if (gps_Map.zakrep != null && gps_Map.zakrep.size() > 0) {
                for (int i = 0; i < gps_Map.zakrep.size(); i++) {
                    // Entries with any of the four flags set are skipped and never reach the file.
                    if ((gps_Map.zakrep.get(i).isWarn())
                            || gps_Map.zakrep.get(i).isNear_AP()
                            || gps_Map.zakrep.get(i).isNear_WP()
                            || gps_Map.zakrep.get(i).isInterval_BP()) continue;
                    // Depth is 1 here, inside data, so the item tag gets getTab(1) and its
                    // children, at depth 2, get getTab(2).
                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "item");
                    serializer.attribute("", "name", gps_Map.zakrep.get(i).get_Name());
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "vid_1");
                    // get_Vid indexes 0 to 3 are written as vid_1 to vid_4, so each tag number is
                    // one higher than its index.
                    serializer.text(gps_Map.zakrep.get(i).get_Vid(0) + "");
                    serializer.endTag("", "vid_1");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "vid_2");
                    serializer.text(gps_Map.zakrep.get(i).get_Vid(1) + "");
                    serializer.endTag("", "vid_2");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "vid_3");
                    serializer.text(gps_Map.zakrep.get(i).get_Vid(2) + "");
                    serializer.endTag("", "vid_3");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "vid_4");
                    serializer.text(gps_Map.zakrep.get(i).get_Vid(3) + "");
                    serializer.endTag("", "vid_4");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lat");
                    serializer.text(gps_Map.zakrep.get(i).GP.getLatitude() + "");
                    serializer.endTag("", "lat");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lon");
                    serializer.text(gps_Map.zakrep.get(i).GP.getLongitude() + "");
                    serializer.endTag("", "lon");
                    serializer.flush();

                    // The serializer still reports depth 2 before endTag, so subtracting one pads
                    // the closing item tag at depth 1, the same as its opening tag.
                    writer.write(LF + Files.getTab(serializer.getDepth() - 1));
                    serializer.endTag("", "item");
                    serializer.flush();
                }
            }

            // Each peleng element carries Name as an attribute, with type, info, the first and
            // last points, color, width, show and radius as children.
            if (gps_Map.pelengs != null && gps_Map.pelengs.size() > 0) {
                for (int i = 0; i < gps_Map.pelengs.size(); i++) {


                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "peleng");
                    serializer.attribute("", "name", gps_Map.pelengs.get(i).Name);
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "type");
                    // Type and Info are passed as strings directly, while numeric fields are
                    // turned into text by concatenating with an empty string.
                    serializer.text(gps_Map.pelengs.get(i).Type);
                    serializer.endTag("", "type");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "info");
                    serializer.text(gps_Map.pelengs.get(i).Info);
                    serializer.endTag("", "info");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lat_beg");
                    // The beginning point is always GPs[0].
                    serializer.text(gps_Map.pelengs.get(i).GPs[0].getLatitude() + "");
                    serializer.endTag("", "lat_beg");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lon_beg");
                    serializer.text(gps_Map.pelengs.get(i).GPs[0].getLongitude() + "");
                    serializer.endTag("", "lon_beg");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lat_end");
                    // The end point is the last element of GPs. With a single-point array, begin
                    // and end are equal. An empty array throws here and lands in the catch, so no
                    // file is written.
                    serializer.text(gps_Map.pelengs.get(i).GPs[gps_Map.pelengs.get(i).GPs.length - 1].getLatitude() + "");
                    serializer.endTag("", "lat_end");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lon_end");
                    serializer.text(gps_Map.pelengs.get(i).GPs[gps_Map.pelengs.get(i).GPs.length - 1].getLongitude() + "");
                    serializer.endTag("", "lon_end");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "color");
                    // The color int is written in upper-case hex, for example 0xFFFF0000 becomes
                    // "#FFFF0000". toHexString drops leading zeros, so 0x0000FF00 becomes "#FF00".
                    serializer.text(String.format("#%s", Integer.toHexString(gps_Map.pelengs.get(i).color).toUpperCase()));
                    serializer.endTag("", "color");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "width");
                    serializer.text(gps_Map.pelengs.get(i).width + "");
                    serializer.endTag("", "width");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "show");
                    serializer.text(gps_Map.pelengs.get(i).show + "");
                    serializer.endTag("", "show");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "mark");
                    // The radius value is stored under the tag name mark.
                    serializer.text(gps_Map.pelengs.get(i).radius + "");
                    serializer.endTag("", "mark");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth() - 1));
                    serializer.endTag("", "peleng");
                    serializer.flush();
                }
            }
            // Each rls element has no attribute. Its position comes from get_GP, followed by the
            // azimuth, range, style and dm values as children.
            if (gps_Map.radars != null && gps_Map.radars.size() > 0) {
                for (int i = 0; i < gps_Map.radars.size(); i++) {
                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "rls");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "info");
                    serializer.text(gps_Map.radars.get(i).Info);
                    serializer.endTag("", "info");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lat");
                    serializer.text(gps_Map.radars.get(i).get_GP().getLatitude() + "");
                    serializer.endTag("", "lat");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "lon");
                    serializer.text(gps_Map.radars.get(i).get_GP().getLongitude() + "");
                    serializer.endTag("", "lon");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "az_beg");
                    serializer.text(gps_Map.radars.get(i).get_beg_Az() + "");
                    serializer.endTag("", "az_beg");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "az_end");
                    serializer.text(gps_Map.radars.get(i).get_end_Az() + "");
                    serializer.endTag("", "az_end");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "da");
                    serializer.text(gps_Map.radars.get(i).get_dAz() + "");
                    serializer.endTag("", "da");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "max_r");
                    serializer.text(gps_Map.radars.get(i).get_R() + "");
                    serializer.endTag("", "max_r");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "dr");
                    serializer.text(gps_Map.radars.get(i).get_dR() + "");
                    serializer.endTag("", "dr");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "color");
                    // Same upper-case hex formatting as the peleng color, including dropped
                    // leading zeros.
                    serializer.text(String.format("#%s", Integer.toHexString(gps_Map.radars.get(i).get_color()).toUpperCase()));
                    serializer.endTag("", "color");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "width");
                    serializer.text(gps_Map.radars.get(i).get_width() + "");
                    serializer.endTag("", "width");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "show");
                    serializer.text(gps_Map.radars.get(i).get_show() + "");
                    serializer.endTag("", "show");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth()));
                    serializer.startTag("", "dm");
                    serializer.text(gps_Map.radars.get(i).get_dM() + "");
                    serializer.endTag("", "dm");
                    serializer.flush();

                    writer.write(LF + Files.getTab(serializer.getDepth() - 1));
                    serializer.endTag("", "rls");
                    serializer.flush();
                }
            }


            // The data root sits at depth 1, so its closing tag is padded with getTab(0).
            writer.write(LF + Files.getTab(serializer.getDepth() - 1));
            serializer.endTag("", "data");
            serializer.endDocument();
            // ".xml" is appended unless the name already ends in lower-case ".xml". For example,
            // "route" becomes "route.xml" and "route.XML" becomes "route.XML.xml".
            s = s + (s.endsWith(".xml") ? "" : ".xml");
            // The file is written only here, after the full document is built. An exception
            // earlier in the method means this call writes nothing.
            Files.writeFile(IxsaVio.pathIxsaVio + "GPSMap/" + s, writer.toString());
            myToast.make_Green(getActivity(), "Save: " + s, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            myToast.make_Red(getActivity(), getString(R.string.st_Error), Toast.LENGTH_SHORT).show();
        }
    }
}
