/*
 * Builds a non-cancelable dialog that deletes entries from the shared preference store
 * IxsaVio.Options. The positive button deletes in bulk according to the checked radio button and
 * then shows a red toast with the number of keys removed. The autocomplete field with its clear
 * button deletes one key at a time while the dialog stays open. The field's suggestions are loaded
 * once, from the store's keys, when the dialog is created.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Dialog for deleting entries from IxsaVio.Options: all keys containing "color", all keys without
 * it, the whole store, or one key chosen by name.
 */
public class frag_Dialog_Del_Opt extends DialogFragment {
	
	RadioButton rb_Col, rb_Opt, rb_All_Opt;
	AutoCompleteTextView actv;
	/**
	 * Index of the last suggestion picked from the dropdown, or -1 when none is pending; the clear
	 * button does nothing while it is negative.
	 */
	int pos_item = -1;
	ArrayAdapter<String> adapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_del_opt, new LinearLayout(getActivity()), false);
		// The colour option starts checked, so the positive button always has a bulk choice even
		// if the user touches nothing.
		rb_Col = (RadioButton)v.findViewById(R.id.rb_Col); rb_Col.setChecked(true);
		rb_Opt = (RadioButton)v.findViewById(R.id.rb_Opt);
		rb_All_Opt = (RadioButton)v.findViewById(R.id.rb_All_Opt);
		
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
		for(Map.Entry<String,?> item: IxsaVio.Options.getAll().entrySet())
			adapter.add(item.getKey());
		
	    actv = (AutoCompleteTextView)v.findViewById(R.id.actv);
	    actv.setAdapter(adapter);
	    actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				pos_item = position;
			}
		});
	      
	    Button bt_Clear = (Button)v.findViewById(R.id.bt_Clear);
	    bt_Clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (pos_item < 0) return;
				Editor e = IxsaVio.Options.edit();
				// The key comes from the field's current text, not from pos_item, so text edited
				// after picking a suggestion names whatever key it now holds.
				e.remove(actv.getText().toString()).apply();
			
				myToast.make_Red(getActivity(), 
						getString(R.string.st_Route_Del) + " " + actv.getText().toString(), Toast.LENGTH_SHORT).show();
				pos_item = -1; // Сбрасываем позицию т.к. уже удалили
				// Dropping the key from the adapter keeps it out of later suggestions; this runs
				// before the field is cleared because the key is read from the text.
				adapter.remove(actv.getText().toString());
				adapter.notifyDataSetChanged();
				actv.getText().clear();
			}
		});

		return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.tl_General_Del_Opt)
        .setView(v)
        .setIcon(android.R.drawable.ic_menu_delete)
        .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface d, int clickedButton) {
				int count_del = 0;

				if (rb_Col.isChecked()){
					// Each matching key is removed with its own editor; for keys "line_color" and
					// "zoom", this branch removes only "line_color" and counts 1.
					for(Map.Entry<String,?> item: IxsaVio.Options.getAll().entrySet()){
						if (item.getKey().contains("color")){
							Editor e = IxsaVio.Options.edit();
							e.remove(item.getKey()).apply();
							++count_del;
						}
					}
				}

				if (rb_Opt.isChecked()){
					for(Map.Entry<String,?> item: IxsaVio.Options.getAll().entrySet()){
						// The complement of the colour branch: with the same keys it removes only
						// "zoom".
						if (!item.getKey().contains("color")){
							Editor e = IxsaVio.Options.edit();
							e.remove(item.getKey()).apply();
							++count_del;
						}
					}
				}

                if (rb_All_Opt.isChecked()){
                    // The size is read before clear, which would leave zero; a store of 5 keys
                    // reports 5.
                    count_del = IxsaVio.Options.getAll().size();
                    Editor e = IxsaVio.Options.edit();
                    e.clear().apply();
                }

                String report = getString(R.string.st_Route_Del) + " " + count_del + " " + getString(R.string.st_Records);

				myToast.make_Red(getActivity(), report, Toast.LENGTH_SHORT).show();
			}
        })
        .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
        .setCancelable(false)
        .create();
	}
	
}
