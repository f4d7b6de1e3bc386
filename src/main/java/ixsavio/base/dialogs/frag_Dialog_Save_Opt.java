/*
 * Asks for a file name, prefilled from the preference named by stKey or "Options.xml", with Day
 * and Night buttons that fill in fixed names. On Save it stores the typed name under stKey and
 * writes the shared preferences as XML: a data root holding one opt element per entry, each with
 * name and type attributes, and a set value written as nested e elements. When stKey contains
 * "Color", only keys containing "color" are written. The file goes to IxsaVio.pathIxsaVio, and a
 * green or red toast reports the result.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Writes the shared preferences to an XML file under IxsaVio.pathIxsaVio; initSave must set stKey
 * before the dialog is shown, or the getString and putString calls receive a null key.
 */
public class frag_Dialog_Save_Opt extends DialogFragment {
    EditText et_Name;
    /**
     * The field is static so initSave can set it before any instance exists; every instance shares
     * the last value set.
     */
    static String stKey;
    static final String s_day = "day.xml";
    static final String s_night = "night.xml";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_save_opt, new LinearLayout(getActivity()), false);
        et_Name = (EditText) view.findViewById(R.id.et_Name);
        et_Name.setText(IxsaVio.Options.getString(stKey, "Options.xml"));

        Button bt_Day = (Button)view.findViewById(R.id.bt_Day);
        bt_Day.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                et_Name.setText(s_day);
            }
        });

        Button bt_Night = (Button)view.findViewById(R.id.bt_Night);
        bt_Night.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                et_Name.setText(s_night);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_pr_Genegal_Save_Opt)
                .setView(view)
                .setIcon(android.R.drawable.ic_menu_save)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // название файла не должно быть пустым
                        if (et_Name.getText().toString().length() < 1) return;
                        String sName = et_Name.getText().toString();
                        // Adds the extension only when it is missing, matched case-sensitively.
                        // Example: "night" becomes "night.xml", "a.xml" stays as is, and "A.XML"
                        // becomes "A.XML.xml".
                        sName = sName + (sName.endsWith(".xml") ? "" : ".xml");

                        // Stores the text as typed, without the added extension, so the field
                        // shows exactly that next time.
                        IxsaVio.Options.edit().putString(stKey, et_Name.getText().toString()).apply();

                        // The test is on "Color" in stKey, while the filter in saveOpt matches
                        // lowercase "color" in each preference key, such as "color_Setka_Line".
                        if (stKey.contains("Color")) saveOpt(sName, true);
                        else saveOpt(sName, false);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    // ключ настройки, в которой хранится имя файла
    public static void initSave(String rKey) {
        stKey = rKey;
    }

    private void saveOpt(String Name, Boolean only_Color)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            // The serializer buffers its output, so it is flushed before each raw writer.write;
            // without the flush, the line breaks and tabs would land ahead of the buffered tags.
            serializer.flush();

            writer.write("\r\n");
            serializer.startTag("", "data");
            serializer.attribute("", "creator", IxsaVio.version + " - http://app-home.example/app.htm");
            serializer.flush();

            Map<String, ?> prefsMap = IxsaVio.Options.getAll();
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                if (only_Color) {
                    if (!entry.getKey().contains("color")) continue;
                }

                // Keys containing "pathIxsaVio" are left out in both modes.
                if (entry.getKey().contains("pathIxsaVio")) continue;

                writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                serializer.startTag("", "opt");
                serializer.attribute("", "name", entry.getKey());

                // At most one of these type tests matches a value; a Set is tagged below, and any
                // other class gets no type attribute.
                if(entry.getValue() instanceof String) serializer.attribute("", "type", "string");
                if(entry.getValue() instanceof Integer) serializer.attribute("", "type", "int");
                if(entry.getValue() instanceof Long) serializer.attribute("", "type", "long");
                if(entry.getValue() instanceof Float) serializer.attribute("", "type", "float");
                if(entry.getValue() instanceof Boolean) serializer.attribute("", "type", "bool");

                if(entry.getValue() instanceof Set){
                    serializer.attribute("", "type", "set");
                    serializer.flush();

                    // Each set element becomes its own e element on a new indented line.
                    Set<String> set = (HashSet<String>) entry.getValue();
                    for(Object tr: set){
                        String sTr = tr.toString();

                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "e");
                        // An empty string is written as one space, e.g. "" becomes "<e> </e>"; the
                        // same happens to empty scalar values below.
                        if (sTr.length() < 1) sTr = " ";
                        serializer.text(sTr);
                        serializer.endTag("", "e");
                        serializer.flush();
                    }

                    // Uses depth minus one, the level of the opt tag, so the closing opt tag
                    // starts on its own line at that level.
                    writer.write("\r\n" + Files.getTab(serializer.getDepth()-1));

                } else {

                    String tgVal = String.valueOf(entry.getValue());
                    if (tgVal.length() < 1) tgVal = " ";
                    serializer.text(tgVal);
                }

                serializer.endTag("", "opt");
                serializer.flush();
            }

            // As above, the closing data tag is put on a new line one level up from the current
            // depth.
            writer.write("\r\n" + Files.getTab(serializer.getDepth()-1));
            serializer.endTag("", "data");
            serializer.endDocument();

            // Any exception while serializing or writing is caught below and reported only as a
            // red toast.
            Files.writeFile(IxsaVio.pathIxsaVio + Name, writer.toString());
            myToast.make_Green(getActivity(), "Save: " + Name, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            myToast.make_Red(getActivity(), getString(R.string.st_Error), Toast.LENGTH_SHORT).show();
        }

    }

}
