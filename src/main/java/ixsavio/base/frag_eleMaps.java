/*
 * Screen for elevation maps. The download item turns the typed latitude and longitude bounds into
 * a list of one-degree tiles, saves the inputs, and sends urls and target files to the host with
 * id 0. The conversion item collects every .asc file already in the folder and sends them with id
 * 2. Both paths share the final Bundle fields, and an empty result shows a red toast instead of
 * calling the host.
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
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Карты высот: загрузка ASC по клеткам 1°×1° района в NavData/EleMaps (load_File, id 0) и
 * перевод всех *.asc этой папки в GPSMap/*.pna (convert_ASC, id 2).
 */
public class frag_eleMaps extends Fragment {

	public interface OnEleMapsClickListener {
		void onEleMapsClick(Bundle values);
	}

	/**
	 * Indexed by the spinner position, so its order must match the spinner entries.
	 */
	static final String[] steps = {"3", "15", "30"}; // шаг сетки, угл. сек. (порядок opt_Ele_Maps_Step)
	static final String[] keys = {"min_Lat", "max_Lat", "min_Lon", "max_Lon"};
	static final int[] ids = {R.id.et_min_Lat, R.id.et_max_Lat, R.id.et_min_Lon, R.id.et_max_Lon};

	OnEleMapsClickListener listener;
	EditText[] ets = new EditText[ids.length];
	Spinner sp_Step;
	String dir;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnEleMapsClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_ele_maps, container, false);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.op_Load_PNA);
		// dir is set here and read by the menu handler, so the menu relies on the view having been
		// created.
		dir = IxsaVio.pathIxsaVio + "NavData/EleMaps/";
		for (int i = 0; i < ids.length; i++) {
			ets[i] = v.findViewById(ids[i]);
			ets[i].setText(IxsaVio.Options.getString("EleMaps_" + keys[i], ""));
		}
		sp_Step = v.findViewById(R.id.sp_Step);
		// Stored as a spinner position; the default 2 selects the last step.
		sp_Step.setSelection(IxsaVio.Options.getInt("EleMaps_Step", 2));
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.f_ele_maps, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle b = new Bundle();
		ArrayList<String> urls = new ArrayList<>(), files = new ArrayList<>();
		if (item.getItemId() == R.id.menu_load_PNA) {
			double[] r = new double[4];
			try {
				// A comma decimal separator is accepted. Any empty or unparseable bound stops here
				// with a toast, before anything is saved.
				for (int i = 0; i < 4; i++) r[i] = Double.parseDouble(ets[i].getText().toString().replace(',', '.'));
			} catch (NumberFormatException e) {
				myToast.make_Red(getActivity(), R.string.error_Not_Load_EleMaps, myToast.LONG).show();
				return true;
			}
			android.content.SharedPreferences.Editor ed = IxsaVio.Options.edit();
			for (int i = 0; i < 4; i++) ed.putString("EleMaps_" + keys[i], ets[i].getText().toString());
			ed.putInt("EleMaps_Step", sp_Step.getSelectedItemPosition()).apply();
			// Both bounds are floored and the loop is inclusive, so min 55.2 and max 56.7 give
			// latitudes 55 and 56. A minimum above the maximum gives no tiles.
			for (int la = (int) Math.floor(r[0]); la <= Math.floor(r[1]); la++)
				for (int lo = (int) Math.floor(r[2]); lo <= Math.floor(r[3]); lo++) {
					// The tile name comes from the cell's south-west corner. Latitude -3.5 floors
					// to -4 and gives S04, longitude 37.2 gives E037, so the name is S04E037.
					String t = String.format(Locale.US, "%s%02d%s%03d", la < 0 ? "S" : "N", Math.abs(la), lo < 0 ? "W" : "E", Math.abs(lo));
					urls.add("http://navdata.example/download/EleMaps/" + steps[sp_Step.getSelectedItemPosition()] + "/" + t + ".zip");
					files.add(dir + t + ".zip");
				}
			if (files.isEmpty()) {
				myToast.make_Red(getActivity(), R.string.error_Not_Load_EleMaps, myToast.LONG).show();
				return true;
			}
			b.putInt("id", 0);
			b.putStringArrayList("urls", urls);
		}
		else if (item.getItemId() == R.id.menu_ASC_to_PNA) {
			// A missing folder gives null and so an empty list.
			File[] fl = new File(dir).listFiles();
			if (fl != null) for (File f : fl) if (f.getName().endsWith(".asc")) files.add(f.getPath());
			if (files.isEmpty()) {
				myToast.make_Red(getActivity(), R.string.error_Not_Load_EleMaps, myToast.LONG).show();
				return true;
			}
			b.putInt("id", 2);
		}
		else return super.onOptionsItemSelected(item);
		// Only the download path adds urls; both paths add the files and close false.
		b.putStringArrayList("files", files);
		b.putBoolean("close", false);
		listener.onEleMapsClick(b);
		return true;
	}
}
