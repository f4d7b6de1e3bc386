/*
 * Lists navigation calculation entries in a font size taken from the options and, on resume and on
 * each item click, sends a tag string through IxsaVio.handlerCalc. Back at the top menu returns to
 * the activity's main grid fragment, Back elsewhere restarts from the navigation menu tag, and any
 * other item is sent as the next tag.
 */
package ixsavio.base;

import android.app.ListFragment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List of navigation calculations. Items come from whoever handles IxsaVio.handlerCalc after
 * startCalc sends a tag.
 */
public class frag_NavCalc extends ListFragment {

    ArrayAdapter<String> adapter;
    int menuRs=R.string.menu_Navig;
    int font_size;

    public frag_NavCalc() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The size is stored as a string; a null or empty value falls back to 22.
        String sSize = IxsaVio.Options.getString("size_List_Ras_Font", "22");

        if(sSize != null && !sSize.isEmpty())
            font_size = Integer.parseInt(sSize);
        else
            font_size=22;

        // simple_list_item_1 inflates a TextView, so the cast holds and each row gets the
        // configured size.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;

                tv.setTextSize(font_size);

                return view;
            }
        };

        // A new, empty adapter is set on every resume before the first tag is sent.
        setListAdapter(adapter);

        startCalc(getString(menuRs));

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        String s = adapter.getItem(position);

        if (s==null) return;

        // Back at the top navigation level leaves this list and shows the main grid instead of
        // sending a tag.
        if( s.equals( getString(R.string.st_Back) ) && menuRs == R.string.menu_Navig ){
            getActivity().getFragmentManager().beginTransaction().replace(android.R.id.content,
                    ((IxsaVio)getActivity()).f_mainGrid).commit();
            return;
        }

        if( s.equals( getString(R.string.st_Back) ) ){

            startCalc( getString(R.string.menu_Navig) );

        }else {

            startCalc(s);
        }


    }


    public void startCalc(String sTag){

        // Nothing is sent while no handler is registered.
        if (IxsaVio.handlerCalc!=null) {
            Message m = new Message();
            m.obj = sTag;
            IxsaVio.handlerCalc.sendMessage(m);
        }
    }

}
