/*
 * Shows a dialog of thirteen slider and label pairs, each bound to one integer in the shared
 * preferences object IxsaVio.Options. onCreateDialog reads each value, turns it into a slider
 * position, and attaches a listener that turns positions back into a value and refreshes the
 * label. The listeners only change the in-memory fields. The OK handler copies those fields back
 * to the preferences, the Auto button deletes every key, and Cancel writes nothing. Two settings
 * are tied to WP: OBST is held at or above WP while its slider is dragged, and TWPT is raised to
 * WP on OK.
 */
package ixsavio.base.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Dialog for editing thirteen minimum-z settings kept in IxsaVio.Options. Each setting has a
 * slider and a label, and each is stored only when it differs from its default.
 */
public class frag_Dialog_minZ extends DialogFragment {
    /**
     * Each field holds the current value of one slider. The fields are read when the dialog opens
     * and written to IxsaVio.Options only when OK is pressed.
     */
    int wp, obst, twpt, area, hold, peleng, rls, aw, ap, rwe, rou, ppm, lbl;
    /**
     * Sliders and labels pair up by suffix, so sb_WP and tv_WP belong together. Each slider's
     * listener writes only its matching int field and refreshes only its matching label.
     */
    SeekBar sb_WP, sb_OBST, sb_TWPT, sb_Area, sb_Hold, sb_Peleng, sb_RLS, sb_AW,
            sb_AP, sb_RWE, sb_Route, sb_PPM, sb_Label;
    TextView tv_WP, tv_OBST, tv_TWPT, tv_Area, tv_Hold, tv_Peleng, tv_RLS, tv_AW,
            tv_AP, tv_RWE, tv_Route, tv_PPM, tv_Label;
    /**
     * Each label is built as the localized caption, then this prefix, then the value and a closing
     * parenthesis. With a value of 9 it ends in " (z9)".
     */
    private static final String s_z = " (z";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds while the fragment is attached and
        // creating its dialog.
        LayoutInflater layout_inflater = getActivity().getLayoutInflater();
        // The ScrollView is passed only as the parent so the root's layout params can be resolved.
        // With attachToRoot false the returned view stays unattached, so AlertDialog.setView can
        // host it.
        @SuppressLint("InflateParams")
        View view = layout_inflater.inflate(R.layout.dialog_min_z, new ScrollView(getActivity()), false);

        // Every id must exist in dialog_min_z. A missing id leaves the field null, and the first
        // setText or setProgress on it throws.
        tv_WP = view.findViewById(R.id.tv_WP);
        tv_OBST = view.findViewById(R.id.tv_OBST);
        tv_TWPT = view.findViewById(R.id.tv_TWPT);
        tv_Area = view.findViewById(R.id.tv_Area);
        tv_Hold = view.findViewById(R.id.tv_Hold);
        tv_Peleng = view.findViewById(R.id.tv_W_Peleng);
        tv_RLS = view.findViewById(R.id.tv_RLS);
        tv_AW = view.findViewById(R.id.tv_AW);
        tv_AP = view.findViewById(R.id.tv_AP);
        tv_RWE = view.findViewById(R.id.tv_RWE);
        tv_Route = view.findViewById(R.id.tv_Route);
        tv_PPM = view.findViewById(R.id.tv_PPM);
        tv_Label = view.findViewById(R.id.tv_Label);

        sb_WP = view.findViewById(R.id.sb_WP);
        sb_OBST = view.findViewById(R.id.sb_OBST);
        sb_TWPT = view.findViewById(R.id.sb_TWPT);
        sb_Area = view.findViewById(R.id.sb_Area);
        sb_Hold = view.findViewById(R.id.sb_Hold);
        sb_Peleng = view.findViewById(R.id.sb_Peleng);
        sb_RLS = view.findViewById(R.id.sb_RLS);
        sb_AW = view.findViewById(R.id.sb_AW);
        sb_AP = view.findViewById(R.id.sb_AP);
        sb_RWE = view.findViewById(R.id.sb_RWE);
        sb_Route = view.findViewById(R.id.sb_Route);
        sb_PPM = view.findViewById(R.id.sb_PPM);
        sb_Label = view.findViewById(R.id.sb_Label);

