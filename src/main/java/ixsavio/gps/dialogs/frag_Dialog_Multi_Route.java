/*
 * Shows every route in the shared gps_Map.routes list as a checkable row and lets the user set
 * which routes are drawn, delete one or all routes, or make one the active route. Row position
 * always equals the route's index in gps_Map.routes, because put_Data_to_Adapter fills the adapter
 * in list order; the click handlers rely on this to map a row to a route. Each change writes
 * straight to the static gps_Map fields and then refreshes the rows and the activity's map view,
 * so the dialog assumes its host activity is a gps_Map.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Multi_Route  extends DialogFragment {

	ListView lv;
	ArrayAdapter<String> adapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		lv = new ListView(getActivity());
		// Multiple-choice mode lets the checkmarks mirror each route's vis flag independently;
		// put_Data_to_Adapter sets them after each refill.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		//инициализируем адаптер
		//активный маршрут - синий, видимые - зелёные, скрытые - красные
		adapter =new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				view = super.getView(position, convertView, parent);
				// Compares the row position with the active route index, which works only because
				// rows and routes share indices; the active route is coloured first, whatever its
				// vis flag.
				if (position == gps_Map.N_rou_Active)
					((TextView)view).setTextColor(-16744193);
				else if (gps_Map.routes.get(position).vis) ((TextView)view).setTextColor(Color.GREEN);
				else ((TextView)view).setTextColor(-49088);
				((TextView)view).setTextSize(20);
				return view;
			}
		};

		//сцепляем ListView с адаптером
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The active route cannot be hidden. Tapping it undoes the check toggle the
				// ListView already made and shows an error toast instead.
				if (pos != gps_Map.N_rou_Active) {
					gps_Map.routes.get(pos).vis = lv.getCheckedItemPositions().valueAt(pos);
					// Redraws the rows so the text colour follows the new vis flag, then redraws
					// the map.
					adapter.notifyDataSetChanged();
					((gps_Map) getActivity()).mapView.invalidate();

				}
				else {
					lv.setItemChecked(pos, true);
					myToast.make_Red(getActivity(), R.string.err_Hide_Act_Route, Toast.LENGTH_SHORT ).show();
				}

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				showPopupMenu(view, pos);
				// Returning true consumes the long press, so the ordinary click handler does not
				// also toggle the row's visibility.
				return true;
			}
		});

		put_Data_to_Adapter();

		//создаем диалог
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.menu_multi_Routes)
		.setView(lv)
		.setNegativeButton(R.string.st_Close,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.cancel();
			}
		})
		.setCancelable(false)
		.create();
	}


	private void showPopupMenu(View view, final int pos) {
		PopupMenu popupMenu=new PopupMenu(view.getContext(), view);
		popupMenu.inflate(R.menu.multi_routes);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				return action_popMenu(menuItem.getItemId(), pos);
			}
		});
		popupMenu.show();

	}
	private boolean action_popMenu(final int action, final int pos) {
		switch (action) {
		case R.id.menu_del:
			if (pos==gps_Map.N_rou_Active) {
				((gps_Map) getActivity()).stopRoute(true);
			}
			else {
				// Deleting a route that sits before the active one shifts the active route down a
				// slot. For example, with active 3, deleting 1 makes it index 2. Routes after it
				// need no change.
				if (pos<gps_Map.N_rou_Active) gps_Map.N_rou_Active  -=1;
			}
			gps_Map.routes.remove(pos);

			// Once the last route is gone, the title is reset and the dialog closes, since no rows
			// remain to manage.
			if (gps_Map.routes.size()<1) {
				if (gps_Map.N_rou_Active>-1) ((gps_Map) getActivity()).stopRoute(true);
				gps_Map.routes.clear();
				((gps_Map) getActivity()).setTitleText();
				this.getDialog().cancel();
			}

			// Refills from the changed list so row indices match route indices again after the
			// removal.
			put_Data_to_Adapter();
			((gps_Map) getActivity()).mapView.invalidate();
			return true;
		case R.id.menu_del_all:
			((gps_Map) getActivity()).stopRoute(true);
			gps_Map.routes.clear();
			((gps_Map) getActivity()).mapView.invalidate();
			((gps_Map) getActivity()).setTitleText();
			this.getDialog().cancel();
			return true;
		case R.id.menu_act:

			((gps_Map) getActivity()).stopRoute(true);

			// Stops the previous route first, then makes this one active and forces it visible and
			// checked, because an active route may never be hidden.
			gps_Map.N_rou_Active=pos;
			gps_Map.routes.get(pos).vis=true;
			lv.setItemChecked(pos, true);


			((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
			((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);

			// The starting PPM is either picked by the activity from the current position
			// (route_AutoSet option) or restored from the index saved on the route. A negative
			// result is clamped to the first PPM.
			if (IxsaVio.Options.getBoolean("route_AutoSet", false)) {
				((gps_Map) getActivity()).set_Near_PPM();
			}
			else { 
				gps_Map.N_ppm_Active=gps_Map.routes.get(gps_Map.N_rou_Active).ppm_Active;
			}

			if (gps_Map.N_ppm_Active<0) 	gps_Map.N_ppm_Active=0;

			((gps_Map) getActivity()).set_Near_Target();
			((gps_Map) getActivity()).set_GP_opor();
			((gps_Map) getActivity()).setTitleText();
			((gps_Map) getActivity()).mapView.invalidate();
			((gps_Map) getActivity()).setH();

			adapter.notifyDataSetChanged();
			return true;

		default:
			return true;
		}

	}

	/**
	 * Rebuilds all rows from gps_Map.routes. A named route shows only the last path component of
	 * its name, so "/maps/a.rte" shows as "a.rte". An unnamed route shows the without_Name text
	 * with its first and last PPM names, so such a route needs at least one PPM.
	 */
	void put_Data_to_Adapter(){
		//заполняем адаптер 
		adapter.clear();
		int i;
		for (i = 0; i < gps_Map.routes.size(); i++) {
			if (gps_Map.routes.get(i).name.length()>0)
				adapter.add(new File(gps_Map.routes.get(i).name).getName() );
			else adapter.add(this.getString(R.string.without_Name)
					+"("+
					gps_Map.routes.get(i).ppms.get(0).Name
					+"-"+
					gps_Map.routes.get(i).ppms.get(gps_Map.routes.get(i).ppms.size()-1).Name
					+")");
		}
		// Check states are set after the adapter is filled, so each row's checkmark matches its
		// route's vis flag.
		for (i = 0; i < gps_Map.routes.size(); i++) lv.setItemChecked(i, gps_Map.routes.get(i).vis);
		adapter.notifyDataSetChanged();
	}

}
