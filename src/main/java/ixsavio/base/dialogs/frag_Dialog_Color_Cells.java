/*
 * Edits six ARGB colors (Zag, Solve and Value, each with a text and a background color) for the
 * cell index set by init. Each color is read from a per-cell option, which falls back to the
 * matching GPS option and then to a fixed default. Tapping a color's button or hex label opens a
 * ColorPickerDialog, and that picker changes only the in-memory working value and its preview.
 * Save writes all six per-cell options, and Auto removes them so the fallbacks apply again. Both
 * then ask the host ind_Panel activity to refresh through setInd_Panel.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;
import ixsavio.colorpicker.ColorPickerDialog;

public class frag_Dialog_Color_Cells extends DialogFragment implements View.OnClickListener {

    /**
     * This field is static, so every instance shares it. init must be called before the dialog is
     * created, or the previous cell index, or 0, is used for the option keys and the title.
     */
    static int num_cell;
    /**
     * These are working copies, in the same order as the six option suffixes. They reach the
     * options only when Save is pressed, so Cancel discards any picks.
     */
    int color_1, color_2, color_3, color_4, color_5, color_6;
    /**
     * Each button's background color previews its matching color value.
     */
    Button bt_color_1, bt_color_2, bt_color_3, bt_color_4, bt_color_5, bt_color_6;
    /**
     * Each label shows its matching color in hex, and tapping it opens the same picker as its
     * button.
     */
    TextView tv_color_1, tv_color_2, tv_color_3, tv_color_4, tv_color_5, tv_color_6;

    /**
     * Stores the index used in every "color_Cell_"+index+suffix key and as the position in the
     * host's list_Ind.
     */
    public static void init(int cellNum) {
        num_cell = cellNum;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_cells, new ScrollView(getActivity()), false);

        // The value is resolved in order. For cell 3, the code first reads
        // "color_Cell_3_Zag_text"; if that is absent, it reads "color_GPS_Zag_text"; if that is
        // also absent, it uses 0xFFFFFF00. The top byte is alpha: FF is fully opaque, and the C0
        // used below is partly transparent.
        color_1 = IxsaVio.Options.getInt("color_Cell_"+num_cell+"_Zag_text"  , IxsaVio.Options.getInt("color_GPS_Zag_text"  , 0xFFFFFF00));
        color_2 = IxsaVio.Options.getInt("color_Cell_"+num_cell+"_Zag_fon"   , IxsaVio.Options.getInt("color_GPS_Zag_fon"   , 0xC0808080));
        color_3 = IxsaVio.Options.getInt("color_Cell_"+num_cell+"_Solve_text", IxsaVio.Options.getInt("color_GPS_Solve_text", 0xFF00FFFF));
        color_4 = IxsaVio.Options.getInt("color_Cell_"+num_cell+"_Solve_fon" , IxsaVio.Options.getInt("color_GPS_Solve_fon" , 0xC0808080));
        color_5 = IxsaVio.Options.getInt("color_Cell_"+num_cell+"_Value_text", IxsaVio.Options.getInt("color_GPS_Value_text", 0xFFFFFFFF));
        color_6 = IxsaVio.Options.getInt("color_Cell_"+num_cell+"_Value_fon" , IxsaVio.Options.getInt("color_GPS_Value_fon" , 0xC00000FF));

        tv_color_1 = (TextView) view.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);

        bt_color_1 = (Button) view.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString drops leading zeros. An opaque color prints all eight digits, as in
        // " #FFFFFF00", but 0x0A112233 prints as " #A112233".
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));

        tv_color_2 = (TextView) view.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);

        bt_color_2 = (Button) view.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

        tv_color_3 = (TextView) view.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);

        bt_color_3 = (Button) view.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);
        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));

        tv_color_4 = (TextView) view.findViewById(R.id.tv_color_4);
        tv_color_4.setOnClickListener(this);

        bt_color_4 = (Button) view.findViewById(R.id.bt_color_4);
        bt_color_4.setOnClickListener(this);
        bt_color_4.setBackgroundColor(color_4);
        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

        tv_color_5 = (TextView) view.findViewById(R.id.tv_color_5);
        tv_color_5.setOnClickListener(this);

        bt_color_5 = (Button) view.findViewById(R.id.bt_color_5);
        bt_color_5.setOnClickListener(this);
        bt_color_5.setBackgroundColor(color_5);
        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));

        tv_color_6 = (TextView) view.findViewById(R.id.tv_color_6);
        tv_color_6.setOnClickListener(this);

        bt_color_6 = (Button) view.findViewById(R.id.bt_color_6);
        bt_color_6.setOnClickListener(this);
        bt_color_6.setBackgroundColor(color_6);
        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));

        String s;
        // This cast requires the host activity to be ind_Panel. The cell index must also lie
        // inside list_Ind, or this line throws.
        s = ((ind_Panel)getActivity()).list_Ind[(num_cell)];

        // setCancelable(false) stops a back press or an outside tap from closing the dialog, so
        // only the three buttons close it.
        return new AlertDialog.Builder(getActivity())
                                    .setTitle(s)
                                    .setView(view)
                                    .setPositiveButton(R.string.st_Save,
                                                       new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog, int whichButton) {
                                                               // Each color gets its own edit and apply. All six
                                                               // are queued before setInd_Panel redraws the panel,
                                                               // so the redraw can read the new values.
                                                               IxsaVio.Options.edit().putInt("color_Cell_"+num_cell+"_Zag_text", color_1).apply();
                                                               IxsaVio.Options.edit().putInt("color_Cell_"+num_cell+"_Zag_fon"  , color_2).apply();
                                                               IxsaVio.Options.edit().putInt("color_Cell_"+num_cell+"_Solve_text", color_3).apply();
                                                               IxsaVio.Options.edit().putInt("color_Cell_"+num_cell+"_Solve_fon" , color_4).apply();
                                                               IxsaVio.Options.edit().putInt("color_Cell_"+num_cell+"_Value_text", color_5).apply();
                                                               IxsaVio.Options.edit().putInt("color_Cell_"+num_cell+"_Value_fon" , color_6).apply();
                                                               ((ind_Panel)getActivity()).setInd_Panel();
                                                           }
                                                       }
                                    )
                                    .setNeutralButton(R.string.st_Auto,
                                                      new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int whichButton) {
                                                              // Removing the per-cell keys makes the next load of
                                                              // this cell fall back to the GPS options or the
                                                              // fixed defaults. Any unsaved picks in the working
                                                              // fields are dropped.
                                                              IxsaVio.Options.edit().remove("color_Cell_" + num_cell + "_Zag_text"  ).apply();
                                                              IxsaVio.Options.edit().remove("color_Cell_"+ num_cell + "_Zag_fon"  ).apply();
                                                              IxsaVio.Options.edit().remove("color_Cell_" + num_cell + "_Solve_text").apply();
                                                              IxsaVio.Options.edit().remove("color_Cell_"+ num_cell + "_Solve_fon" ).apply();
                                                              IxsaVio.Options.edit().remove("color_Cell_"+ num_cell + "_Value_text").apply();
                                                              IxsaVio.Options.edit().remove("color_Cell_"+ num_cell + "_Value_fon" ).apply();
                                                              ((ind_Panel)getActivity()).setInd_Panel();
                                                              // The neutral button closes the dialog here after
                                                              // the reset and refresh.
                                                              dialog.cancel();
                                                          }
                                                      }
                                    )
                                    .setNegativeButton(R.string.st_Cancel,
                                                       new DialogInterface.OnClickListener() {
                                                           // Closes without writing, so the options keep their
                                                           // previously saved values.
                                                           public void onClick(DialogInterface dialog, int whichButton) {
                                                               dialog.cancel();
                                                           }
                                                       }
                                    )
                                    .setCancelable(false)
                                    .create();
    }

    /**
     * Handles taps on all twelve color views. Each button case is empty and falls through to its
     * label's case, so the button and the label open the same picker.
     */
    public void onClick(View view) {
        ColorPickerDialog colorPickerDialog;
        // выбор цвета

        switch (view.getId()) {
            // Each picker starts from the current working value, which may be an unsaved pick, not
            // the stored option.
            case R.id.bt_color_1:
                // Зад. цвет текста заголовка
            case R.id.tv_color_1:
                colorPickerDialog = new ColorPickerDialog(view.getContext(), color_1);
                // The alpha slider is shown because every color here carries an alpha byte that
                // the user may change.
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        // The working field is updated first, so a later picker for this slot and
                        // the Save handler both see the new pick.
                        color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_2:
                // Зад. цвет фона индикатора заголовка
            case R.id.tv_color_2:
                // This case follows the same pattern for the second color and its own button and
                // label.
                colorPickerDialog = new ColorPickerDialog(view.getContext(), color_2);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_2 = color;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_3:
                // Зад. цвет текста решения
            case R.id.tv_color_3:
                // Third color, with the same update of field, preview and hex text.
                colorPickerDialog = new ColorPickerDialog(view.getContext(), color_3);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_3 = color;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_4:
                // Зад. цвет фона индикатора решения
            case R.id.tv_color_4:
                // Fourth color, handled like the others.
                colorPickerDialog = new ColorPickerDialog(view.getContext(), color_4);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_4 = color;
                        bt_color_4.setBackgroundColor(color_4);
                        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_5:
                // Зад. цвет текста величины
            case R.id.tv_color_5:
                // Fifth color, handled like the others.
                colorPickerDialog = new ColorPickerDialog(view.getContext(), color_5);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_5 = color;
                        bt_color_5.setBackgroundColor(color_5);
                        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_6:
                // Зад. цвет фона индикатора величины
            case R.id.tv_color_6:
                // Sixth color, handled like the others.
                colorPickerDialog = new ColorPickerDialog(view.getContext(), color_6);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_6 = color;
                        bt_color_6.setBackgroundColor(color_6);
                        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));
                    }
                });
                break;
            default:
                // Any other view id leaves no picker, so nothing is shown.
                colorPickerDialog = null;
        }
        // The single show call serves every case above.
        if (colorPickerDialog != null) {
            colorPickerDialog.show();
        }

    }
}