        wp = IxsaVio.Options.getInt("minZ_WP", 9);
        tv_WP.setText(getString(R.string.opt_WP_minZ).concat(s_z).concat((wp)+")"));
        // Values map to slider positions as (value - 4) * 10. A stored 9 gives progress 50. A
        // value below 4 would give a negative progress, which SeekBar clamps to 0. A value past
        // the layout's max is clamped to that max, but the field keeps the stored value until the
        // slider is moved.
        sb_WP.setProgress((wp-4) * 10);
        sb_WP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wp = progress / 10 + 4;
                tv_WP.setText(getString(R.string.opt_WP_minZ).concat(s_z).concat((wp)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        twpt = IxsaVio.Options.getInt("minZ_TWPT", 9);
        tv_TWPT.setText(getString(R.string.opt_TWPT_minZ).concat(s_z).concat((twpt)+")"));
        sb_TWPT.setProgress((twpt-4) * 10);
        sb_TWPT.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                twpt = progress / 10 + 4;
                tv_TWPT.setText(getString(R.string.opt_TWPT_minZ).concat(s_z).concat((twpt)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        obst = IxsaVio.Options.getInt("minZ_OBST", 11);
        tv_OBST.setText(getString(R.string.opt_OBST_minZ).concat(s_z).concat((obst)+")"));
        sb_OBST.setProgress((obst-4) * 10);
        sb_OBST.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                obst = progress / 10 + 4;
                // The check uses wp as it stands at the moment of the drag. The label then shows
                // the raised value while the slider thumb stays where the user left it. For
                // example, with wp at 9, progress 30 gives 7, which is raised to 9.
                if (obst < wp) obst = wp;

                tv_OBST.setText(getString(R.string.opt_OBST_minZ).concat(s_z).concat((obst)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Area, Hold, Peleng, RLS, AW, AP, RWE, Route, PPM and Label all follow the WP pattern
        // with no cross-checks. Only their keys and defaults differ.
        area = IxsaVio.Options.getInt("minZ_Area", 8);
        tv_Area.setText(getString(R.string.opt_Area_minZ).concat(s_z).concat((area)+")"));
        sb_Area.setProgress((area-4) * 10);
        sb_Area.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                area = progress / 10 + 4;
                tv_Area.setText(getString(R.string.opt_Area_minZ).concat(s_z).concat((area)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        hold = IxsaVio.Options.getInt("minZ_Hold", 9);
        tv_Hold.setText(getString(R.string.opt_Hold_minZ).concat(s_z).concat((hold)+")"));
        sb_Hold.setProgress((hold-4) * 10);
        sb_Hold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hold = progress / 10 + 4;
                tv_Hold.setText(getString(R.string.opt_Hold_minZ).concat(s_z).concat((hold)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        peleng = IxsaVio.Options.getInt("minZ_Peleng", 8);
        tv_Peleng.setText(getString(R.string.opt_Peleng_minZ).concat(s_z).concat((peleng)+")"));
        sb_Peleng.setProgress((peleng-4) * 10);
        sb_Peleng.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                peleng = progress / 10 + 4;
                tv_Peleng.setText(getString(R.string.opt_Peleng_minZ).concat(s_z).concat((peleng)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        rls = IxsaVio.Options.getInt("minZ_RLS", 8);
        tv_RLS.setText(getString(R.string.opt_RLS_minZ).concat(s_z).concat((rls)+")"));
        sb_RLS.setProgress((rls-4) * 10);
        sb_RLS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rls = progress / 10 + 4;
                tv_RLS.setText(getString(R.string.opt_RLS_minZ).concat(s_z).concat((rls)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        aw = IxsaVio.Options.getInt("minZ_AW", 8);
        tv_AW.setText(getString(R.string.opt_AW_minZ).concat(s_z).concat((aw)+")"));
        sb_AW.setProgress((aw-4) * 10);
        sb_AW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                aw = progress / 10 + 4;
                tv_AW.setText(getString(R.string.opt_AW_minZ).concat(s_z).concat((aw)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        ap = IxsaVio.Options.getInt("minZ_AP", 7);
        tv_AP.setText(getString(R.string.opt_AP_minZ).concat(s_z).concat((ap)+")"));
        sb_AP.setProgress((ap-4) * 10);
        sb_AP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ap = progress / 10 + 4;
                tv_AP.setText(getString(R.string.opt_AP_minZ).concat(s_z).concat((ap)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        rwe = IxsaVio.Options.getInt("minZ_RWE", 12);
        tv_RWE.setText(getString(R.string.opt_RWE_minZ).concat(s_z).concat((rwe)+")"));
        sb_RWE.setProgress((rwe-4) * 10);
        sb_RWE.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rwe = progress / 10 + 4;
                tv_RWE.setText(getString(R.string.opt_RWE_minZ).concat(s_z).concat((rwe)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        rou = IxsaVio.Options.getInt("minZ_Route", 9);
        tv_Route.setText(getString(R.string.opt_Route_minZ).concat(s_z).concat((rou)+")"));
        sb_Route.setProgress((rou-4) * 10);
        sb_Route.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rou = progress / 10 + 4;
                tv_Route.setText(getString(R.string.opt_Route_minZ).concat(s_z).concat((rou)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        ppm = IxsaVio.Options.getInt("minZ_PPM_Name", 9);
        tv_PPM.setText(getString(R.string.opt_PPM_minZ).concat(s_z).concat((ppm)+")"));
        sb_PPM.setProgress((ppm-4) * 10);
        sb_PPM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ppm = progress / 10 + 4;
                tv_PPM.setText(getString(R.string.opt_PPM_minZ).concat(s_z).concat((ppm)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        lbl = IxsaVio.Options.getInt("minZ_Label", 9);
        tv_Label.setText(getString(R.string.opt_Label_minZ).concat(s_z).concat((lbl)+")"));
        sb_Label.setProgress((lbl-4) * 10);
        sb_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lbl = progress / 10 + 4;
                tv_Label.setText(getString(R.string.opt_Label_minZ).concat(s_z).concat((lbl)+")"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Each of the three buttons dismisses the dialog after its handler runs. Only OK reads the
        // slider fields.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_p_GPS_minZ)
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // The fields hold whatever the listeners last wrote, or the loaded
                            // values for sliders the user never touched. Untouched settings are
                            // therefore written back unchanged or left removed.
                            public void onClick(DialogInterface dialog, int which) {
                                // This runs before any save, so the stored TWPT is never below the
                                // stored WP. For example, wp 12 and twpt 9 save twpt as 12, and
                                // because 12 is not 9 the key is written rather than removed.
                                if (wp > twpt)
                                    twpt = wp;
                                // Removing the key instead of storing the default keeps getInt
                                // returning the same number. Later changes to the default in code
                                // then take effect for users who never moved the slider.
                                if (wp == 9)
                                    IxsaVio.Options.edit().remove("minZ_WP").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_WP", wp).apply();
                                // This compares the possibly raised twpt, so raising it to WP can
                                // turn a removal into a write.
                                if (twpt == 9)
                                    IxsaVio.Options.edit().remove("minZ_TWPT").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_TWPT", twpt).apply();

                                if (obst == 11)
                                    IxsaVio.Options.edit().remove("minZ_OBST").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_OBST", obst).apply();
                                // Each key is written by its own edit().apply() call. Each call
                                // queues an asynchronous disk write, and the in-memory preferences
                                // change at once.
                                if (area == 8)
                                    IxsaVio.Options.edit().remove("minZ_Area").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_Area", area).apply();
                                if (hold == 9)
                                    IxsaVio.Options.edit().remove("minZ_Hold").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_Hold", hold).apply();
                                if (peleng == 8)
                                    IxsaVio.Options.edit().remove("minZ_Peleng").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_Peleng", peleng).apply();
                                if (rls == 8)
                                    IxsaVio.Options.edit().remove("minZ_RLS").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_RLS", rls).apply();
                                if (aw == 8)
                                    IxsaVio.Options.edit().remove("minZ_AW").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_AW", aw).apply();
                                if (ap == 7)
                                    IxsaVio.Options.edit().remove("minZ_AP").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_AP", ap).apply();
                                if (rwe == 12)
                                    IxsaVio.Options.edit().remove("minZ_RWE").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_RWE", rwe).apply();
                                if (rou == 9)
                                    IxsaVio.Options.edit().remove("minZ_Route").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_Route", rou).apply();
                                if (ppm == 9)
                                    IxsaVio.Options.edit().remove("minZ_PPM_Name").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_PPM_Name", ppm).apply();
                                // Label is the last of the thirteen. Adding a setting means adding
                                // a load here, a save here, and a removal in the Auto handler.
                                if (lbl == 9)
                                    IxsaVio.Options.edit().remove("minZ_Label").apply();
                                else
                                    IxsaVio.Options.edit().putInt("minZ_Label", lbl).apply();
                            }
                        }
                )
                .setNeutralButton(R.string.st_Auto, (dialog, id) -> {
                    // Auto ignores every slider position and deletes all thirteen keys, so the
                    // next load of each getInt returns its built-in default.
                    IxsaVio.Options.edit().remove("minZ_WP").apply();
                    IxsaVio.Options.edit().remove("minZ_TWPT").apply();
                    IxsaVio.Options.edit().remove("minZ_OBST").apply();
                    IxsaVio.Options.edit().remove("minZ_Area").apply();
                    IxsaVio.Options.edit().remove("minZ_Hold").apply();
                    IxsaVio.Options.edit().remove("minZ_Peleng").apply();
                    IxsaVio.Options.edit().remove("minZ_RLS").apply();
                    IxsaVio.Options.edit().remove("minZ_AW").apply();
                    IxsaVio.Options.edit().remove("minZ_AP").apply();
                    IxsaVio.Options.edit().remove("minZ_RWE").apply();
                    IxsaVio.Options.edit().remove("minZ_Route").apply();
                    IxsaVio.Options.edit().remove("minZ_PPM_Name").apply();
                    IxsaVio.Options.edit().remove("minZ_Label").apply();
                    // cancel also fires any cancel listener set on the dialog, unlike a plain
                    // dismiss. The preferences are already changed by this point.
                    dialog.cancel();
                })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // Nothing is written, so every slider change made in this session
                                // is discarded.
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(false)
                .create();

    }
}
