/*
 * Screen for building a database from OurAirports CSV files. Switch states and beep are saved
 * under ourAP_ keys. With the selected country list as FIR and the name, they are sent in a Bundle
 * with id 1 to the host through OnOurAP_DBClickListener with select 1. The menu either downloads
 * the five CSV files with select 0, or opens a country chooser. The chooser reads the downloaded
 * countries.csv and stores the picks as lines in ourAP_Countries, which the label shows and the
 * build sends.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Собственная база из CSV OurAirports (NavData/OurARPTs): фильтры аэродромов, выбор стран,
 * загрузка файлов и создание базы через load_OurAP (Load_DB id 1).
 */
public class frag_ourAP extends Fragment {

	public interface OnOurAP_DBClickListener {
		void onOurAP_DBClick(int select, Bundle values);
	}

	// ключи Bundle для load_OurAP; в настройках "ourAP_"+ключ
	static final String[] keys = {"Sea", "Hel", "small_AP", "mid_AP", "big_AP", "civ_AP", "mil_AP", "RNT", "dirt_RWY"};
	/**
	 * Parallel to keys. Index 1 is the helicopter switch, which defaults to off.
	 */
	static final int[] ids = {R.id.sw_Our_Sea, R.id.sw_Our_Hel, R.id.sw_Our_sAP, R.id.sw_Our_mAP, R.id.sw_Our_kAP,
			R.id.sw_Our_Civ, R.id.sw_Our_Mil, R.id.sw_Our_RNT, R.id.sw_Our_RWY};
	/**
	 * These names build both the download URLs and the local paths. countries.csv must be
	 * downloaded before sel_Countries can read it.
	 */
	static final String[] files = {"airports.csv", "runways.csv", "airport-frequencies.csv", "navaids.csv", "countries.csv"};

	OnOurAP_DBClickListener listener;
	Switch[] sws = new Switch[ids.length];
	Switch sw_Beep;
	EditText et_Name;
	TextView tv_Our_Countries;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnOurAP_DBClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_our_airports, container, false);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.op_BD_OurAP);
		for (int i = 0; i < ids.length; i++) {
			sws[i] = v.findViewById(ids[i]);
			// вертодромы по умолчанию выключены, остальное включено (как в load_OurAP)
			sws[i].setChecked(IxsaVio.Options.getBoolean("ourAP_" + keys[i], i != 1));
		}
		sw_Beep = v.findViewById(R.id.sw_Beep);
		sw_Beep.setChecked(IxsaVio.Options.getBoolean("ourAP_Beep", true));
		et_Name = v.findViewById(R.id.et_Name);
		et_Name.setText("OurAP_DB");
		tv_Our_Countries = v.findViewById(R.id.tv_Our_Countries);
		tv_Our_Countries.setText(IxsaVio.Options.getString("ourAP_Countries", ""));

		v.findViewById(R.id.bt_Load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putInt("id", 1);
				android.content.SharedPreferences.Editor ed = IxsaVio.Options.edit();
				for (int i = 0; i < ids.length; i++) {
					b.putBoolean(keys[i], sws[i].isChecked());
					ed.putBoolean("ourAP_" + keys[i], sws[i].isChecked());
				}
				ed.putBoolean("ourAP_Beep", sw_Beep.isChecked()).apply();
				// The country text is sent under the same FIR key the X-Plane screen uses.
				b.putString("FIR", tv_Our_Countries.getText().toString());
				b.putString("name", et_Name.getText().toString().trim());
				b.putBoolean("beep", sw_Beep.isChecked());
				listener.onOurAP_DBClick(1, b);
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.f_our_ap, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_OurAP_Countries) sel_Countries();
		else if (item.getItemId() == R.id.menu_OurAP_Load) {
			Bundle b = new Bundle();
			b.putInt("id", 0);
			ArrayList<String> urls = new ArrayList<>(), fls = new ArrayList<>();
			// Each name gives one URL and one local path at the same index.
			for (String f : files) {
				urls.add("http://navdata.example/download/OurARPTs/" + f);
				fls.add(IxsaVio.pathIxsaVio + "NavData/OurARPTs/" + f);
			}
			b.putStringArrayList("urls", urls);
			b.putStringArrayList("files", fls);
			b.putBoolean("close", false);
			listener.onOurAP_DBClick(0, b);
		}
		else return super.onOptionsItemSelected(item);
		return true;
	}

	/** выбор стран из countries.csv (code,name в полях 1,2); строки вида "[ RU ] - Russia" */
	void sel_Countries() {
		final ArrayList<String> list = new ArrayList<>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(IxsaVio.pathIxsaVio + "NavData/OurARPTs/countries.csv"));
			// The first line is read and dropped.
			String s = br.readLine(); // заголовок
			while ((s = br.readLine()) != null) {
				// Quotes are removed before splitting on commas, and a row with fewer than three
				// fields is skipped.
				String[] f = s.replace("\"", "").split(",");
				// A row such as 5,"FR","France",EU becomes "[ FR ] - France".
				if (f.length > 2) list.add("[ " + f[1] + " ] - " + f[2]);
			}
			br.close();
		} catch (IOException e) {
			// Any read failure, including a missing file, shows an error toast and no chooser.
			myToast.make_Red(getActivity(), R.string.st_Error, myToast.LONG).show();
			return;
		}
		final boolean[] checked = new boolean[list.size()];
		String cur = tv_Our_Countries.getText().toString();
		// An entry starts checked when its full line text appears in the saved selection.
		for (int i = 0; i < checked.length; i++) checked[i] = cur.contains(list.get(i));
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.db_OurAP_Country)
				.setMultiChoiceItems(list.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface d, int which, boolean isChecked) {
						// checked is updated live but used only if OK is pressed.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						StringBuilder sb = new StringBuilder();
						// The chosen lines are joined with line breaks and trimmed. Choosing none
						// stores an empty string.
						for (int i = 0; i < checked.length; i++) if (checked[i]) sb.append(list.get(i)).append("\n");
						tv_Our_Countries.setText(sb.toString().trim());
						IxsaVio.Options.edit().putString("ourAP_Countries", sb.toString().trim()).apply();
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create().show();
	}
}
