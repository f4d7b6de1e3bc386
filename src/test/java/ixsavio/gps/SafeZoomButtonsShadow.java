/*
 * Robolectric shadow that makes ZoomButtonsController inert: the setters do nothing, isVisible
 * always reports false and onTouch never consumes the event, so map zoom calls in tests never
 * reach real zoom buttons; tests enable it through @Config(shadows = SafeZoomButtonsShadow.class).
 */
package ixsavio.gps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** MapView 5.6.5 трогает кнопки масштаба при setZoom; тень Robolectric их не создаёт. */
@Implements(ZoomButtonsController.class)
public class SafeZoomButtonsShadow extends ShadowZoomButtonsController {
    @Implementation protected void setZoomInEnabled(boolean b) { }
    @Implementation protected void setZoomOutEnabled(boolean b) { }
    @Implementation protected void setVisible(boolean b) { }
    @Implementation protected boolean isVisible() { return false; }
    @Implementation protected boolean onTouch(View v, MotionEvent e) { return false; }
}
