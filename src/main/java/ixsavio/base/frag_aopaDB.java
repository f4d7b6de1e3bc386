/*
 * Screen for building a database from AOPA data. The switches, obstacle height and beep are saved
 * under aopa_ keys and sent in a Bundle with id 3 to the host, through OnAopa_DBClickListener with
 * select 1. The menu item sends a download request with select 0 instead.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

/**
 * База АОПА (maps.aopa.ru): загрузка данных через load_File и создание базы через load_aopaDB
 * (Load_DB id 3).
 */
public class frag_aopaDB extends Fragment {

	public interface OnAopa_DBClickListener {
		void onAopa_DBClick(int select, Bundle values);
	}

	// ключи Bundle для load_aopaDB; в настройках "aopa_"+ключ
	static final String[] keys = {"AP", "Hel", "Civ", "Mil", "AON", "AXP", "RC", "VT", "MVL", "ZC", "OBST", "EN"};
	/**
	 * Parallel to keys and in the same order. The last two entries are OBST and EN.
	 */
	static final int[] ids = {R.id.sw_AP, R.id.sw_Our_Hel, R.id.sw_Our_Civ, R.id.sw_Our_Mil, R.id.sw_AON, R.id.sw_AXP,
			R.id.sw_RC, R.id.sw_VT, R.id.sw_MVL, R.id.sw_ZC, R.id.sw_OBST, R.id.sw_EN};

	OnAopa_DBClickListener listener;
	Switch[] sws = new Switch[ids.length];
	Switch sw_Beep;
	EditText et_Name, et_OBST_H;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnAopa_DBClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_aopa_db, container, false);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.op_BD_aopa);
		for (int i = 0; i < ids.length; i++) {
			sws[i] = v.findViewById(ids[i]);
			sws[i].setChecked(IxsaVio.Options.getBoolean("aopa_" + keys[i], i < ids.length - 2)); // препятствия и англ. имена выкл.
		}
		sw_Beep = v.findViewById(R.id.sw_Beep);
		sw_Beep.setChecked(IxsaVio.Options.getBoolean("aopa_Beep", true));
		et_Name = v.findViewById(R.id.et_Name);
		et_Name.setText("AOPA_DB");
		et_OBST_H = v.findViewById(R.id.et_OBST_H);
		et_OBST_H.setText(String.valueOf(IxsaVio.Options.getInt("aopa_OBST_H", 100)));

		v.findViewById(R.id.bt_Load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putInt("id", 3);
				android.content.SharedPreferences.Editor ed = IxsaVio.Options.edit();
				for (int i = 0; i < ids.length; i++) {
					b.putBoolean(keys[i], sws[i].isChecked());
					ed.putBoolean("aopa_" + keys[i], sws[i].isChecked());
				}
				// Unparseable or empty height text gives 0, which is both saved and sent.
				int h = 0;
				try {
					h = Integer.parseInt(et_OBST_H.getText().toString().trim());
				} catch (NumberFormatException ignored) {
				}
				ed.putInt("aopa_OBST_H", h).putBoolean("aopa_Beep", sw_Beep.isChecked()).apply();
				b.putInt("OBST_H", h);
				b.putString("name", et_Name.getText().toString().trim());
				b.putBoolean("beep", sw_Beep.isChecked());
				// select 1 asks the host to build; id 3 inside the Bundle picks the AOPA loader.
				listener.onAopa_DBClick(1, b);
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.f_aopa_db, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the load item is handled here; every other item goes to the superclass.
		if (item.getItemId() != R.id.menu_aopa_Load) return super.onOptionsItemSelected(item);
		// адрес maps.aopa.ru заставляет load_File собрать весь список файлов АОПА сам
		Bundle b = new Bundle();
		// id 0 with one URL and one target file makes a download request, and close false keeps
		// the screen open.
		b.putInt("id", 0);
		b.putStringArrayList("urls", frag_X_Plane_DB.list("http://maps.aopa.ru/export/"));
		b.putStringArrayList("files", frag_X_Plane_DB.list(IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml"));
		b.putBoolean("close", false);
		listener.onAopa_DBClick(0, b);
		return true;
	}
}
