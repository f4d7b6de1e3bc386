/*
 * Shows a report and title received as Intent extras, makes the web and email links in the report
 * clickable, and restyles it from shared preferences on every resume. The Share button both copies
 * the report to the clipboard and offers it to other apps through a chooser. The menu and the Back
 * button close the screen or open Options.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ixsavio.base.Options;
import ixsavio.base.R;

public class Rez extends Activity
{
	TextView tvRez;
	/**
	 * Default shared preferences, loaded in onCreate and read again in onResume for colours and
	 * text size.
	 */
	SharedPreferences Options;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.rez, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case R.id.menu_back:
				finish();
				return true;
				
			case R.id.menu_opt:
				startActivity(new Intent(this, Options.class));
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		Options = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme choice is read before super.onCreate because setTheme has to come before view
		// creation.
		if (Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_rez);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        final Bundle extras = getIntent().getExtras();
        // A missing Title extra falls back to st_Default, both when extras exist without it and
        // when there are none.
        if (extras != null) setTitle(extras.getString("Title", getString(R.string.st_Default)));
        else setTitle(R.string.st_Default);
        
        tvRez = (TextView)findViewById(R.id.tvRez);
        tvRez.setText(getIntent().getExtras().getString("Rez"));
		// Linkify only marks the spans, and LinkMovementMethod is what lets taps on them open the
		// links.
		Linkify.addLinks(tvRez, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        tvRez.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	@Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	int Mode = Options.getInt("color_Rez_Text", 0xFFBEBEBE);
        tvRez.setTextColor(Mode);
        
        Mode = Options.getInt("color_Rez_Fon", 0xFF202020);
        tvRez.setBackgroundColor(Mode);
        
        // The size is stored as a string and parsed, so a non-numeric value throws
        // NumberFormatException here. The int is widened to float and taken in scaled pixels.
        Mode = Integer.parseInt(Options.getString("size_Rez_Text", "20"));
        tvRez.setTextSize(Mode);
    }
	
	/**
	 * The public (View) signature is the form Android uses for onClick handlers named in a layout.
	 */
	public void Share_onClick(View v)
	{
		final Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/plain");
		iShare.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - " + getTitle());
		iShare.putExtra(Intent.EXTRA_TEXT, tvRez.getText());
		
		final ClipboardManager myClip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("IxsaVio - " + getTitle(), tvRez.getText());
        if (myClip != null) myClip.setPrimaryClip(clip);
        
		// The same ClipData is attached to the share Intent as well as placed on the clipboard.
		iShare.setClipData(clip);
		
		startActivity(Intent.createChooser(iShare, getString(R.string.st_Share)));
	}
	
	public void Back_onClick(View v) 
	{
		finish();
    }
}
