/*
 * Lists the Info label of each entry in gps_Map.radars as a checklist, then removes the checked
 * entries or all of them, reports the removed names in a green toast and redraws the map. slNames
 * and booNames are built together in onCreateDialog with indexes matching gps_Map.radars, and the
 * button handlers rely on that match still holding when they run.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Del_RLS extends DialogFragment
{
	boolean[] booNames ;
	ArrayList<String> slNames ;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		slNames = new ArrayList<String>();
		for(int i=0; i < gps_Map.radars.size(); i++)
			slNames.add( gps_Map.radars.get(i).Info );
		// Starts all false, so nothing is preselected; the same array is passed to
		// setMultiChoiceItems and kept current by the click listener.
		booNames = new boolean[slNames.size()];
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.pelengs_Dels)
		.setMultiChoiceItems(	slNames.toArray(new String[] {}) , booNames,
			new DialogInterface.OnMultiChoiceClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which,
					boolean isChecked)
				{
					booNames[which] = isChecked;
				}
			})
		.setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String msg = getActivity().getString(R.string.st_Route_Del);

					// Walks from the last index down so that each removal does not shift the
					// indexes still to be checked; with three entries and 0 and 2 checked, it
					// removes 2 and then 0.
					for(int i = booNames.length-1; i>=0; i--)
					{
						if(booNames[i])
						{
							msg +=  "\n" +
									slNames.get(i) + " - " +
									getActivity().getString(R.string.st_Ok) ;
							gps_Map.radars.remove(i);
						}
					}
					myToast.make_Green(getActivity(), msg, Toast.LENGTH_SHORT).show();
					((gps_Map) getActivity()).mapView.invalidate();
				}
			}
		)
		.setNeutralButton(R.string.st_Del_All, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String msg = getActivity().getString(R.string.st_Route_Del);

					// Lists every name, checked or not, because the whole list is cleared
					// afterwards.
					for(int i = 0; i<booNames.length; i++)
					{
						msg +=  "\n" +
								slNames.get(i) + " - " +
								getActivity().getString(R.string.st_Ok) ;
						
					}
					gps_Map.radars.clear();
					myToast.make_Green(getActivity(), msg, Toast.LENGTH_SHORT).show();
					((gps_Map) getActivity()).mapView.invalidate();
				}
			}
		)
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id )
				{
					dialog.cancel();
				}
			}
		)
		.setCancelable(false)
		.create();
	}
}
