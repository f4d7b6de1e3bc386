/*
 * Edits one group of stored settings in IxsaVio.Options through an AlertDialog built from the
 * dialog_ishr layout, which has three text fields, three styled spinners, a left/right radio pair
 * and three switches. onCreateDialog finds each view and fills it from the stored value or a
 * fallback, then builds the dialog with OK, Reset and Cancel buttons. OK copies every control back
 * into Options, removing some keys when a field is empty or the choice matches the fallback used
 * on load. Reset removes every key the dialog manages, so the next open shows the fallbacks. Each
 * write is its own edit().apply() call.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Settings dialog that shows values from IxsaVio.Options and writes them back only when OK is
 * pressed. Cancel and Reset never read the fields.
 */
public class frag_Dialog_IShR extends DialogFragment {
    /**
     * The controls are kept as fields so the button listeners, which run after onCreateDialog
     * returns, can read them. They are assigned only in onCreateDialog.
     */
    EditText et_Dano, et_Resh, et_Pad;
    RadioButton rb_Left, rb_Right;
    Switch sw_D_Move, sw_D_Del, sw_D_Save;
    /**
     * Spinner choices are stored as int positions into the string arrays drag_init_mode,
     * drag_del_mode and isr_mode_start.
     */
    Spinner sp_Move, sp_Del, sp_Vid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway ScrollView with attachToRoot false gives the root view
        // ScrollView layout params without attaching it to that parent. The AlertDialog then hosts
        // the view through setView.
        View customLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_ishr, new ScrollView(getActivity()), false);

        //ищем EditText для ввода размеров шрифтов окна и для вставки программых кнопок
        et_Dano = customLayout.findViewById(R.id.et_Dano);
        // Font sizes and the pad are kept as strings, not ints, so the text is shown as saved and
        // written back without parsing.
        et_Dano.setText(IxsaVio.Options.getString("size_Dano_Font", "14"));

        et_Resh = customLayout.findViewById(R.id.et_Resh);
        et_Resh.setText(IxsaVio.Options.getString("size_Otvet_Font", "14"));

        et_Pad = customLayout.findViewById(R.id.et_Pad);
        et_Pad.setText(IxsaVio.Options.getString("pad_Del_Button", "0"));

        // для расширения набора текста в заголовках Spinner'ов и дополнительной его настройки используем anonymous class ...
        sp_Move = customLayout.findViewById(R.id.sp_Move);
        // Each spinner uses its own anonymous ArrayAdapter that sets the item text to 20 sp and
        // colours it. The three adapters differ only in their string array and their colour.
        sp_Move.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.drag_init_mode))
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);

                // The cast holds because simple_spinner_item is a single TextView.
                TextView tv = (TextView) view; tv.setTextSize(20); tv.setTextColor(Color.GREEN); //размер шрифта названия пункта в Spinner

                return view;
            }
            //----------------------------------------------------------------------------------------------
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // Re-use the original view if possible
                View view = super.getView(position, convertView, parent);

                // Drop-down rows are also built through getView, so they use the
                // simple_spinner_item layout with the same size and colour as the closed spinner.
                TextView tv = (TextView) view; tv.setTextSize(20); tv.setTextColor(Color.GREEN); //размер шрифта названия пункта в Spinner

                return view;
            }
//----------------------------------------------------------------------------------------------
        });

        sp_Del = customLayout.findViewById(R.id.sp_Del);
        sp_Del.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.drag_del_mode))
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view; tv.setTextSize(20); tv.setTextColor(0xFFFF8080); //размер шрифта названия пункта в Spinner

                return view;
            }
            //----------------------------------------------------------------------------------------------
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // Re-use the original view if possible
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view; tv.setTextSize(20); tv.setTextColor(0xFFFF8080); //размер шрифта названия пункта в Spinner

                return view;
            }
//----------------------------------------------------------------------------------------------
        });

        sp_Vid = customLayout.findViewById(R.id.sp_Vid);
        sp_Vid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.isr_mode_start))
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view; tv.setTextSize(20); tv.setTextColor(0xFFFFA0FF); //размер шрифта названия пункта в Spinner

                return view;
            }

            //----------------------------------------------------------------------------------------------
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // Re-use the original view if possible
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view; tv.setTextSize(20); tv.setTextColor(0xFFFFA0FF); //размер шрифта названия пункта в Spinner

                return view;
            }
