/*
 * Settings screen built from preference headers. onBuildHeaders keeps the language header so
 * onResume can show the current language as its summary. Header clicks open a language dialog, a
 * help document or close the screen. isValidFragment accepts only fragments named by those same
 * headers.
 */
package ixsavio.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixsavio.base.dialogs.frag_Dialog_Lang;

public class Options extends PreferenceActivity{

    Header hdLang;

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.options, target);
        for (Header h : target) if (h.id == R.id.hd_LangF) hdLang = h;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        IxsaVio.setLang(this);
        // The theme must be set before super.onCreate so the window is built with it; dark is the
        // default when the preference is absent.
        if (IxsaVio.Options.getBoolean("DarkTheme", true))setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hdLang!=null){
            String Lang = Locale.getDefault().toString();
            int iLang=0;
            // Index 0 is the fallback; "en" is tested last, so a locale string containing both
            // codes yields 2, while e.g. "zh_CN" yields 1.
            if(Lang.contains("zh"))iLang=1;
            if(Lang.contains("en"))iLang=2;
            hdLang.summary=getResources().getStringArray(R.array.Lang)[iLang];
        }
        setTitle(getString(R.string.tl_ps_Main));
    }

    @Override
    public void onHeaderClick(Header header, int position){
        super.onHeaderClick(header, position);
        if (header.id == R.id.hd_LangF){//Открываем выбор языка
            frag_Dialog_Lang DialogLang = new frag_Dialog_Lang();
            DialogLang.show(getFragmentManager(),"frag_Dialog_Lang");
            return;
        }
        if (header.id == R.id.hd_Help){// Открываем - хелп
            Intent inFile = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/download/IxsaVio_Help.pdf"));
            startActivity(inFile);
            return;
        }
        if (header.id == R.id.hd_Exit){//Закрываем
            finish();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Reloads the header list so that only fragment class names declared in the options
        // resource can be loaded by this activity.
        if (fragmentName == null) return false;
        List<Header> headers = new ArrayList<Header>();
        loadHeadersFromResource(R.xml.options, headers);
        for (Header header : headers) {
            if (fragmentName.equals(header.fragment)) return true;
        }
        return false;
    }
}
