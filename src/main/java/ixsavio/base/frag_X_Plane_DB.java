/*
 * Screen for building an own database from X-Plane navigation data. Switch states, the beep option
 * and the chosen FIR text are saved in IxsaVio.Options and packed into a Bundle, which goes to the
 * host activity through OnXPlaneDBClickListener. Select 1 builds the database; select 0, with urls
 * and files, downloads the archive. The FIR text arrives through the static handler, which exists
 * only while this view does.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Default_Area;
import ixsavio.base.dialogs.frag_Dialog_RPI;

/**
 * Собственная база из навданных X-Plane (NavData/XPlaneDB/navdb.s3db): выбор объектов и РПИ,
 * загрузка файла и создание базы через load_XPlane (Load_DB id 0).
 */
public class frag_X_Plane_DB extends Fragment {

	/**
	 * The host activity must implement this, since onAttach casts it. select tells the host
	 * whether values describe a download (0) or a build (1).
	 */
	public interface OnXPlaneDBClickListener {
		void onXPlaneDBClick(int select, Bundle values);
	}

	/** результат frag_Dialog_RPI: obj - строки РПИ, what - номер профиля */
	public static Handler handler;

	// ключи Bundle для load_XPlane; в настройках "ownDB_sw"+ключ
	static final String[] keys = {"AP", "RNT", "WP", "RNAV", "TWPT", "AW", "Hold", "Proh", "Dang", "Rest", "CTR", "CTA", "TMA", "ZC"};
	/**
	 * Parallel to keys: switch i is saved and sent under keys[i], so both arrays need the same
	 * order and length.
	 */
	static final int[] ids = {R.id.sw_AP, R.id.sw_RNT, R.id.sw_WP, R.id.sw_RNAV, R.id.sw_TWPT, R.id.sw_AW, R.id.sw_Hold,
			R.id.sw_Proh, R.id.sw_Dang, R.id.sw_Rest, R.id.sw_CTR, R.id.sw_CTA, R.id.sw_TMA, R.id.sw_ZC};

	OnXPlaneDBClickListener listener;
	Switch[] sws = new Switch[ids.length];
	Switch sw_Beep;
	EditText et_Name;
	TextView tv_FIR;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with a ClassCastException.
		listener = (OnXPlaneDBClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_own_db, container, false);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.op_BD_XPlane);
		for (int i = 0; i < ids.length; i++) {
			// The default true for i < 3 turns on the first three keys, AP, RNT and WP, when
			// nothing is saved.
			sws[i] = v.findViewById(ids[i]);
			// по умолчанию включены аэродромы, РНТ и точки (как читает frag_Dialog_FiF)
			sws[i].setChecked(IxsaVio.Options.getBoolean("ownDB_sw" + keys[i], i < 3));
		}
		sw_Beep = v.findViewById(R.id.sw_Beep);
		sw_Beep.setChecked(IxsaVio.Options.getBoolean("ownDB_sw_Beep", true));
		et_Name = v.findViewById(R.id.et_Name);
		et_Name.setText("XPlane_DB");
		tv_FIR = v.findViewById(R.id.tv_FIR);
		// Shows the saved text of the last chosen profile, looked up as RPI_Text_ plus the stored
		// RPI_Pos.
		tv_FIR.setText(IxsaVio.Options.getString("RPI_Text_" + IxsaVio.Options.getInt("RPI_Pos", 0), ""));

		// Messages run on the main thread. what is the profile number and obj is the text; both
		// are saved so the next start shows the same choice.
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				IxsaVio.Options.edit().putString("RPI_Text_" + msg.what, (String) msg.obj).putInt("RPI_Pos", msg.what).apply();
				// tv_FIR is null after onDestroyView, so a late message only saves the choice.
				if (tv_FIR != null) tv_FIR.setText((String) msg.obj);
				return true;
			}
		});

		v.findViewById(R.id.bt_Load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// id 0 inside the Bundle selects the X-Plane loader for the build.
				Bundle b = new Bundle();
				b.putInt("id", 0);
				android.content.SharedPreferences.Editor ed = IxsaVio.Options.edit();
				for (int i = 0; i < ids.length; i++) {
					b.putBoolean(keys[i], sws[i].isChecked());
					ed.putBoolean("ownDB_sw" + keys[i], sws[i].isChecked());
				}
				ed.putBoolean("ownDB_sw_Beep", sw_Beep.isChecked()).apply();
				// The FIR text sent is whatever the label shows, whether saved earlier or just
				// received.
				b.putString("FIR", tv_FIR.getText().toString());
				b.putString("name", et_Name.getText().toString().trim());
				b.putBoolean("beep", sw_Beep.isChecked());
				listener.onXPlaneDBClick(1, b);
			}
		});
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the static handler stops later messages from reaching this destroyed view.
		handler = null;
		tv_FIR = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.f_own_db, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_OwnDB_FIR) new frag_Dialog_RPI().show(getFragmentManager(), "frag_Dialog_RPI");
		else if (id == R.id.menu_OwnDB_Area) new frag_Dialog_Default_Area().show(getFragmentManager(), "frag_Dialog_Default_Area");
		else if (id == R.id.menu_OwnDB_Load) {
			// скачать navdb.zip (в архиве navdb.s3db и FIR_country.txt), окно не закрывать
			Bundle b = new Bundle();
			b.putInt("id", 0);
			// urls and files are parallel single-item lists: the one URL is saved to the one path.
			b.putStringArrayList("urls", list("http://navdata.example/download/navdb.zip"));
			b.putStringArrayList("files", list(IxsaVio.pathIxsaVio + "NavData/XPlaneDB/navdb.zip"));
			b.putBoolean("close", false);
			listener.onXPlaneDBClick(0, b);
		}
		else return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Wraps one string in a new list, because the urls and files entries need ArrayList values.
	 * frag_aopaDB uses it too.
	 */
	static ArrayList<String> list(String s) {
		ArrayList<String> a = new ArrayList<>();
		a.add(s);
		return a;
	}
}