//----------------------------------------------------------------------------------------------
        });

        // Selections are applied only after the adapters are set, because setSelection needs the
        // items. The fallbacks 0, 0 and 1 match the positions that OK treats as default and
        // removes.
        sp_Move.setSelection(IxsaVio.Options.getInt("drag_Init_Mode", 0));
        sp_Del.setSelection(IxsaVio.Options.getInt("drag_Del_Mode", 0));
        sp_Vid.setSelection(IxsaVio.Options.getInt("route_AutoStart", 1));

        rb_Left = customLayout.findViewById(R.id.rb_Left);
        rb_Right = customLayout.findViewById(R.id.rb_Right);
        // One radio button is always checked on load. With no stored value, Left is chosen.
        if (IxsaVio.Options.getBoolean("drag_Left", true))
            rb_Left.setChecked(true);
        else
            rb_Right.setChecked(true);

        sw_D_Move = customLayout.findViewById(R.id.sw_D_Move);
        sw_D_Move.setChecked(IxsaVio.Options.getBoolean("drag_D_Move", false));

        sw_D_Del = customLayout.findViewById(R.id.sw_D_Del);
        sw_D_Del.setChecked(IxsaVio.Options.getBoolean("drag_D_Del", false));

        sw_D_Save = customLayout.findViewById(R.id.sw_D_Save);
        sw_D_Save.setChecked(IxsaVio.Options.getBoolean("route_Check_Save", false));


        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_IShR)
                .setView(customLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // mm is reused in turn for each spinner's selected position.
                        int mm;

                        // An empty size field stores "14" explicitly rather than removing the key.
                        // Either way the next load shows 14.
                        if (et_Dano.getText().length()<1)
                            IxsaVio.Options.edit().putString("size_Dano_Font", "14").apply();
                        else
                            IxsaVio.Options.edit().putString("size_Dano_Font", et_Dano.getText().toString()).apply();

                        if (et_Resh.getText().length()<1)
                            IxsaVio.Options.edit().putString("size_Otvet_Font", "14").apply();
                        else
                            IxsaVio.Options.edit().putString("size_Otvet_Font", et_Resh.getText().toString()).apply();

                        // An empty pad field removes the key, so the next load shows the fallback
                        // "0" instead of an empty field.
                        if (et_Pad.getText().length()<1)
                            IxsaVio.Options.edit().remove("pad_Del_Button").apply();
                        else
                            IxsaVio.Options.edit().putString("pad_Del_Button", et_Pad.getText().toString()).apply();

                        mm = sp_Move.getSelectedItemPosition();
                        // Position 0 equals the load fallback, so the key is removed instead of
                        // stored. The -1 that getSelectedItemPosition returns when nothing is
                        // selected also lands in this branch.
                        if (mm<1)
                            IxsaVio.Options.edit().remove("drag_Init_Mode").apply();
                        else
                            IxsaVio.Options.edit().putInt("drag_Init_Mode", mm).apply();

                        mm = sp_Del.getSelectedItemPosition();
                        if (mm<1)
                            IxsaVio.Options.edit().remove("drag_Del_Mode").apply();
                        else
                            IxsaVio.Options.edit().putInt("drag_Del_Mode", mm).apply();

                        mm = sp_Vid.getSelectedItemPosition();
                        // For this spinner the fallback is position 1, so 1 is the value that gets
                        // dropped. Position 0 is stored explicitly; for example, choosing the
                        // first item writes route_AutoStart = 0.
                        if (mm == 1)
                            IxsaVio.Options.edit().remove("route_AutoStart").apply();
                        else
                            IxsaVio.Options.edit().putInt("route_AutoStart", mm).apply();

                        // Only rb_Left is read. If it is unchecked, false is stored and the next
                        // load checks Right.
                        IxsaVio.Options.edit().putBoolean("drag_Left", rb_Left.isChecked()).apply();

                        IxsaVio.Options.edit().putBoolean("drag_D_Move", sw_D_Move.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("drag_D_Del", sw_D_Del.isChecked()).apply();

                        IxsaVio.Options.edit().putBoolean("route_Check_Save", sw_D_Save.isChecked()).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Removes the same ten keys that the OK handler writes. On the next open,
                        // onCreateDialog falls back to "14", "14", "0", positions 0, 0 and 1, Left
                        // checked, and all three switches off.
                        IxsaVio.Options.edit().remove("size_Dano_Font").apply();
                        IxsaVio.Options.edit().remove("size_Otvet_Font").apply();
                        IxsaVio.Options.edit().remove("pad_Del_Button").apply();
                        IxsaVio.Options.edit().remove("drag_Init_Mode").apply();
                        IxsaVio.Options.edit().remove("drag_Del_Mode").apply();
                        IxsaVio.Options.edit().remove("drag_Left").apply();
                        IxsaVio.Options.edit().remove("drag_D_Move").apply();
                        IxsaVio.Options.edit().remove("drag_D_Del").apply();
                        IxsaVio.Options.edit().remove("route_Check_Save").apply();
                        IxsaVio.Options.edit().remove("route_AutoStart").apply();
                        // Closes the dialog as a cancellation once the ten removals have been
                        // applied.
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
