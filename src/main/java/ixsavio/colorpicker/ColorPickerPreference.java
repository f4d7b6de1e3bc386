/*
 * A Preference that opens ColorPickerDialog on click, starting from the current value. A color
 * chosen with OK goes into mValue and is passed to callChangeListener, but this class writes
 * nothing to storage itself. The starting value is the persisted int when restoring, otherwise the
 * parsed default.
 */
package ixsavio.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Настройка цвета: по нажатию открывает ColorPickerDialog. Выбранный цвет передаётся
 * слушателю изменений (Integer); сохраняет его сам слушатель (frag_Opt_Color).
 * android:defaultValue - "#AARRGGBB" или целое.
 */
public class ColorPickerPreference extends Preference implements ColorPickerDialog.OnColorChangedListener {

    /**
     * Black until onSetInitialValue runs.
     */
    private int mValue = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String s = a.getString(index);
        // Strings starting with # go through Color.parseColor, which throws on a malformed color.
        // Anything else is read as an integer.
        if (s != null && s.startsWith("#")) return Color.parseColor(s);
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current mValue is the fallback if nothing is persisted.
        mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
    }

    @Override
    protected void onClick() {
        ColorPickerDialog cpd = new ColorPickerDialog(getContext(), mValue);
        // The alpha bar is always shown here, so transparent colors can be chosen.
        cpd.setAlphaSliderVisible(true);
        cpd.setOnColorChangedListener(this);
        cpd.show();
    }

    @Override
    public void onColorChanged(int color) {
        // mValue is updated before and regardless of what callChangeListener returns.
        mValue = color;
        callChangeListener(color);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Uses the same #AARRGGBB form as the dialog's hex text.
     */
    public static String convertToARGB(int color) {
        return String.format(Locale.US, "#%08X", color);
    }
}
