/*
 * Shows a text message as a toast whose look follows the DarkTheme preference. The static make_
 * factories choose white text on one of three background colours. show then either builds a
 * padded, rounded view in that colour or, when the preference is false, uses the platform's plain
 * toast with the same text and duration.
 */
package ixsavio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("unused")
public class myToast {
	/**
	 * Pass LONG or SHORT as dur; they are the platform toast durations.
	 */
	public static final int LONG = Toast.LENGTH_LONG;
	public static final int SHORT = Toast.LENGTH_SHORT;
	final private Context ctx;
	final private SharedPreferences options;
	private final int duration, backgroundColor, textColor;
	private final String toastMsg;
	private static final int red = 0xf0a00000;
	private static final int green = 0xf000a000;
	private static final int blue = 0xf00000a0;

	/**
	 * The application context is kept rather than the one passed in, and the default preferences
	 * are fetched once here.
	 */
	private myToast(Context context, String message, int dur, int text, int back) {
		ctx = context.getApplicationContext();
		options = PreferenceManager.getDefaultSharedPreferences(context);
		this.toastMsg = message;
		this.duration = dur;
		this.textColor = text;
		this.backgroundColor = back;
	}

	private TextView getTextView () {
		TextView text = new TextView(ctx);
		text.setText(toastMsg);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(textColor);
		// Long messages wrap onto at most 20 lines.
		text.setMaxLines(20);
		return text;
	}

	private View getToastLayout () {
		// Перевод dp в пиксели устройства
		int dpPadingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, ctx.getResources().getDisplayMetrics());    // 14dp Length for horizontal padding
		int dpPadingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, ctx.getResources().getDisplayMetrics());    // 7dp Length for vertical padding
		// Layout creation
		RelativeLayout toastLayout = new RelativeLayout(ctx);
		toastLayout.setPadding(dpPadingH, dpPadingV, dpPadingH, dpPadingV);
		// setBackground with a rounded drawable needs API 16 (Jelly Bean); older devices get a
		// square background of the same colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(dpPadingH);
			// The 1-pixel stroke uses the fill colour, so no separate border shows.
			shape.setStroke(1, backgroundColor);
			shape.setColor(backgroundColor);
			toastLayout.setBackground(shape);
		} else {
			toastLayout.setBackgroundColor(backgroundColor);
		}
		toastLayout.addView(getTextView());
		return toastLayout;
	}

	public static myToast make_Red(Context context, String toast_msg, int dur) {
		return new myToast(context, toast_msg, dur, Color.WHITE, red);
	}

	/**
	 * Resource overloads resolve the string id through the given context before building.
	 */
	public static myToast make_Red(Context context, int res_msg, int dur) {
		return new myToast(context, context.getString(res_msg), dur, Color.WHITE, red);
	}
	
	public static myToast make_Green(Context context, String toast_msg, int dur) {
		return new myToast(context, toast_msg, dur, Color.WHITE, green);
	}
	
	public static myToast make_Green(Context context, int res_msg, int dur) {
		return new myToast(context, context.getString(res_msg), dur, Color.WHITE, green);
	}
	
	public static myToast make_Blue(Context context, String toast_msg, int dur) {
		return new myToast(context, toast_msg, dur, Color.WHITE, blue);
	}
	
	public static myToast make_Blue(Context context, int res_msg, int dur) {
		return new myToast(context, context.getString(res_msg), dur, Color.WHITE, blue);
	}
	
	public void show() {
		// DarkTheme defaults to true, so the coloured view is used when the preference was never
		// set; the plain toast ignores both colours.
		if (options.getBoolean("DarkTheme", true)) {
			Toast t = new Toast(ctx);
			t.setView(getToastLayout());
			t.setDuration(duration);
			t.show();
		} else {
			Toast.makeText(ctx, toastMsg, duration).show();
		}
	}
}
