/*
 * Hosts one of four database fragments over the whole content area and turns their click callbacks
 * into load dialogs. The fragment is picked by the "frag" string extra; without it the activity
 * finishes at once, otherwise the screen is kept on. Callbacks from all four fragments funnel into
 * exe_Interface, where select 0 opens frag_Dialog_Load_Files and 1 opens frag_Dialog_Load_DB.
 */
package ixsavio.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class navDB extends Activity implements frag_X_Plane_DB.OnXPlaneDBClickListener, frag_ourAP.OnOurAP_DBClickListener, frag_aopaDB.OnAopa_DBClickListener, frag_eleMaps.OnEleMapsClickListener {

	frag_X_Plane_DB f_XPlane = new frag_X_Plane_DB();
	frag_ourAP f_ourAirports = new frag_ourAP();
	frag_aopaDB f_aopaDB = new frag_aopaDB();
	frag_eleMaps f_eleMaps = new frag_eleMaps();

	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with it; dark is the
		// default when the key is absent.
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		String frag = getIntent().getStringExtra("frag");
		if (frag != null) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The checks use contains and separate ifs, so an extra holding several names commits
			// several replaces in this order.
			if (frag.contains("f_ourAirports"))
				getFragmentManager().beginTransaction().replace(android.R.id.content, f_ourAirports).commit();
			if (frag.contains("f_XPlane"))
				getFragmentManager().beginTransaction().replace(android.R.id.content, f_XPlane).commit();
			if (frag.contains("f_aopaDB"))
				getFragmentManager().beginTransaction().replace(android.R.id.content, f_aopaDB).commit();
			if (frag.contains("f_eleMaps"))
				getFragmentManager().beginTransaction().replace(android.R.id.content, f_eleMaps).commit();
		}
		else
			finish();
	}

	@Override
	public void onXPlaneDBClick(int select, Bundle values) {
		exe_Interface(select, values);
	}

	@Override
	public void onOurAP_DBClick(int select, Bundle values) {
		exe_Interface(select, values);
	}

	@Override
	public void onAopa_DBClick(int select, Bundle values) {
		exe_Interface(select, values);
	}

	@Override
	public void onEleMapsClick(Bundle values) {
		// This callback carries no select, so clicks from f_eleMaps always open
		// frag_Dialog_Load_Files.
		exe_Interface(0, values);
	}

	void exe_Interface(int select, Bundle values) {
	
		// init gets the values before the new instance is created and shown; any select other than
		// 0 or 1 does nothing.
		if (select == 0) {
			frag_Dialog_Load_Files.init(values);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
		}
		if (select == 1) {
			frag_Dialog_Load_DB.init(values);
			new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
		}
	}

}
