/*
 * Runs a two-level menu in a single list: the top level lists calculator categories, and choosing
 * one replaces the list with that category's calculators. menuRs records which level is shown, and
 * the Back row uses it either to close the dialog or to return to the top level. Items are matched
 * by their localized label text. A label that starts no category is forwarded, as a Message to
 * IxsaVio.handlerCalc, to whatever handles the calculations.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_NavCalc  extends DialogFragment {

	ListView lv_Calc;
	ArrayAdapter<String> adapter;

	int menuRs;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//получ. макет из XML и связываем его с ListView
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_navcalc, new LinearLayout(getActivity()), false);



		//инициализируем адаптер
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				view = super.getView(position, convertView, parent);
				// The font size comes from a string preference. An empty value falls back to 22,
				// the same as the preference's default.
				String sizeText = IxsaVio.Options.getString("size_List_Ras_Font", "22");
				if(sizeText!= null && !sizeText.isEmpty())
					((TextView)view).setTextSize(Integer.parseInt(sizeText));
				else ((TextView)view).setTextSize(22);
				return view;
			}
		};

		//сцепляем ListView с адаптером
		lv_Calc =  (ListView) view.findViewById(R.id.lv_Calc);
		lv_Calc.setAdapter(adapter);
		lv_Calc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The row's label is the only key used to route the tap, so every label in the
				// menu tree must be distinct from the category names and from Back.
				String pp=adapter.getItem(pos);
				if (pp== null) return;
				// Back on the top level closes the dialog. Back inside a category returns to the
				// top level.
				if (pp.equals(getString(R.string.st_Back)) 
						&&
						menuRs==R.string.menu_Navig)
					getDialog().cancel();
				
				else if (pp.equals(getString(R.string.st_Back))) startCalc(getString(R.string.menu_Navig));
				else startCalc(pp);

			}
		});

		menuRs=R.string.menu_Navig;
		// Only the top-level branch is safe here, because getDialog() is still null until
		// onCreateDialog returns. The category branches call getDialog().setTitle.
		startCalc(getString(R.string.menu_Navig));
		//создаем диалог
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_Navig)
				.setView(view)
				.setCancelable(false)
				.create();
	}
	
	/**
	 * Compares menuItem with each category label in turn. A match clears the adapter, adds that
	 * level's items with Back last, and updates menuRs. If nothing matches, the label is treated
	 * as a leaf calculator.
	 */
	void startCalc(String menuItem){
		if (menuItem.equals(getString(R.string.menu_Navig))) {
			// The top-level branch retitles the activity rather than the dialog, which lets it run
			// before the dialog exists.
			getActivity().setTitle(R.string.menu_Navig);
			adapter.clear();
			adapter.add( getString(R.string.menu_Calc_Navig));
			adapter.add( getString(R.string.menu_Calc_Manevr));
			adapter.add( getString(R.string.menu_Calc_H));
			adapter.add( getString(R.string.menu_Calc_Spec));
			adapter.add( getString(R.string.menu_Calc_Other));
			adapter.add( getString(R.string.st_Back));
			menuRs=R.string.menu_Navig;
		}

		//calc
		else if (menuItem.equals(getString(R.string.menu_Calc_Navig))) {
			getDialog().setTitle(menuItem);
			adapter.clear();
			adapter.add( getString(R.string.menu_Navig_NTS));
			adapter.add( getString(R.string.menu_Navig_TAS));
			adapter.add( getString(R.string.menu_Navig_DISS));
			adapter.add( getString(R.string.menu_Navig_VetW));
			adapter.add( getString(R.string.menu_Navig_Vet2US));
			adapter.add( getString(R.string.menu_Navig_Vet2W));
			adapter.add( getString(R.string.menu_Navig_Vet3W));
			adapter.add( getString(R.string.menu_Navig_dA));
			adapter.add( getString(R.string.menu_Navig_dM));
			adapter.add( getString(R.string.st_Back));
			menuRs=R.string.menu_Calc_Navig;
		}

		//calc
		else if (menuItem.equals(getString(R.string.menu_Calc_Manevr))) {
			getDialog().setTitle(menuItem);
			adapter.clear();
			adapter.add( getString(R.string.menu_Manevr_Krug));
			adapter.add( getString(R.string.menu_Manevr_Glissada));
			adapter.add( getString(R.string.menu_Manevr_Turn));
			adapter.add( getString(R.string.menu_Manevr_Zmey));
			adapter.add( getString(R.string.menu_Manevr_Gradient));
			adapter.add( getString(R.string.menu_Manevr_SWt));
			adapter.add( getString(R.string.menu_Manevr_dH));
			adapter.add( getString(R.string.menu_Manevr_naRNT));
			adapter.add( getString(R.string.menu_Manevr_LBU));
			adapter.add( getString(R.string.menu_Manevr_R));
			adapter.add( getString(R.string.st_Back));
			menuRs=R.string.menu_Calc_Manevr;
			
		}
		else if (menuItem.equals(getString(R.string.menu_Calc_H))) {
			getDialog().setTitle(menuItem);
			adapter.clear();
			adapter.add( getString(R.string.menu_H_QNH));
			adapter.add( getString(R.string.menu_H_DPRM));
			adapter.add( getString(R.string.menu_H_Ha));
			adapter.add( getString(R.string.menu_H_Hk));
			adapter.add( getString(R.string.menu_H_Hm));
			adapter.add( getString(R.string.menu_H_He));
			adapter.add( getString(R.string.menu_H_FL));
			adapter.add( getString(R.string.st_Back));
			menuRs=R.string.menu_Calc_H;
		}
		else if (menuItem.equals(getString(R.string.menu_Calc_Spec))) {
			getDialog().setTitle(menuItem);
			adapter.clear();
			adapter.add( getString(R.string.menu_Spec_ParP));
			adapter.add( getString(R.string.menu_Spec_ParG));
			adapter.add( getString(R.string.menu_Spec_ParS));
			adapter.add( getString(R.string.menu_Spec_Bomb));
			adapter.add( getString(R.string.menu_Spec_BPdog));
			adapter.add( getString(R.string.menu_Spec_BP180));
			adapter.add( getString(R.string.st_Back));
			menuRs=R.string.menu_Calc_Spec;
		}
		else if (menuItem.equals(getString(R.string.menu_Calc_Other))) {
			getDialog().setTitle(menuItem);
			adapter.clear();
			adapter.add( getString(R.string.menu_Other_Calc));
			adapter.add( getString(R.string.menu_Other_Sek));
			adapter.add( getString(R.string.menu_Other_Sun));
			adapter.add( getString(R.string.menu_Other_VstSun));
			adapter.add( getString(R.string.menu_Other_GK));
			adapter.add( getString(R.string.menu_Other_GK_A_S));
			adapter.add( getString(R.string.menu_Other_Dmax));
			adapter.add( getString(R.string.st_Back));
			menuRs=R.string.menu_Calc_Other;
		}
		//end calc
		else if (IxsaVio.handlerCalc != null) {
			Message hMsg = new Message();
            hMsg.obj=menuItem;
			IxsaVio.handlerCalc.sendMessage(hMsg);
		}

	}
}
