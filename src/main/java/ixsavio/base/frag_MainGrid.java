/*
 * Shows eight menu cells, each an icon and a caption, and maps each cell to a command number that
 * the hosting IxsaVio activity runs through exe_Command. onCreateView picks the grid or list
 * layout from the "lp_main_grid" option and sets s_opt to the key prefix of that display mode, so
 * each mode keeps its own arrangement; onResume then builds the captions and draws the cells. A
 * long press opens a dialog that either swaps the pressed cell's command with the cell holding the
 * chosen one, or clears the stored layout so cell i runs command i again. All reads and writes go
 * through the shared IxsaVio.Options preferences.
 */
package ixsavio.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Home menu of eight cells, each an icon plus a caption, both of which run the command stored for
 * that cell. The layout of commands is kept per display mode in IxsaVio.Options under keys
 * s_opt+"0".."7".
 */
public class frag_MainGrid extends Fragment implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Icons indexed by command number, in the same order as the captions in res_Tv, so one stored
     * value picks both; stored values must stay within 0..7 to index these eight entries.
     */
    int[] res_Iv = {
        R.mipmap.ic_gps,
        R.mipmap.ic_route,
        R.mipmap.ic_calc,
        R.mipmap.ic_recent,
        R.mipmap.ic_pog,
        R.mipmap.ic_opt,
        R.mipmap.ic_xron,
        R.mipmap.ic_off
    };

    /**
     * Captions indexed by command number; filled in onResume, so set_Grid_Cells and the long-press
     * dialog rely on at least one resume having run.
     */
    String[] res_Tv;

    /**
     * Cell views found in onCreateView; icon k and caption k form one cell and run the same
     * command.
     */
    ImageView iv_mainGrid_0, iv_mainGrid_1, iv_mainGrid_2, iv_mainGrid_3, iv_mainGrid_4, iv_mainGrid_5, iv_mainGrid_6, iv_mainGrid_7;
    TextView tv_mainGrid_0, tv_mainGrid_1, tv_mainGrid_2, tv_mainGrid_3, tv_mainGrid_4, tv_mainGrid_5, tv_mainGrid_6, tv_mainGrid_7;

    /**
     * Key prefix for the current display mode, "mm_Grid_Land", "mm_Grid_Port" or "mm_List"; for
     * example the command of cell 3 in a portrait grid is stored under "mm_Grid_Port3".
     */
    String s_opt;

    public frag_MainGrid() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Окно главного меню
    // =================

        s_opt = IxsaVio.Options.getString("lp_main_grid","0");

        View v;

        if (s_opt != null && s_opt.contains("0")) {

            v = inflater.inflate(R.layout.frag_main_grid, container, false);

            // Landscape and portrait grids get separate prefixes, so rearranging cells in one
            // orientation leaves the other unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                s_opt = "mm_Grid_Land";
            else
                s_opt = "mm_Grid_Port";

        } else {

            v = inflater.inflate(R.layout.frag_main_grid_list, container, false);

            s_opt = "mm_List";
        }

        // The icon and the caption of every cell share this one click and long-press listener; the
        // handlers tell cells apart by view id.
        iv_mainGrid_0 = (ImageView) v.findViewById(R.id.iv_mainGrid_0);
        iv_mainGrid_0.setOnClickListener(this);
        iv_mainGrid_0.setOnLongClickListener(this);

        iv_mainGrid_1 = (ImageView) v.findViewById(R.id.iv_mainGrid_1);
        iv_mainGrid_1.setOnClickListener(this);
        iv_mainGrid_1.setOnLongClickListener(this);

        iv_mainGrid_2 = (ImageView) v.findViewById(R.id.iv_mainGrid_2);
        iv_mainGrid_2.setOnClickListener(this);
        iv_mainGrid_2.setOnLongClickListener(this);

        iv_mainGrid_3 = (ImageView) v.findViewById(R.id.iv_mainGrid_3);
        iv_mainGrid_3.setOnClickListener(this);
        iv_mainGrid_3.setOnLongClickListener(this);

        iv_mainGrid_4 = (ImageView) v.findViewById(R.id.iv_mainGrid_4);
        iv_mainGrid_4.setOnClickListener(this);
        iv_mainGrid_4.setOnLongClickListener(this);

        iv_mainGrid_5 = (ImageView) v.findViewById(R.id.iv_mainGrid_5);
        iv_mainGrid_5.setOnClickListener(this);
        iv_mainGrid_5.setOnLongClickListener(this);

        iv_mainGrid_6 = (ImageView) v.findViewById(R.id.iv_mainGrid_6);
        iv_mainGrid_6.setOnClickListener(this);
        iv_mainGrid_6.setOnLongClickListener(this);

        iv_mainGrid_7 = (ImageView) v.findViewById(R.id.iv_mainGrid_7);
        iv_mainGrid_7.setOnClickListener(this);
        iv_mainGrid_7.setOnLongClickListener(this);


        tv_mainGrid_0 = (TextView) v.findViewById(R.id.tv_mainGrid_0);
        tv_mainGrid_0.setOnClickListener(this);
        tv_mainGrid_0.setOnLongClickListener(this);

        tv_mainGrid_1 = (TextView) v.findViewById(R.id.tv_mainGrid_1);
        tv_mainGrid_1.setOnClickListener(this);
        tv_mainGrid_1.setOnLongClickListener(this);

        tv_mainGrid_2 = (TextView) v.findViewById(R.id.tv_mainGrid_2);
        tv_mainGrid_2.setOnClickListener(this);
        tv_mainGrid_2.setOnLongClickListener(this);

        tv_mainGrid_3 = (TextView) v.findViewById(R.id.tv_mainGrid_3);
        tv_mainGrid_3.setOnClickListener(this);
        tv_mainGrid_3.setOnLongClickListener(this);

        tv_mainGrid_4 = (TextView) v.findViewById(R.id.tv_mainGrid_4);
        tv_mainGrid_4.setOnClickListener(this);
        tv_mainGrid_4.setOnLongClickListener(this);

        tv_mainGrid_5 = (TextView) v.findViewById(R.id.tv_mainGrid_5);
        tv_mainGrid_5.setOnClickListener(this);
        tv_mainGrid_5.setOnLongClickListener(this);

        tv_mainGrid_6 = (TextView) v.findViewById(R.id.tv_mainGrid_6);
        tv_mainGrid_6.setOnClickListener(this);
        tv_mainGrid_6.setOnLongClickListener(this);

        tv_mainGrid_7 = (TextView) v.findViewById(R.id.tv_mainGrid_7);
        tv_mainGrid_7.setOnClickListener(this);
        tv_mainGrid_7.setOnLongClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // названия пунктов меню, индекс соответствует номеру команды
        res_Tv = new String[]{
                getString(R.string.menu_GPS), getString(R.string.menu_ISR), getString(R.string.menu_Navig),
                getString(R.string.menu_Last_Calc), getString(R.string.menu_Weather), getString(R.string.menu_Options), getString(R.string.menu_Xron), getString(R.string.menu_Exit)
        };

        // Must run after res_Tv is built, since set_Grid_Cells indexes it.
        set_Grid_Cells();

        getActivity().setTitle(IxsaVio.version);

    }

    /**
     * The command for a cell is read at click time from the current mode's key, defaulting to the
     * cell number when nothing is stored, so changes made in the dialog take effect without
     * rebuilding the view.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.iv_mainGrid_0:
            case R.id.tv_mainGrid_0:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"0",0) );
                break;

            case R.id.iv_mainGrid_1:
            case R.id.tv_mainGrid_1:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"1",1) );
                break;

            case R.id.iv_mainGrid_2:
            case R.id.tv_mainGrid_2:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"2",2) );
                break;

            case R.id.iv_mainGrid_3:
            case R.id.tv_mainGrid_3:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"3",3) );
                break;

            case R.id.iv_mainGrid_4:
            case R.id.tv_mainGrid_4:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"4",4) );
                break;

            case R.id.iv_mainGrid_5:
            case R.id.tv_mainGrid_5:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"5",5) );
                break;

            case R.id.iv_mainGrid_6:
            case R.id.tv_mainGrid_6:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"6",6) );
                break;

            case R.id.iv_mainGrid_7:
            case R.id.tv_mainGrid_7:
                ((IxsaVio)getActivity()).exe_Command( IxsaVio.Options.getInt(s_opt+"7",7) );
                break;

        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Cell number of the pressed view; an unknown id falls back to cell 0.
        final int pos;

        switch (v.getId()){

            case R.id.iv_mainGrid_0:
            case R.id.tv_mainGrid_0:
                pos=0;
                break;

            case R.id.iv_mainGrid_1:
            case R.id.tv_mainGrid_1:
                pos=1;
                break;

            case R.id.iv_mainGrid_2:
            case R.id.tv_mainGrid_2:
                pos=2;
                break;

            case R.id.iv_mainGrid_3:
            case R.id.tv_mainGrid_3:
                pos=3;
                break;

            case R.id.iv_mainGrid_4:
            case R.id.tv_mainGrid_4:
                pos=4;
                break;

            case R.id.iv_mainGrid_5:
            case R.id.tv_mainGrid_5:
                pos=5;
                break;

            case R.id.iv_mainGrid_6:
            case R.id.tv_mainGrid_6:
                pos=6;
                break;

            case R.id.iv_mainGrid_7:
            case R.id.tv_mainGrid_7:
                pos=7;
                break;

            default:
                pos=0;
                break;
        }

        // The dialog lists every caption, so the item index which is a command number; it is not
        // cancelable, so it closes only through an item or one of the buttons.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.st_Item)+pos)
                .setItems(res_Tv, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // меняем местами выбранный пункт и пункт в ячейке pos
                        for (int i=0; i<8; i++) {

                            // Finds the cell i that currently holds the chosen command; the old
                            // command of pos is read before pos is overwritten, so the two cells
                            // trade values. Example: pos 2 holds 2 and command 5 sits in cell 5;
                            // cell 5 gets 2 and cell 2 gets 5. If which is already in pos, i
                            // equals pos and the same value is written back. A layout where every
                            // command appears once stays that way after a swap.
                            if (IxsaVio.Options.getInt(s_opt+i, i)==which) {

                                IxsaVio.Options.edit().putInt( s_opt+i, IxsaVio.Options.getInt(s_opt+pos, pos) ).apply();

                                IxsaVio.Options.edit().putInt( s_opt+pos, which ).apply();

                                break;
                            }
                        }

                        // Redraws all cells from the newly stored values.
                        set_Grid_Cells();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Removing all eight keys for this mode makes every getInt fall back to
                        // its default, so cell i shows and runs command i again; other modes keep
                        // their layouts.
                        for (int i=0; i<8; i++) IxsaVio.Options.edit().remove(s_opt+i).apply();

                        set_Grid_Cells();

                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();

        // Long press handled: true so onClick does not run for the same view.
        return true;
    }


    /**
     * Reads each cell's command from the current mode's key, defaulting to the cell number, and
     * uses it to index both res_Iv and res_Tv; needs the views from onCreateView and the captions
     * from onResume.
     */
    void set_Grid_Cells(){

        iv_mainGrid_0.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"0",0) ] );
        tv_mainGrid_0.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"0",0) ] );

        iv_mainGrid_1.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"1",1) ] );
        tv_mainGrid_1.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"1",1) ] );

        iv_mainGrid_2.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"2",2) ] );
        tv_mainGrid_2.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"2",2) ] );

        iv_mainGrid_3.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"3",3) ] );
        tv_mainGrid_3.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"3",3) ] );

        iv_mainGrid_4.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"4",4) ] );
        tv_mainGrid_4.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"4",4) ] );

        iv_mainGrid_5.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"5",5) ] );
        tv_mainGrid_5.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"5",5) ] );

        iv_mainGrid_6.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"6",6) ] );
        tv_mainGrid_6.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"6",6) ] );

        iv_mainGrid_7.setImageResource( res_Iv[ IxsaVio.Options.getInt(s_opt+"7",7) ] );
        tv_mainGrid_7.setText( res_Tv[ IxsaVio.Options.getInt(s_opt+"7",7) ] );

    }
}
