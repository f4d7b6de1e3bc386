/*
 * Launches the main activity under Robolectric with native graphics, lays its window out on a
 * fixed 480 by 800 pixel surface and writes a PNG snapshot of it, so the screen is inspected by
 * eye rather than asserted.
 */
package ixsavio.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Запуск приложения: mvn -q test -Dtest=Start, снимок окна в target/start.png */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        View v = a.getWindow().getDecorView();
        // The view is measured and laid out with the same 480x800 size as the bitmap, so the
        // drawing fills the whole image and nothing is cut off.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
