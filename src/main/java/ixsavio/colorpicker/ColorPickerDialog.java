/*
 * A dialog that edits one ARGB color with four seek bars. Each bar change rebuilds the color from
 * all four bars and refreshes the preview and the hex text, while the starting color stays shown
 * on a separate swatch. The listener is called only on OK, with the last color; Cancel drops it.
 * setAlphaSliderVisible and setOnColorChangedListener take effect whenever they are called, but
 * the listener must be set before OK is pressed.
 */
package ixsavio.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ixsavio.base.R;

/**
 * Выбор цвета ARGB: четыре ползунка (A, R, G, B) и образец нового цвета.
 * По кнопке OK выбранный цвет отдаётся слушателю.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener listener;
    private final View vColor, rowAlpha;
    private final TextView tvHex;
    /**
     * The index order matches the argument order of Color.argb in onProgressChanged.
     */
    private final SeekBar[] sb = new SeekBar[4]; // A, R, G, B
    /**
     * Starts as initialColor and is rebuilt from the bars whenever a bar moves.
     */
    private int color;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        color = initialColor;
        View v = getLayoutInflater().inflate(R.layout.dialog_color_picker, null);
        vColor = v.findViewById(R.id.color_picker_view);
        tvHex = (TextView) v.findViewById(R.id.tv_color_hex);
        rowAlpha = v.findViewById(R.id.row_alpha);
        int[] ids = {R.id.sb_color_A, R.id.sb_color_R, R.id.sb_color_G, R.id.sb_color_B};
        // Each bar's progress is set before its listener is attached, so building the dialog does
        // not fire onProgressChanged and color stays exactly initialColor.
        int[] val = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 4; i++) {
            sb[i] = (SeekBar) v.findViewById(ids[i]);
            sb[i].setProgress(val[i]);
            sb[i].setOnSeekBarChangeListener(this);
        }
        v.findViewById(R.id.color_picker_old).setBackgroundColor(initialColor);
        showColor();
        setTitle(R.string.dialog_color_picker);
        setView(v);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onColorChanged(color);
            }
        });
        // A null listener means Cancel only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    // Без ползунка прозрачности цвет непрозрачный
    public void setAlphaSliderVisible(boolean visible) {
        rowAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the row forces alpha to 255. When that changes the bar's value, onProgressChanged
        // rebuilds color as opaque.
        if (!visible) sb[0].setProgress(255);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        listener = l;
    }

    private void showColor() {
        vColor.setBackgroundColor(color);
        // Locale.US keeps ASCII hex digits. %X prints a negative int as its unsigned bits, so
        // 0xFF0000FF shows as #FF0000FF.
        tvHex.setText(String.format(Locale.US, "#%08X", color));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All four bars are read whatever bar moved, and fromUser is ignored, so programmatic
        // changes update the color too.
        color = Color.argb(sb[0].getProgress(), sb[1].getProgress(), sb[2].getProgress(), sb[3].getProgress());
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
