/*
 * Shows one image in a view sized by a zoom factor. The image is either decoded from a local file
 * or fetched by frag_Dialog_Load_Files. The bitmap sits in the static bmp, so it survives
 * recreation of the activity and is shared with the loader. Both onCreate and the zoom items show
 * it through initImageSV.
 */
package ixsavio.pog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/**
 * Просмотр картинки (снимок, метеокарта, профиль, схема аэродрома). Extras: fName - файл, URL/Start/
 * End/Begin - откуда грузить (load_Image), offLine - только открыть файл, Title.
 */
public class Sput extends Activity {
	/** Картинка для показа; пишет frag_Dialog_Load_Files после загрузки */
	public static Bitmap bmp;
	ImageView iv;
	/**
	 * Zoom factor applied to the bitmap's pixel size. It isn't saved, so recreation restarts at 1.
	 */
	float scale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sput);
		iv = findViewById(R.id.iv_Sput);
		Bundle b = getIntent().getExtras();
		setTitle(b.getString("Title", getString(R.string.Sput_pd_tl)));
		if (savedInstanceState != null) { if (bmp != null) initImageSV(); } // поворот: картинка уже есть
		else if (b.getBoolean("offLine", false)) {
			bmp = BitmapFactory.decodeFile(b.getString("fName"));
			initImageSV();
		} else {
			// Clearing bmp first means a failed download leaves it null instead of showing an
			// older image.
			bmp = null;
			// id 1 in the extras selects load_Image in the loader; the same extras already carry
			// fName, URL and the markers.
			b.putInt("id", 1); // load_Image
			frag_Dialog_Load_Files.init(b);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
		}
	}

	/** Показать bmp в прокручиваемом окне с текущим масштабом; без картинки - исключение (frag_Dialog_Load_Files закроет окно) */
	public void initImageSV() {
		iv.setImageBitmap(bmp);
		// The layout size is the pixel size times scale, rounded: a 400 px wide image after two
		// zoom-ins (2.25) gets 900 px.
		iv.getLayoutParams().width = Math.round(bmp.getWidth() * scale);
		iv.getLayoutParams().height = Math.round(bmp.getHeight() * scale);
		iv.requestLayout();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sput, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_zoom_in:
				// Each step multiplies or divides by 1.5, with no bound in either direction.
				scale *= 1.5f;
				break;
			case R.id.menu_zoom_out:
				scale /= 1.5f;
				break;
			default:
				return false;
		}
		initImageSV();
		return true;
	}
}
