/*
 * Shows a list of languages with flag icons. Tapping a row sets or removes the "Lang" option,
 * calls IxsaVio.setLang with the host activity, then finishes that activity. Row i pairs
 * flag_image[i] with entry i of the Lang string array, and the click switch uses the same
 * positions.
 */
package ixsavio.base.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Lang extends DialogFragment {

    ArrayList <Map <String, Object>> dataType;
    int paddingPx;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels for the icon's side padding; at density 2.0 this gives 20 px.
        paddingPx = Math.round(10 * scale);
        Map <String, Object> m;
        dataType = new ArrayList <Map <String, Object>>();
        // Each row's "image" value is the row index, not a drawable; the override maps it through
        // flag_image, which is why the loop stores i.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder, new String[]{"image", "text"}, new int[]{R.id.iv, R.id.tv}) {
            @Override
            public void setViewImage(ImageView v, int i) {
                super.setViewImage(v, i);
                if (i > -1) v.setImageResource(flag_image[i]);
                v.setPadding(paddingPx, 0, paddingPx, 0);
            }
        };
        // flag_image.length (three) sets the row count, so the Lang array needs at least that many
        // entries.
        for (int i = 0; i < flag_image.length; i++) {
            m = new HashMap <String, Object>();
            m.put("text", getResources().getStringArray(R.array.Lang)[i]);
            m.put("image", i);
            dataType.add(m);
        }
        ListView lvType = new ListView(getActivity());
        lvType.setAdapter(adapter);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int pos, long id) {
                // Position 0 removes the key, 1 stores "zh" and 2 stores "en"; any other position
                // would also remove it.
                switch (pos) {
                    case 1:
                        IxsaVio.Options.edit().putString("Lang", "zh").apply();
                        break;
                    case 2:
                        IxsaVio.Options.edit().putString("Lang", "en").apply();
                        break;
                    default:
                        IxsaVio.Options.edit().remove("Lang").apply();
                }
                IxsaVio.setLang(getActivity());
                getActivity().finish();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_lpLang)
                .setIcon(R.mipmap.ic_lang)
                .setView(lvType)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    /**
     * The order must match the switch and the Lang array. Field initializers run at construction,
     * so this is ready before onCreateDialog even though it is declared below it.
     */
    final int[] flag_image = new int[]{R.drawable.ic_flag_russia, R.drawable.ic_flag_china, R.drawable.ic_flag_usa};

}
