/*
 * Edits polosa, dx and dx_type of one route in the shared routes list. The route is chosen by the
 * static n_rou, which init sets before show. The spinner lists type_dX_Rou, and the fields show
 * both distances passed to F.toS from "m". Save writes the values back through F.toS toward "m",
 * invalidates gps_Map's mapView and posts to frag_Dialog_Polosa.handler, so an open route list
 * refreshes. Tapping either label clears its field.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Property_Rou extends DialogFragment {

    /**
     * Shared by all instances, so the last init call wins. It must hold a valid index before the
     * dialog is created, because onCreateDialog reads routes.get(n_rou).
     */
    static int n_rou = -1;

    EditText et_dX, et_Polosa;
    TextView tv_dX, tv_Polosa;
    Spinner sp_Type;

    public static void init (int N) {

        n_rou = N;
    }

    /**
     * Text that Double.parseDouble rejects gives 0 instead of throwing, e.g. "abc" gives 0.
     */
    private static double parseField(EditText et) {
        try {
            return Double.parseDouble(et.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_property_rou,
                new LinearLayout(getActivity()), false);

        sp_Type = (Spinner) layout.findViewById(R.id.sp_Type);
        // Item positions follow the type_dX_Rou array that frag_Dialog_Polosa also indexes by
        // dx_type, so the spinner position and dx_type are the same number.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_dX_Rou)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);
                return v;
            }

            @Override
            public View getDropDownView( int position, View convertView, ViewGroup parent) {
                // Drop-down rows reuse the closed item built by getView, with text size 22 instead
                // of 16.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }
        };
        sp_Type.setAdapter(spinnerArrayAdapter);
        // dx_type must be a valid position in type_dX_Rou.
        sp_Type.setSelection(routes.get(n_rou).dx_type);

        et_dX = (EditText) layout.findViewById(R.id.et_dX);
        tv_dX = (TextView) layout.findViewById(R.id.tv_dX);
        tv_dX.setText(getString(R.string.segment_Route_dX) + ", " + F.getS(getActivity()));
        tv_dX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_dX.getText().clear();
            }
        });
        // Воспроизводим ширину полосы
        et_Polosa = (EditText) layout.findViewById(R.id.et_Polosa);
        tv_Polosa = (TextView) layout.findViewById(R.id.tv_Polosa);
        tv_Polosa.setText(getString(R.string.opt_Polosa_Rou) + ", " + F.getS(getActivity()));
        tv_Polosa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_Polosa.getText().clear();
            }
        });

        // The field shows String.valueOf of whatever F.toS returns for the stored metre value.
        et_dX.setText(String.valueOf(F.toS(
                routes.get(n_rou).dx, "m",
                F.getS(getActivity()))));

        et_Polosa.setText(String.valueOf(F.toS(
                routes.get(n_rou).polosa, "m",
                F.getS(getActivity()))));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Polosa)
                .setView(layout)
                .setPositiveButton(R.string.st_Save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Nothing is saved while n_rou is still -1. Below, an empty field
                                // or exactly "0" sets the value to 0. Other text goes through
                                // parseField and F.toS toward "m", and the int cast drops the
                                // fraction, e.g. 149.9 becomes 149.
                                if (n_rou < 0) return;

                                // Устанавливаем ширину коридора
                                if (et_Polosa.getText().length() < 1 ||
                                        et_Polosa.getText().toString().equals("0"))
                                    routes.get(n_rou).polosa = 0;
                                else
                                    routes.get(n_rou).polosa = (int) F.toS(
                                        parseField(et_Polosa),
                                        F.getS(getActivity()), "m");

                                // Устанавливаем dX маршрута
                                if (et_dX.getText().length() < 1 ||
                                        et_dX.getText().toString().equals("0"))
                                    routes.get(n_rou).dx = 0;
                                else
                                    routes.get(n_rou).dx = (int) F.toS(
                                        parseField(et_dX),
                                        F.getS(getActivity()), "m");

                                // The spinner position is stored directly as dx_type.
                                routes.get(n_rou).dx_type = sp_Type.getSelectedItemPosition();
                                ((gps_Map) getActivity()).mapView.invalidate();
                                // The null check covers the case where the list dialog was never
                                // created. Its handler also ignores the message once its own
                                // dialog is gone.
                                if (frag_Dialog_Polosa.handler != null)
                                    frag_Dialog_Polosa.handler.sendEmptyMessage(0);
                            }
                        })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        })
                .setCancelable(false)
                .create();
    }
}
