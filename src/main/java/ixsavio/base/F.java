/*
 * Static helpers for unit labels and conversion, number, time and angle formatting, coordinate
 * parsing, Sun position and event times, a small calculator, segment clipping, wind solving and
 * weather-code decoding. Each getX method reads one key from IxsaVio.Options and returns a unit
 * label. The matching toX method compares its from and to labels with fixed Russian and English
 * spellings, and returns the value unchanged for any pair it does not know. The sunrise, sunset,
 * twilight and bearing searches step the clock and call alt or azm, which share JulianDay and
 * getUt. Solve and SolveVir read every operand through parseDeg.
 */
package ixsavio.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

/**
 * Holds no instance state; every member is static. The only shared input is the settings in
 * IxsaVio.Options. getGt, getP, GtToStr, WX, get_d_H_Sun and the Sun searches read those settings
 * without a null check, so the options must be loaded before any of them is called.
 */
public class F {

	/**
	 * Short text pieces used to assemble display strings: the degree sign, signs, separators,
	 * brackets and arrows. The composite constants further down are concatenations of these.
	 */
	public static final String s_GRD = "°";
	public static final String s_MNS = "-";
	public static final String s_PLS = "+";
	/** "±" **/
	public static final String s_PLS_MNS = "±";
	public static final String s_2DOT = ":";
	public static final String s_PRC = "%";
	public static final String s_PRC_SKB2 = "%)";
	public static final String s_ZPT = ", ";
	public static final String s_ZERO = "0";
	public static final String s_TIME_TIRE = "-:--:--";
	public static final String s_TIME_2TIRE = "--:--:--";
	public static final String s_3MNS = "---";
	public static final String s_SPS = " ";
	public static final String s_D = "D: ";
	public static final String s_S = "S: ";
	public static final String s_SLESH = "/";
	public static final String s_zpt = ",";
	public static final String s_FL = "FL";
	public static final String s_th = "th";
	public static final String s_RVNO = "=";
	public static final String s_2DOT_SPS = ": ";
	public static final String s_MNS_SPS = " - ";
	public static final String s_SKB2 = ")";
	public static final String s_SKB1 = "(";
	public static final String s_H = "H=";
	public static final String s_DIS = "D=";
	public static final String s_R = "R";
	public static final String s_T_BIG = "T=";
	public static final String s_T_SML = "t=";
	public static final String s_DIEZ = " #";
	public static final String s_DOT = ".";
	public static final String s_TR_L = "◀";
	public static final String s_TR_R = "▶";
	public static final String s_R_ARW = "→";
	public static final String s_R_ARW_GRD = s_GRD+s_R_ARW;
	public static final String s_SPS_SKB1 = " (";
	public static final String s_GRD_C = s_GRD+"C";
	public static final String s_GRD_SKB = s_GRD+"(";
	public static final String s_L_ARW = "←";
	public static final String s_L_2ARW = "⇇";
	public static final String s_R_2ARW = "⇉";
	public static final String s_RVNO_SPS = " = ";
	public static final String s_ENT = "\n";
	public static final String s_SLESH_SPS = " / ";

	public static final String s_UTF = "UTF-8";

	public static final double G = 9.80665;//g acceleration
	public static final double sP = -5.2557877405521705;
	public static final double msP = -0.19026643566373183;//1 / sP
	
	/**
	 * Maps the "V" setting to a speed label taken from string resources: "0" km/h, "1" m/s, "2"
	 * mph, "3" kt. A missing options store or any other stored value falls back to the km/h label.
	 * toV recognises a label only if its text equals one of the spellings compared there; any
	 * other label makes toV return the value unchanged.
	 */
	public static String getV (Context c) {
		
		if (IxsaVio.Options != null) {
			
	    	String s = IxsaVio.Options.getString("V", "0"); //default =0
			switch (s) {
			
			case "0": return c.getString(R.string.st_kmh); 
				
			case "1": return c.getString(R.string.st_ms);
				
			case "2": return c.getString(R.string.st_mph); 
				
			case "3": return c.getString(R.string.st_kt); 
				
			}
		}
		
		return c.getString(R.string.st_kmh);//default
	}
	
	/**
	 * Converts speeds with fixed factors: 3.6 between m/s and km/h, 1.6093472 km per mile and
	 * 1.852 km per knot. The from label picks a block and the to label picks a branch inside it.
	 * Comparisons are exact and case-sensitive, and km/h and m/s accept either the Russian or the
	 * English spelling. Example: 100 km/h to kt gives 100 / 1.852 = 53.996.
	 */
	public static double toV (double Value, String FromValue, String ToValue) {
		
		//------- convert from km/h -------//
		
		if (FromValue.equals("км/ч") || FromValue.equals("km/h")) {
			
			//to km/h//
			if (ToValue.equals("км/ч") || ToValue.equals("km/h")) {
				return Value;
			}
			
			//to m/s//
			if (ToValue.equals("м/с") || ToValue.equals("m/s")) {
				return  Value / 3.6;
			}
			
			//to mph//
			if (ToValue.equals("mph")) {
				// Divides by the 1.6093472 km per mile used throughout this class, so 100 km/h
				// gives 62.14 mph.
				return  Value / 1.6093472;
			}
			
			//to Knots//
			if (ToValue.equals("kt")) {
				return  Value / 1.852;
			}
		}
		
		//------- convert from m/s --------//
		
		if (FromValue.equals("м/с") || FromValue.equals("m/s")) {
			
			//to km/h//
			if (ToValue.equals("км/ч") || ToValue.equals("km/h")) {
				return  Value * 3.6;
			}
			
			//to m/s //
			if (ToValue.equals("м/с") || ToValue.equals("m/s")) {	
				return Value;
			}
			
			//to mph//
			if (ToValue.equals("mph")) {
				// Goes through km/h first: 10 m/s becomes 36 km/h, and 36 / 1.6093472 = 22.37 mph.
				return (Value * 3.6) / 1.6093472;
			}
			
			//to Knots//
			if (ToValue.equals("kt")) {
				return  (Value * 3.6) / 1.852;
			}
		}
		
		//------- convert from mph --------//
		
		if (FromValue.equals("mph")) {
			
			//to km/h//
			if (ToValue.equals("км/ч") || ToValue.equals("km/h")) {
				return  Value * 1.6093472;
			}
			
			//to m/s//
			if (ToValue.equals("м/с") || ToValue.equals("m/s")) {	
				return (Value * 1.6093472) / 3.6;
			}
			
			//to mph//
			if (ToValue.equals("mph")) {
				return Value;
			}
			
			//to Knots//
			if (ToValue.equals("kt")) {
				// 1 mph becomes 1.6093472 km/h, and dividing by 1.852 gives 0.869 kt.
				return (Value * 1.6093472) / 1.852;
			}
		}
		
		//------- convert from Knots -------//
		if (FromValue.equals("kt")) {
			
			//to km/h//
			if (ToValue.equals("км/ч") || ToValue.equals("km/h")) {
				return  Value * 1.852;
			}
			
			//to m/s//
			if (ToValue.equals("м/с") || ToValue.equals("m/s")) {	
				return  (Value * 1.852) / 3.6;
			}
			
			//to mph//
			if (ToValue.equals("mph")) {
				return  (Value * 1.852) / 1.6093472;
			}
			
			//to Knots//
			if (ToValue.equals("kt")) {
				return  Value;
			}
		}
		
		// Reached for an unknown from label, or when the to label matched none of the branches in
		// its block. No failure is signalled; the input simply passes through.
		return Value;//default
	}

	/**
	 * Maps the "S" setting to a distance label: "0" km, "1" m, "2" mi, "3" nm. A missing store or
	 * any other value gives the km label, and toS compares that label as text.
	 */
	public static String getS (Context c) {
		
		if (IxsaVio.Options == null) {
			return c.getString(R.string.st_km);
		}
		
    	String s = IxsaVio.Options.getString("S", "0"); //default =0
		
    	switch (s) {
		
		case "0": return c.getString(R.string.st_km); //kilometer
			
		case "1": return c.getString(R.string.st_m);//meter
			
		case "2": return c.getString(R.string.st_mi);//mile
			
		case "3": return c.getString(R.string.st_nm);//nautical mile
		}
    	
		return c.getString(R.string.st_km);//default
	}

	/**
	 * Converts distances with 1000 m per km, 1609.3472 m (1.6093472 km) per mile and 1852 m per
	 * nautical mile; the mile matches the one toV uses. Example: 5 nm to m gives 5 * 1852 = 9260,
	 * and 9260 m back to nm gives 5. Unmatched pairs return Value unchanged.
	 */
	public static double toS (double Value, String FromValue, String ToValue) {
		
		//-------convert from km -------//
		if (FromValue.equals("км") || FromValue.equals("km")) {
			
			//------- convert to km ---------//
			if (ToValue.equals("км") || ToValue.equals("km")) {
				return Value;
			}
			
			//to m//
			if (ToValue.equals("м") || ToValue.equals("m")) {
				return (Value * 1000);
			}
			
			//to mile//
			if (ToValue.equals("mi")) {
				return (Value / 1.6093472);
			}
			
			//to nautical mile//
			if (ToValue.equals("nm")) {
				return  (Value / 1.852);
			}
		}
	
		//-------convert from m -------//
		if (FromValue.equals("м") || FromValue.equals("m")) {
			
			//------- convert to km ---------//
			if (ToValue.equals("км") || ToValue.equals("km")) {
				return (Value /1000);
			}
			
			//to m//
			if (ToValue.equals("м") || ToValue.equals("m")) {
				return Value;
			}
			
			//to mile//
			if (ToValue.equals("mi")) {
				// Uses the same mile as the km branches, expressed as 1609.3472 m.
				return (Value /1609.3472);
			}
			
			//to nautical mile//
			if (ToValue.equals("nm")) {
				return (Value / 1852);
			}
		}
	
		//-------convert from mile -------//
		if (FromValue.equals("mi")) {
			
			//------- convert to km ---------//
			if (ToValue.equals("км") || ToValue.equals("km")) {
				return (Value * 1.6093472);
			}
			
			//to m//
			if (ToValue.equals("м") || ToValue.equals("m")) {
				return (Value * 1609.3472);
			}
			
			//to mile//
			if (ToValue.equals("mi")) {
				return Value;
			}
			
			//to nautical mile//
			if (ToValue.equals("nm")) {
				// Converts through km: 1 mi is 1.6093472 km, and dividing by 1.852 gives 0.869 nm.
				return  (Value * 1.6093472) / 1.852;
			}
		}
	
		//-------convert from nautical mile -------//
		if (FromValue.equals("nm")) {
	
			//------- convert to km ---------//
			if (ToValue.equals("км") || ToValue.equals("km")) {
				return  Value * 1.852;
			}
			
			//to m//
			if (ToValue.equals("м") || ToValue.equals("m")) {
				return (Value * 1852);
			}
			
			//to mile//
			if (ToValue.equals("mi")) {
				return   (Value * 1.852) / 1.6093472;
			}
			
			//to nautical mile//
			if (ToValue.equals("nm")) {
				return  Value;
			}
		}
		
		return Value;//default
	}

	/**
	 * Only a stored "1" selects the feet label. A missing store, "0" or any other value gives
	 * metres.
	 */
	public static String getH (Context c) {
		
		if (IxsaVio.Options != null && IxsaVio.Options.getString("H", "0").equals("1")) {
			return c.getString(R.string.st_ft);
		}
		
		return c.getString(R.string.st_m);
	}

	/**
	 * Uses 0.3048 m per foot, so 1000 m becomes 3280.84 ft and 1000 ft becomes 304.8 m.
	 */
	public static double toH (double Value, String FromValue, String ToValue) {
		
		//-------convert from m -------//
		if (FromValue.equals("м") || FromValue.equals("m")) {
			
			//------- convert to m ---------//
			if (ToValue.equals("м") || ToValue.equals("m")) {
				return Value;
			}
			
			//to ft//
			if (ToValue.equals("фт") || ToValue.equals("ft")) {
				return Value / 0.3048;
			}
		}
	
		//-------convert from ft -------//
		if (FromValue.equals("фт") || FromValue.equals("ft")) {
			
			//------- convert to m ---------//
			if (ToValue.equals("м") || ToValue.equals("m")) {
				return Value * 0.3048;
			}
			
			//to ft//
			if (ToValue.equals("фт") || ToValue.equals("ft")) {
			}
		}
		
		// Also reached for a feet-to-feet request, whose branch above is empty, and for any
		// unknown label. In both cases Value is returned as given.
		return Value;//default
	}

	/**
	 * Only a stored "Vy" of "1" selects the ft/min label. Everything else, including a missing
	 * store, gives m/s.
	 */
	public static String getVy (Context c) {

		if (IxsaVio.Options != null && IxsaVio.Options.getString("Vy", "0").equals("1")) {return c.getString(R.string.st_ftm);}
	
		return c.getString(R.string.st_ms);//default
	}

	/**
	 * The factor 196.850393701 equals 60 / 0.3048, that is seconds per minute over metres per
	 * foot. So 5 m/s becomes 984.25 ft/min, and dividing 984.25 by the same factor gives back 5
	 * m/s. An ft/m to ft/m request goes through the empty branch below to the final return.
	 */
	public static double toVy (double Value, String FromValue, String ToValue) {
		
		//-------convert from m/s -------//
		if (FromValue.equals("м/с") || FromValue.equals("m/s")) {
			
			//------- convert to m/s ---------//
			if (ToValue.equals("м/с") || ToValue.equals("m/s")) {
				return Value;
			}
			
			//to ft//
			if (ToValue.equals("ft/m") || ToValue.equals("фт/м")) {
				return Value * 196.850393701;
			}
		}
	
		//-------convert from ft -------//
		if (FromValue.equals("ft/m") || FromValue.equals("фт/м")) {
			
			//------- convert to m/s ---------//
			if (ToValue.equals("м/с") || ToValue.equals("m/s")) {
				return  Value / 196.850393701;
			}
			
			//to ft//
			if (ToValue.equals("ft/m") || ToValue.equals("фт/м")) {
			}
		}
		
		return Value;//default
	}

	/**
	 * A stored "0" picks the nav label, and any other value picks the met label. With no options
	 * store the condition is false, so this getter returns the met label, while the other getters
	 * fall back to the label of their "0" option.
	 */
	public static String getVeter (Context c) {

		if (IxsaVio.Options != null && IxsaVio.Options.getString("Veter", "0").equals("0")) {return c.getString(R.string.st_nav);}
	
		return c.getString(R.string.st_met);
	}

	/**
	 * Switches between the two wind-direction conventions by adding 180 degrees and wrapping with
	 * to360, so 270 becomes 90 and 200 becomes 20. The shift is the same in both directions, so
	 * converting twice returns the start value.
	 */
	public static double toVeter (double Value, String FromValue, String ToValue) {
		
		//-------convert from навигационная -------//
		if (FromValue.equals("нав") || FromValue.equals("nav")) {
			
			//------- convert to нав ---------//
			if (ToValue.equals("нав") || ToValue.equals("nav")) {
				return Value;
			}
			
			//to met//
			if (ToValue.equals("мет") || ToValue.equals("met")) {
				return to360(Value += 180);
			}
		}
	
		//-------convert from метеорологическая -------//
		if (FromValue.equals("мет") || FromValue.equals("met")) {
			
			//------- convert to нав ---------//
			if (ToValue.equals("нав") || ToValue.equals("nav")) {
				return to360(Value += 180);
			}
			
			//to met//
			if (ToValue.equals("мет") || ToValue.equals("met")) {
			}
		}
		
		return Value;//default
	}

	/**
	 * Maps the "U" setting: "0" m/s, "1" km/h, "2" kt. A missing store reads as "0", and any other
	 * value also gives m/s.
	 */
	public static String getU (Context c) {

		String s;
		s = IxsaVio.Options != null ? IxsaVio.Options.getString("U", "0") : "0";
		
		switch (s) {
		
		case "0": return c.getString(R.string.st_ms); 
			
		case "1": return c.getString(R.string.st_kmh);
			
		case "2": return c.getString(R.string.st_kt);
		}
		
		return c.getString(R.string.st_ms);//default
	}

	/**
	 * Wind speeds share the speed labels, so toV's factors and its pass-through rule apply
	 * unchanged.
	 */
	public static double toU (double Value, String FromValue, String ToValue) {
		return toV(Value, FromValue, ToValue);
	}

	/**
	 * Uses the "G" setting as an index into the G_opt string array. If the entry holds a "(", it
	 * returns the text between the first "(" and the entry's last character; otherwise it returns
	 * the whole entry. An entry shaped like "Kilograms (kg)" therefore gives "kg". With no options
	 * store it returns an empty string.
	 */
	public static String getG (Context c) {

		if (IxsaVio.Options == null) {
			return "";
		}

		String s;
		s = IxsaVio.Options.getString("G", "0");
		String G_str;
		try {
			// A non-numeric value and an index past the end of the array both throw here, and the
			// catch handles either one.
			G_str = c.getResources().getStringArray(R.array.G_opt)[Integer.parseInt(s)];
		} catch (Exception e) {
			// Dropping the stored key makes later reads fall back to the default "0", so a bad
			// value is cleared once instead of failing on every call.
			IxsaVio.Options.edit().remove("G").apply();
			G_str = c.getResources().getStringArray(R.array.G_opt)[0];
		}
		
		if (!G_str.contains("(")) {
			
			return G_str;
		}
		else {
			// Cuts off the entry's last character together with everything up to and including the
			// first "(", so the entry is expected to end with ")".
			G_str =	G_str.substring(G_str.indexOf("(")+1, G_str.length()-1);

			return G_str;
		}
	}

	/**
	 * Converts mass between kg, tonnes, lb and klb using 0.45359237 kg per lb. Any unmatched
	 * pair returns Value unchanged.
	 */
	public static double toG (double Value, String FromValue, String ToValue) {
		
		//-------convert from kg -------//
		if (FromValue.equals("кг") || FromValue.equals("kg")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг") || ToValue.equals("kg")) {
				return Value;
			}
			
			//to t//
			if (ToValue.equals("т") || ToValue.equals("t")) {
				return Value / 1000;
			}
			
			//to lb//
			if (ToValue.equals("lb")) {
				return Value / 0.45359237;
			}
			
			//to klb//
			if (ToValue.equals("klb")) {
				// A klb is 1000 lb, so kg to klb divides by 453.59237: 1000 kg gives 2.2046 klb.
				return Value / 453.59237;
			}
		}
	
		//-------convert from ton -------//
		if (FromValue.equals("т") || FromValue.equals("t")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг") || ToValue.equals("kg")) {
				return Value * 1000;
			}
			
			//to t//
			if (ToValue.equals("т") || ToValue.equals("t")) {
				return Value;
			}
			
			//to lb//
			if (ToValue.equals("lb")) {
				// Tonnes to pounds: 1 t / 0.00045359237 = 2204.62 lb.
				return Value / 0.00045359237;
			}
			
			//to klb//
			if (ToValue.equals("klb")) {
				// 1 t is 2.2046 klb, since one klb is 453.59237 kg.
				return Value / 0.45359237;
			}
		}
	
		//-------convert from lb -------//
		if (FromValue.equals("lb")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг") || ToValue.equals("kg")) {
				return Value * 0.45359237;
			}
			
			//to t//
			if (ToValue.equals("т") || ToValue.equals("t")) {
				return Value * 0.00045359237;
			}
			
			//to lb//
			if (ToValue.equals("lb")) {
				return Value;
			}
			
			//to klb//
			if (ToValue.equals("klb")) {
				return Value / 1000;
			}
		}
		
		//-------convert from klb -------//
		if (FromValue.equals("klb")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг") || ToValue.equals("kg")) {
				return Value * 453.59237;
			}
			
			//to t//
			if (ToValue.equals("т") || ToValue.equals("t")) {
				return Value * 0.45359237;
			}
			
			//to lb//
			if (ToValue.equals("lb")) {
				return Value * 1000;
			}
			
			//to klb//
			if (ToValue.equals("klb")) {
				return Value;
			}
		}
		
		return Value;//default
	}

	/**
	 * Same extraction as getG, but over the Gt_opt array and the "Gt" key. Here the options store
	 * must exist, and only an empty value is mapped to the first entry. A non-numeric value or an
	 * out-of-range index is not caught and propagates to the caller.
	 */
	public static String getGt (Context c) {
		
		String s;
		s = IxsaVio.Options.getString("Gt", "0");
		String G_str;
		// An empty value maps to the first entry; the parse on the next line has no catch around
		// it.
		if (!s.isEmpty()) {
			G_str = c.getResources().getStringArray(R.array.Gt_opt)[Integer.parseInt(s)];
		}
		else {
			G_str = c.getResources().getStringArray(R.array.Gt_opt)[0];
		}
		
		if (!G_str.contains("(")) {
			
			return G_str;
		}
		else {
			G_str = G_str.substring(G_str.indexOf("(")+1, G_str.length()-1);

			return G_str;
		}
	}

	/**
	 * Converts mass flow. Per-hour rates convert among kg/h, tons/h, lb/h and klb/h with the same
	 * factors as toG; per-distance rates convert only between kg/km and lb/km. A per-hour label
	 * paired with a per-km label matches no branch, so the value comes back unchanged. Example:
	 * 2000 kg/h to lb/h gives 2000 / 0.45359237 = 4409.25.
	 */
	public static double toGt (double Value, String FromValue, String ToValue) {
		
		//-------convert from kg/h -------//
		if (FromValue.equals("кг/ч") || FromValue.equals("kg/h")) {
			
			//------- convert to kg/h ---------//
			if (ToValue.equals("кг/ч") || ToValue.equals("kg/h")) {
				return Value;
			}
			
			//to t//
			if (ToValue.equals("т/ч") || ToValue.equals("tons/h")) {
				return Value / 1000;
			}
			
			//to lb//
			if (ToValue.equals("lb/h")) {
				return Value / 0.45359237;
			}
			
			//to klb//
			if (ToValue.equals("klb/h")) {
				return Value / 453.59237;
			}
		}
	
		//-------convert from ton -------//
		if (FromValue.equals("т/ч") || FromValue.equals("tons/h")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг/ч") || ToValue.equals("kg/h")) {
				return Value * 1000;
			}
			
			//to t//
			if (ToValue.equals("т/ч") || ToValue.equals("tons/h")) {
				return Value;
			}
			
			//to lb//
			if (ToValue.equals("lb/h")) {
				return Value / 0.00045359237;
			}
			
			//to klb//
			if (ToValue.equals("klb/h")) {
				return Value / 0.45359237;
			}
		}
	
		//-------convert from lb -------//
		if (FromValue.equals("lb/h")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг/ч") || ToValue.equals("kg/h")) {
				return Value * 0.45359237;
			}
			
			//to t//
			if (ToValue.equals("т/ч") || ToValue.equals("tons/h")) {
				return Value * 0.00045359237;
			}
			
			//to lb//
			if (ToValue.equals("lb/h")) {
				return Value;
			}
			
			//to klb//
			if (ToValue.equals("klb/h")) {
				return Value / 1000;
			}
		}
		
		//-------convert from klb -------//
		if (FromValue.equals("klb/h")) {
			
			//------- convert to kg ---------//
			if (ToValue.equals("кг/ч") || ToValue.equals("kg/h")) {
				return Value * 453.59237;
			}
			
			//to t//
			if (ToValue.equals("т/ч") || ToValue.equals("tons/h")) {
				return Value * 0.45359237;
			}
			
			//to lb//
			if (ToValue.equals("lb/h")) {
				return Value * 1000;
			}
			
			//to klb//
			if (ToValue.equals("klb/h")) {
				return Value;
			}
		}
		
		//-------convert from кг/км -------//
		if (FromValue.equals("кг/км") || FromValue.equals("kg/km")) {
			
			//------- convert to кг/км ---------//
			if (ToValue.equals("кг/км") || ToValue.equals("kg/km")) {
				return Value;
			}
			
			//to lb//
			if (ToValue.equals("lb/km")) {
				return Value / 0.45359237;
			}
		}
	
		//-------convert from lb/km -------//
		if (FromValue.equals("lb/km")) {
			
			//------- convert to kg/km ---------//
			if (ToValue.equals("кг/км") || ToValue.equals("kg/km")) {
				return Value * 0.45359237;
			}
			
			//to lb//
			if (ToValue.equals("lb/km")) {
				return Value;
			}
		}
		
		return Value;//default
	}

	/**
	 * Returns the literal "F" or "C" rather than a resource string, so the result is exactly a
	 * label toT recognises. Only a stored "1" selects Fahrenheit.
	 */
	public static String getT () {

		String s;
		s = (IxsaVio.Options != null) ? IxsaVio.Options.getString("T", "0") : "0";
		
		if (s.equals("1")) {return "F";}//fahrenheit
	
		else return "C";//default Celsius
	}

	/**
	 * Handles C, F and K by their one-letter labels. Examples: 20 C gives 20 * 9 / 5 + 32 = 68 F;
	 * 300 K gives 300 * 9 / 5 - 459.67 = 80.33 F; 50 F gives (50 - 32) * 5 / 9 = 10 C. Any other
	 * label returns Value unchanged.
	 */
	public static double toT (double Value, String FromValue, String ToValue) {
		
		//-------convert from C -------//
		if (FromValue.equals("C")) {
			
			//------- convert to C ---------//
			if (ToValue.equals("C")) {
				return Value;
			}
			
			//to fahrenheit//
			if (ToValue.equals("F")) {
				return (Value * 9 / 5)+32;
			}
			
			//to Kelvin//
			if (ToValue.equals("K")) {
				return Value+273.15;
			}
		}
	
		//-------convert from fahrenheit -------//
		if (FromValue.equals("F")) {
			
			//------- convert to C ---------//
			if (ToValue.equals("C")) {
				return (Value-32) * 5 / 9;
			}
			
			//to fahrenheit//
			if (ToValue.equals("F")) {
				return Value;
			}
			
			//to Kelvin//
			if (ToValue.equals("K")) {
				return (Value-32) * 5 / 9 + 273.15;
			}
		}
		
		//-------convert from Kelvin -------//
		if (FromValue.equals("K")) {
			
			//------- convert to C ---------//
			if (ToValue.equals("C")) {
				return Value-273.15;
			}
			
			//to fahrenheit//
			if (ToValue.equals("F")) {
				return (Value * 9 / 5)-459.67;
			}
			
			//to Kelvin//
			if (ToValue.equals("K")) {
				return Value;
			}
		}
		
		return Value;//default
	}

	/**
	 * Same extraction as getG, but over P_opt and the "P" key, with two differences. The options
	 * store must exist, and only a NumberFormatException is handled, so an index past the end of
	 * the array still throws.
	 */
	public static String getP (Context _c) {
		
		String s;
		s = IxsaVio.Options.getString("P", "0");
		String P_str;
		
		try {
			P_str = _c.getResources().getStringArray(R.array.P_opt)[Integer.parseInt(s)];
		} catch (NumberFormatException e) {
			//non-numeric setting: fall back to the first option
			P_str = _c.getResources().getStringArray(R.array.P_opt)[0];
		}
		
		if (!P_str.contains("(")) {
			
			return P_str;
		}
		else {
			P_str =	P_str.substring(P_str.indexOf("(")+1, P_str.length()-1);

			return P_str;
		}
	}

	/**
	 * Converts pressure using 760 mm of mercury = 1013.25 hPa = 101325 Pa, and 25.4 mm per inch of
	 * mercury. Example: 1013.25 hPa becomes 760 mm, and 760 / 25.4 = 29.92 inHg. Unmatched labels
	 * return Value unchanged.
	 */
	public static double toP (double Value, String FromValue, String ToValue) {
		//millimeter of mercury, hPa, Pa, inHg
		
		//-------convert from mm of mer. -------//
		if (FromValue.equals("мм.рт.ст.") || FromValue.equals("mm of mer.")) {
			
			//------- convert to mm of mer. ---------//
			if (ToValue.equals("мм.рт.ст.") || ToValue.equals("mm of mer.")) {
				return Value * 1;
			}
			
			//to hPa//
			else if (ToValue.equals("гПа") || ToValue.equals("hPa")) {
				return  Value * 1013.25 / 760;
			}
			
			//to Pa//
			if (ToValue.equals("Па") || ToValue.equals("Pa")) {
				return Value * 101325 / 760;
			}
			
			//to inHg//
			if (ToValue.equals("inHg")) {
				// Divides by 25.4 mm per inch, so 760 mm gives 29.92 inHg.
				return  Value / 25.4;
			}
		}
	
		//-------convert from hPa -------//
		if (FromValue.equals("гПа") || FromValue.equals("hPa")) {
			
			//------- convert to mm of mer. ---------//
			if (ToValue.equals("мм.рт.ст.") || ToValue.equals("mm of mer.")) {
				// Uses the ratio 760 / 1013.25, so 1000 hPa gives 750.06 mm.
				return Value * 760 / 1013.25;
			}
			
			//to hPa//
			if (ToValue.equals("гПа") || ToValue.equals("hPa")) {
				return Value * 1;
			}
			
			//to Pa//
			if (ToValue.equals("Па") || ToValue.equals("Pa")) {
				return Value * 100;
			}
			
			//to inHg//
			if (ToValue.equals("inHg")) {
				return (Value * 760 / 1013.25) / 25.4;
			}
		}
		
		//-------convert from Pa -------//
		if (FromValue.equals("Па") || FromValue.equals("Pa")) {
			
			//------- convert to mm of mer. ---------//
			if (ToValue.equals("мм.рт.ст.") || ToValue.equals("mm of mer.")) {
				return Value * 760 / 101325;
			}
			
			//to hPa//
			if (ToValue.equals("гПа") || ToValue.equals("hPa")) {
				return Value / 100;
			}
			
			//to Pa//
			if (ToValue.equals("Па") || ToValue.equals("Pa")) {
				return Value * 1;
			}
			
			//to inHg//
			if (ToValue.equals("inHg")) {
				return (Value * 760 / 101325) / 25.4;
			}
		}
		
		//-------convert from inHg -------//
		if (FromValue.equals("inHg")) {
			
			//------- convert to mm of mer. ---------//
			if (ToValue.equals("мм.рт.ст.") || ToValue.equals("mm of mer.")) {
				return Value * 25.4;
			}
			
			//to hPa//
			if (ToValue.equals("гПа") || ToValue.equals("hPa")) {
				return (Value * 25.4) * 1013.25 / 760;
			}
			
			//to Pa//
			if (ToValue.equals("Па") || ToValue.equals("Pa")) {
				return (Value * 25.4) * 101325 / 760;
			}
			
			//to inHg//
			if (ToValue.equals("inHg")) {
				return Value * 1;
			}
		}
		
		return Value * 1;//default
	}

	/**
	 * Rounds to a step of 1/remain, so remain is a power of ten such as 100 for two decimals, not
	 * a digit count. Adding 0.5 and flooring sends halves upward: Round(2.5, 1) is 3 and
	 * Round(-2.5, 1) is -2. Round(3.14159, 100) gives floor(314.159 + 0.5) / 100 = 3.14. A remain
	 * below 1 uses Math.round on the whole number.
	 */
	public static double Round(double number, int remain) {

		if (remain < 1) {
			return (Math.round(number));
		}

		return (Math.floor(number * remain + 0.5d) / remain);

	}

	/**
	 * Formats with exactly log10(remain) decimals. It rounds first, splits off the integer part
	 * and rebuilds the fraction text. Example with remain 100: 2.5 stays 2.5, the fraction 0.5
	 * prints as "0.5", loses its leading "0" to become ".5", and is padded to ".50", giving
	 * "2.50".
	 */
	public static String RoundToStr (double number, int remain) {
		
		if (remain < 1){

			return "" + Math.round(number);
		}

		// Zero and NaN skip the arithmetic. The digits of remain after its first digit supply the
		// zeros, so remain 100 yields "0.00" and remain 1000 yields "0.000".
		if (number == 0 || Double.isNaN(number))
			return "0." + String.valueOf(remain).substring(1);

		StringBuilder res = new StringBuilder();

		// Rounding before the split lets a carry reach the integer part: 2.999 with remain 100
		// becomes 3.0, so f is 3 and the empty fraction pads to ".00", printing "3.00".
		number = Round(number, remain);

		// The int cast truncates toward zero, so f keeps the sign for values at or below -1 but is
		// 0 for values between -1 and 0.
		int f = (int) number;

		double diff = number - (double) f;

		// Math.abs keeps a minus out of the fraction, and substring(1) drops the leading "0" of
		// text such as "0.25", leaving ".25". The loop below then pads until the text has
		// log10(remain) + 1 characters including the dot, so with remain 1000 ".5" grows to
		// ".500".
		res.append(String.valueOf(Math.abs(Round(diff, remain))).substring(1));

		//pad the fraction with zeros up to the precision
		while (res.length() < Math.log10((double) remain)+1){

			res.append(s_ZERO);
		}

		// The sign is added back only when f is 0. For -0.25 with remain 100, f is 0 and the
		// fraction is ".25", so the result is "-0.25". For -1.25, the minus comes through f,
		// giving "-1.25".
		return (number<0 && number>-1?s_MNS:"")+f+res;
	}
	
	/**
	 * Reads colon- or space-separated base-60 text. Each part's absolute value is divided by 60 to
	 * the power of its position, and the sum gets one sign. "-30:15:36" gives -(30 + 15/60 +
	 * 36/3600) = -30.26, and "12 30" gives 12.5. An empty string gives 0, and any part that cannot
	 * be parsed gives NaN.
	 */
	public static double parseDeg(String DegSt) {//deg (:) min (:) sec
		
		//sign! default +
		double s = DegSt.startsWith(s_MNS) ? -1 : 1;
		
		// The sign was read from the untrimmed text, so the minus must be the very first
		// character. Every space becomes a separator, so two adjacent spaces create an empty part;
		// parseDouble then fails and the result is NaN.
		String dst = DegSt.trim().replaceAll(s_SPS, s_2DOT);
		
		if (dst.length() < 1)  return 0;
		
		String[] parts = dst.trim().split(s_2DOT);
		
		double res = 0;
		
		try {
			
			for (int i = 0; i <parts.length; i++) {
				
				// Taking abs of each part means only the leading sign counts, so "-5:-30" still
				// evaluates to -5.5.
				res += Math.abs(Double.parseDouble(parts[i])) / Math.pow(60, i) * s;
			}
		}
		
		catch (Exception e) {
			return Double.NaN;
		}
		
		return res;
	}
	
	/**
	 * Hours, minutes and seconds follow the same base-60 rule, so "1:30" gives 1.5 hours.
	 */
	public static double parseTime(String TmSt) {
		
		return parseDeg(TmSt);
	}
	
	/**
	 * Returns {lat, lon} in decimal degrees, or null when parsing throws. Text holding any of the
	 * listed Cyrillic letters or a lowercase n, s, e or w is read by fixed character positions.
	 * Any other text is split on a single space into two parseDeg values. parseDeg returns NaN
	 * instead of throwing, so a bad part in the second form yields NaN coordinates rather than
	 * null.
	 */
	private static double[] parseLatLon (String Value) {
		
		try {
			
			double lat=0, lon=0;
			
			// The letter test is case-sensitive: uppercase N, S, E and W alone do not select this
			// branch.
			if (Value.contains("с") || Value.contains("ю") || Value.contains("в") || Value.contains("з")
			|| Value.contains("n") || Value.contains("s") || Value.contains("e") || Value.contains("w")) {
				
				// Latitude digits sit at positions 0-5 as ddmmss. For "553000n 0373000e", lat is
				// 55 + 30/60 + 0/3600 = 55.5.
				lat = Double.parseDouble(Value.substring(0,2)) + 
				 Double.parseDouble(Value.substring(2,4)) / 60 +
				  Double.parseDouble(Value.substring(4,6)) / 3600;
				
				// An "s" or the Cyrillic south letter anywhere in the text makes the latitude
				// negative.
				if (Value.contains("ю") || Value.contains("s")) {
					
					lat*=-1;
				}
				
				// Longitude digits sit at positions 8-14 as dddmmss, so the hemisphere letter and
				// a separator must fill positions 6 and 7. In the same example "037", "30" and
				// "00" give 37.5. Text too short for these positions throws, and the catch returns
				// null.
				lon = Double.parseDouble(Value.trim().substring(8,11)) + 
				 Double.parseDouble(Value.substring(11,13)) / 60 +
				  Double.parseDouble(Value.substring(13,15)) / 3600;
				
				if (Value.contains("з") || Value.contains("w")) {
					
					lon*=-1;
				}
			}
			
			else {
				
				// A missing second part throws ArrayIndexOutOfBoundsException, which the catch
				// turns into null.
				String[] parts = Value.split(s_SPS);
				lat = parseDeg(parts[0]);
				
				lon = parseDeg(parts[1]);
			}
			
			return new double[] {lat,lon};
		}
        
        catch (Exception e) {
        	return null;
        }
	}
	
	/**
	 * Returns null for empty text or for text that parseLatLon rejects. Otherwise it wraps the
	 * pair as an osmdroid GeoPoint with latitude first.
	 */
	public static GeoPoint parseGP (String geopoint) {
		
		if (geopoint.length()<1) {
			return null;
		}
		
		double[] latlon = parseLatLon(geopoint);
		
		if (latlon==null) return null;
		
		else return new GeoPoint(latlon[0], latlon[1]);
	}
	
	/**
	 * Formats decimal hours. A precision below 2 gives the rounded whole number, 2 gives h:mm, 3
	 * gives h:mm:ss, and above 3 adds precision - 3 decimals to the seconds. zero pads hours below
	 * 10 with a leading 0, while minutes and seconds are always padded. A negative time gets a
	 * leading "-", and the parts are built from its magnitude.
	 */
	public static String TimeToStr(double time, int precision, boolean zero) {

		if (precision < 2) {

			// Uses Math.round on the hours, so 1.5 gives "2" and -1.5 gives "-1".
			return String.valueOf(Math.round(time));
		}

		double s = Math.floor(Math.abs(time));// hour unit

		double m = (Math.abs(time) - s) * 60;

		// Minutes and seconds come from the fractional hours: 1.2575 gives m = 15.45 and s2 = 27.
		double s2 = (m - Math.floor(m)) * 60;// seconds

		if (precision == 2) {

			// Rounds the minutes, so 2.999 h gives 59.94, which rounds to 60 and is carried below
			// into "3:00". With zero set, 1.5 prints "01:30".
			m = Math.round(m);

			if (m == 60) {
				s += 1;
				m = 0;
			}

			// Math.round here is applied to already whole values and only keeps ".0" out of the
			// text.
			return (time < 0 ? "-" : "")
					+ (s < 10 && zero ? s_ZERO : "") + Math.round(s) + s_2DOT
					+ (m < 10 ? s_ZERO : "") + Math.round(m);
		}

		// The rounding step is 10 to the power precision - 3: 1 (whole seconds) for precision 3,
		// and 10 (tenths) for precision 4.
		s2 = Round(s2, (int) Math.pow(10, precision - 3));

		// Floors the minutes because their fraction now lives in s2. A rounded-up 60 s is carried
		// into the minute, and a resulting 60 min into the hour, so 0 h 59 min 59.7 s at precision
		// 3 prints "1:00:00".
		m = Math.floor(m);

		if (s2 == 60) {
			m += 1;
			s2 = 0;
		}

		if (m == 60) {
			s += 1;
			m = 0;
		}

		// With precision 3, 1.2575 h prints "1:15:27", or "01:15:27" when zero is set.
		if (precision == 3) {
			return (time < 0 ? "-" : "")
					+ (s < 10 && zero ? s_ZERO : "") + Math.round(s) + s_2DOT
					+ (m < 10 ? s_ZERO : "") + Math.round(m) + s_2DOT
					+ (s2 < 10 ? s_ZERO : "") + Math.round(s2);
		} else {
			// Appends the seconds as a double through Round. At precision 4, 7.3 s prints as
			// "07.3", and whole seconds print as "07.0".
			return (time < 0 ? "-" : "")
					+ (s < 10 && zero ? s_ZERO : "") + Math.round(s) + s_2DOT
					+ (m < 10 ? s_ZERO : "") + Math.round(m) + s_2DOT
					+ (s2 < 10 ? s_ZERO : "")
					+ Round(s2, (int) Math.pow(10, precision - 3));
		}
	}

	/**
	 * Two-argument form with no leading zero on the hours.
	 */
	public static String TimeToStr (double time, int precision) {

		return TimeToStr(time, precision, false);
	}

	/**
	 * Formats an angle. signes selects degree, minute and second marks; otherwise ":" separators
	 * are used. A precision below 2 gives six decimals; 2 gives whole degrees with minutes to four
	 * decimals; 3 adds whole seconds; above 3 adds precision - 3 decimals to the seconds through
	 * RoundToStr.
	 */
	public static String DegToStr (double time, int precision, boolean signes) {

		String grd = signes ? s_GRD : s_2DOT;
		String min = signes ? "'" : s_2DOT;
		String sec = signes ? "\"" : s_2DOT;

		if (precision < 2) {

			// Locale.ROOT keeps the decimal point a "." on every device locale. For example, 55.5
			// gives "55.500000°", or "55.500000" when signes is false.
			return String.format(Locale.ROOT, "%.6f%s", time, signes ? grd : "");
		}

		// s holds the whole degrees of the magnitude. The minus sign is added back only in the
		// precision 3 and higher forms.
		double s = Math.floor(Math.abs(time));// DEGREES

		double m = (Math.abs(time) - s) * 60;

		// The precision-2 form prints the magnitude with no minus, so 55.5 gives "55°30.0000'".
		// %07.4f pads the minutes to two integer digits, so 6.5 prints as "06.5000". GeoPointToStr
		// always passes magnitudes.
		if (precision == 2) {
			return (int)s + grd
					+ String.format(Locale.ROOT, "%07.4f", m)
					+ (signes?min:"");
		}

		double s2 = (m - Math.floor(m)) * 60;// seconds

		s2 = Round(s2, (int) Math.pow(10, precision - 3));

		m = Math.floor(m);

		// Rounded seconds reaching 60 carry into the minute, and 60 minutes carry into the degree.
		// 55.7525 at precision 3 gives m = 45 and s2 = 9, printed 55°45'09".
		if (s2 >= 60) {
			m += 1;
			s2 = 0;
		}

		if (m >= 60) {
			s += 1;
			m = 0;
		}

		// Without signes the seconds get no trailing separator, so the same value prints
		// "55:45:09".
		if (!signes){sec = "";}

		if (precision == 3) {
			return (time < 0 ? s_MNS : "")
					+ Math.round(s) + grd
					+ (m < 10 ? s_ZERO : "") + Math.round(m) + min
					+ (s2 < 10 ? s_ZERO : "") + Math.round(s2) + sec;
		} else {
			// RoundToStr fixes the number of decimals, so 9 seconds at precision 4 prints "09.0",
			// and a value that rounds to a whole number keeps its trailing zero.
			return (time < 0 ? s_MNS : "")
					+ Math.round(s) + grd
					+ (m < 10 ? s_ZERO : "") + Math.round(m) + min
					+ (s2 < 10 ? s_ZERO : "")
					+ RoundToStr(s2, (int) Math.pow(10, precision - 3)) + sec;
		}
	}

	/**
	 * Two-argument form that always uses the degree, minute and second marks.
	 */
	public static String DegToStr (double time, int precision) {

		return DegToStr(time, precision, true);
	}

	/**
	 * Puts the hemisphere letter before each magnitude, so the sign is carried only by N/S and
	 * E/W. (-33.5, 151.25) at precision 3 gives S33°30'00" E151°15'00".
	 */
	public static String GeoPointToStr(double lat, double lon, int precision) {
		
		return (lat<0 ? "S":"N")+DegToStr(Math.abs(lat), precision) + " " +
		(lon<0 ? "W":"E")+DegToStr(Math.abs(lon), precision);
	}

	/**
	 * GeoPoint form: reads latitude and longitude and delegates to the form above.
	 */
	public static String GeoPointToStr(GeoPoint gp, int precision) {
		
		return GeoPointToStr(gp.getLatitude(), gp.getLongitude(), precision);
	}

	/**
	 * Formats a mass with a unit taken from G_opt, reusing the "G" index. For index 0 or 2, a
	 * value above 9999 is divided by 1000 and shown with the next array entry. The decimals shrink
	 * as the number grows: 3 below 10, 2 below 100, 1 below 1000, none above that. Example: index
	 * 0 and 12500 becomes 12.5 with the next entry and rnd 100, printing "12.50" followed by that
	 * entry's bracketed text.
	 */
	public static String GtToStr (double Gt, Context c) {
		
		String s;
		s = IxsaVio.Options.getString("G", "0");
		
		if (s == null || s.isEmpty()) {return "";}
		
		int i = Integer.parseInt(s);
		
		if ((i == 0 || i == 2) && Gt > 9999) {
			//kg -> t, lb -> klb
			
			i++;
			Gt/=1000;
		}
		
		int rnd;
		if (Gt<10) rnd = 1000;
		else {
			if (Gt<100) rnd = 100;
			else {
				if (Gt<1000) rnd = 10;
				else rnd = 0;
			}
		}
		
		// Unlike getG, this extracts the bracketed part unconditionally, so every G_opt entry used
		// here needs a "(...)" ending.
		String G_str = c.getResources().getStringArray(R.array.G_opt)[i];
		G_str =	G_str.substring(G_str.indexOf("(")+1, G_str.length()-1);
		
		return RoundToStr(Gt, rnd) + G_str;
	}

	/**
	 * 0.6096 is 30.48 / 50. A level counts hundreds of feet at 30.48 m each, and the result is
	 * counted in 50 m steps before multiplying back. FL 100 gives round(60.96) = 61, so 3050 m.
	 */
	public static int FL(int flightLevel) {
		//flight level to metres, rounded to 50 m
		
		return Math.round(flightLevel * 0.6096f) * 50;
	}

	//days relative to J2000.0, t in hours
	private static double JulianDay(double year, double month, double day, double t) {
		
		// Builds a day count from year, month and day; the floor terms fold in month lengths and
		// leap years. 2000-01-01 at t = 12 gives 734000 - 3500 + 30 + 1 - 730531.5 + 0.5 = 0.
		// Because t enters linearly, a UT hour below 0 or above 24 simply moves into the
		// neighbouring day.
		return 367.0 * year - Math.floor(Math.floor((month + 9.0) / 12.0 + year) * 1.75)
				+ Math.floor(month * 275.0 / 9.0) + day - 730531.5 + t / 24.0;
	}

	/**
	 * Converts a local clock time to UT hours, with timezone in hours east: 14:30 at timezone 3
	 * gives 11.5. The result may fall below 0 or above 24, and JulianDay absorbs that.
	 */
	private static double getUt (double hour, double min, double sec, double timezone) {
		return hour - timezone + (min / 60.0) + (sec / 3600.0);
	}

	/**
	 * Returns the Sun's azimuth in degrees, 0 to 360 clockwise from north, for an east-positive
	 * longitude, a latitude and a local date and time. The chain is: days from J2000.0 (D),
	 * centuries (T1), mean anomaly (M1), ecliptic longitude (L), obliquity (e), declination (DIV),
	 * then the local hour angle (Gm).
	 */
	public static double azm(double lon, double lat, double year,
								double month, double day, double hour, double min,
								double sec, double timezone) {

		double D = JulianDay(year, month, day, getUt(hour, min, sec, timezone));
		
		// T1 counts Julian centuries of 36525 days; the polynomial terms below use it.
		double T1 = D / 36525.0;
		//mean anomaly of the Sun
		double M1 = (35999.0503 * T1 + 357.5291 - 0.0001559 * T1 * T1
					- 4.5e-07 * T1 * T1 * T1) % 360.0;
		//ecliptic longitude of the Sun
		double L = (36000.76983 * T1 + 280.46645 + 0.0003032 * T1 * T1) % 360.0
				+ ((1.9146 - 0.004817 * T1 - 1.4e-05 * T1 * T1) * Math.sin(Math.toRadians(M1))
				+ (0.019993 - 0.000101 * T1) * Math.sin(Math.toRadians(M1) * 2.0)
				+ Math.sin(Math.toRadians(M1) * 3.0) * 0.00029);
		double e = 23.43999 - 0.013 * T1;
		// Declination from asin(sin L * sin e). With L = 90 and e about 23.44, it gives about
		// 23.44 degrees.
		double DIV = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(L))
				* Math.sin(Math.toRadians(e))));

		//local hour angle: sidereal time + longitude - right ascension
		double Gm = (D * 360.98564736629 + 280.46061837 + 0.000387933 * T1 * T1
				- T1 * T1 * T1 / 3.871E07 + 360.0) % 360.0 + lon
				- (Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(e)) * Math.sin(Math.toRadians(L)),
				Math.cos(Math.toRadians(L)))) + 360.0) % 360.0;

		// atan2 of -sin(H) against cos(lat) * tan(dec) - sin(lat) * cos(H) gives the bearing from
		// north. At hour angle 0, with the Sun south of the zenith, the second argument is
		// negative and the result is 180. Adding 360 and taking % 360 moves negative angles into
		// 0..360.
		return (Math.toDegrees(Math.atan2(-Math.sin(Math.toRadians(Gm)),
				Math.cos(Math.toRadians(lat)) * Math.tan(Math.toRadians(DIV))
				- Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(Gm)))) + 360.0) % 360.0;
	}

	/**
	 * Reorders the point into longitude then latitude for the coordinate form below. The rise and
	 * set searches call this overload.
	 */
	public static double alt (GeoPoint gp, double year, double month, double day, double hour, double min, double sec, double timezone) {
		return alt(gp.getLongitude(), gp.getLatitude(), year, month, day, hour, min, sec, timezone);
	}

	/**
	 * Returns the Sun's altitude in degrees from asin(sin lat * sin dec + cos lat * cos dec * cos
	 * H), built on the same D, T, M, L, e, DIV and hour-angle steps as azm. At hour angle 0, lat
	 * 55 and dec 23.44 give 90 - 55 + 23.44 = 58.44. No refraction is applied here; callers add
	 * get_d_H_Sun or a set angle.
	 */
	public static double alt(double lon, double lat, double year,
								   double month, double day, double hour, double min,
								   double sec, double timezone) {

		double D = JulianDay(year, month, day, getUt(hour, min, sec, timezone));

		double T = D / 36525.0;
		//mean anomaly of the Sun
		double M = (35999.0503 * T + 357.5291 - 0.0001559 * T * T
				- 4.5e-07 * T * T * T) % 360.0;

		//ecliptic longitude of the Sun
		double L = (36000.76983 * T + 280.46645 + 0.0003032 * T * T) % 360.0
				+ ((1.9146 - 0.004817 * T - 1.4e-05 * T * T) * Math.sin(Math.toRadians(M))
				+ (0.019993 - 0.000101 * T) * Math.sin(Math.toRadians(M) * 2.0)
				+ Math.sin(Math.toRadians(M) * 3.0) * 0.00029);
		double e = 23.43999 - 0.013 * T;
		double DIV = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(L))
				* Math.sin(Math.toRadians(e))));

		//local hour angle: sidereal time + longitude - right ascension
		double Gm = (D * 360.98565673828125 + 280.46063232421875 + 0.0003879329888150096 * T * T
				- T * T * T / 3.871E07 + 360.0) % 360.0 + lon
				- (Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(e)) * Math.sin(Math.toRadians(L)),
				Math.cos(Math.toRadians(L)))) + 360.0) % 360.0;

		return Math.toDegrees(Math
				.asin(Math.sin(Math.toRadians(lat))
						* Math.sin(Math.toRadians(DIV))
						+ Math.cos(Math.toRadians(lat))
						* Math.cos(Math.toRadians(DIV))
						* Math.cos(Math.toRadians(Gm))));
	}

	/**
	 * Returns the degrees added to alt before the rise and set searches test its sign, so an event
	 * is found where the computed altitude equals minus this value. With the stored defaults
	 * "0:35:24" and "0:31:50", the value is 0.59 + 0.5306 = 1.1206. An empty setting uses the
	 * literal in its branch instead.
	 */
	public static double get_d_H_Sun()
	{
		//refraction plus the size of the Sun's disc
		String refract = IxsaVio.Options.getString("Ref_Atm", "0:35:24");
		double d_H_Sun = !refract.isEmpty() ? parseDeg(refract) : 0.59;

		String razmer_Sun = IxsaVio.Options.getString("Razm_Sun", "0:31:50");

		return d_H_Sun + (!razmer_Sun.isEmpty() ? parseDeg(razmer_Sun) : 0.26527777778);
	}
	
	/**
	 * Finds the first upward crossing of alt + d_H_Sun on the date in three passes: whole hours,
	 * then minutes within the hour before the crossing, then seconds within the minute before
	 * that. It returns the time at precision lpTime + 2, then ", ", then the azimuth at that
	 * moment rounded to a whole degree, then "°".
	 */
	public static String Voshod (GeoPoint curPosition, int day, int month, int year, double timezone) {
		
		double d_H_Sun = get_d_H_Sun();

		double Voshod = 0.0;
		// Altitude_End holds the previous sample. The first comparison is against 00:00 itself, so
		// it never counts as a crossing.
		double Altitude_End = alt(curPosition, year, month, day, 0, 0, 0, timezone) + d_H_Sun;
		double Altitude_Current;

		// If the Sun is already above the threshold at 00:00, the hour scan starts at -13 h, the
		// previous day's 11:00. A rising crossing between then and midnight is then found too, and
		// a negative hour is wrapped by + 24 later.
		if (Altitude_End > 0) Voshod = -13;

		while (Voshod < 24)
		{
			Altitude_Current = alt(curPosition, year, month, day, Voshod, 0, 0, timezone) + d_H_Sun;

			// Math.signum compares only signs, so the step where the sign rises, for example from
			// -1 to 1, is the crossing, and the event lies in the hour before it.
			if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) { Altitude_End = Altitude_Current; break; }

			Altitude_End = Altitude_Current;
			Voshod += 1;
		}

		// If Voshod reached 24, no rising was found; the code after this block reports that case.
		if (Voshod < 24)
		{
			// Stepping back one hour puts the minute scan in the hour that contains the crossing.
			// The minute and second scans repeat the same rule at finer steps, each stepping back
			// one unit before the next pass.
			Voshod -= 1;//1h

			Altitude_End = alt(curPosition, year, month, day, Voshod, 0, 0, timezone) + d_H_Sun;
			
			double min = 0;
			while (min < 60)
			{
				Altitude_Current = alt(curPosition, year, month, day, Voshod, min, 0, timezone) + d_H_Sun;

				if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				min += 1;
			}
			
			min -= 1;

			Altitude_End = alt(curPosition, year, month, day, Voshod, min, 0, timezone) + d_H_Sun;
			
			double sec = 0;

			while (sec < 60)
			{
				Altitude_Current = alt(curPosition, year, month, day, Voshod, min, sec, timezone) + d_H_Sun;

				if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				sec += 1;
			}

			//round m and h

			if (sec > 59) { min += 1; sec = 0; }
			// A second scan that ran to 60 moves on to the next minute, a minute overflow moves on
			// to the next hour, and hours are wrapped into 0..24, so a crossing found at -1 h
			// becomes 23 h.
			if (min > 59) { Voshod += 1; min = 0; }
			if (Voshod > 23) Voshod -= 24;
			if (Voshod < 0) Voshod += 24;

			// lpTime is parsed as an integer and 2 is added, so the default "1" gives TimeToStr
			// precision 3, that is h:mm:ss.
			return TimeToStr(Voshod + min / 60 + sec / 3600,
					Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)
						+ s_ZPT + Math.round(azm(curPosition.getLongitude(), curPosition.getLatitude(), year, month, day, Voshod, min, sec, timezone)) + s_GRD;
		}

		// No crossing: the last altitude decides between the two fixed Russian texts, polar day
		// when it is above the threshold and polar night otherwise, followed by ", нет".
		String s = 
				Altitude_End>0 ? "полярный день" : "полярная ночь";

		return s+", нет";
	}

	/**
	 * Uses the same three-pass rising search as Voshod but returns decimal hours, so 6 h 42 min 15
	 * s gives 6.7042. When no rising is found, it returns -1 if the last altitude was above the
	 * threshold and -2 otherwise, so negative results are status codes, not times.
	 */
	public static double Vos_Hour(GeoPoint CurPosition, int day, int month, int year, double TimeZone)
	{
		double d_H_Sun = get_d_H_Sun();

		double Voshod = 0;
		double Altitude_End = alt(CurPosition, year, month, day, 0, 0, 0, TimeZone) + d_H_Sun;
		double Altitude_Current;

		if (Altitude_End > 0) Voshod = -13;

		while (Voshod < 24)
		{
			Altitude_Current = alt(CurPosition, year, month, day, Voshod, 0, 0, TimeZone) + d_H_Sun;

			if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) { Altitude_End = Altitude_Current; break; }

			Altitude_End = Altitude_Current;
			Voshod += 1;
		}

		if (Voshod < 24)
		{
			Voshod -= 1;

			Altitude_End =
					alt(CurPosition, year, month, day, Voshod, 0, 0, TimeZone) + d_H_Sun;
			
			double min = 0;
			while (min < 60)
			{
				Altitude_Current =
						alt(CurPosition, year, month, day, Voshod, min, 0, TimeZone) + d_H_Sun;

				if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				min += 1;
			}
			
			min -= 1;

			Altitude_End = alt(CurPosition, year, month, day, Voshod, min, 0, TimeZone) + d_H_Sun;
			
			double sec = 0;

			while (sec < 60)
			{
				Altitude_Current =
						alt(CurPosition, year, month, day, Voshod, min, sec, TimeZone) + d_H_Sun;

				if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				sec += 1;
			}

			//round m and h

			if (sec > 59) { min += 1; sec = 0; }
			if (min > 59) { Voshod += 1; min = 0; }
			if (Voshod > 23) Voshod -= 24;
			if (Voshod < 0) Voshod += 24;

			return Voshod + min / 60 + sec / 3600;
		}

		//нет восхода//

		return (Altitude_End > 0) ? -1 : -2;
	}

	/**
	 * Mirror of Voshod for setting: each pass stops where the sign of alt + d_H_Sun falls. The
	 * hour scan runs from 0 to 36 with no earlier start, so a setting after the next midnight is
	 * still found and later reduced by 24; 25:10 becomes 1:10.
	 */
	public static String Zahod (GeoPoint CurPosition, double day, double month, double year, double TimeZone)	{
		
		double d_H_Sun = get_d_H_Sun();

		double Zahod = 0;
		double Altitude_End = alt(CurPosition, year, month, day, 0, 0, 0, TimeZone) + d_H_Sun;
		double Altitude_Current;

		// A crossing found at hour h means the setting lies between h - 1 and h, which is where
		// the minute scan starts.
		while (Zahod < 37)
		{
			Altitude_Current = alt(CurPosition, year, month, day, Zahod, 0, 0, TimeZone) + d_H_Sun;

			if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) { Altitude_End = Altitude_Current; break; }

			Altitude_End = Altitude_Current;
			Zahod += 1;
		}

		// If the hour scan reached 37, no falling crossing was found.
		if (Zahod < 37)
		{
			Zahod -= 1;

			Altitude_End = 
					alt(CurPosition, year, month, day, Zahod, 0, 0, TimeZone) + d_H_Sun;

			double min = 0;
			while (min < 60)
			{
				Altitude_Current = alt(CurPosition, year, month, day, Zahod, min, 0, TimeZone) + d_H_Sun;

				if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				min += 1;
			}
			
			min -= 1;

			Altitude_End = alt(CurPosition, year, month, day, Zahod, min, 0, TimeZone) + d_H_Sun;
			
			double sec = 0;

			while (sec < 60)
			{
				Altitude_Current = alt(CurPosition, year, month, day, Zahod, min, sec, TimeZone) + d_H_Sun;

				if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				sec += 1;
			}

			//round m and h

			if (sec > 59) { min += 1; sec = 0; }
			if (min > 59) { Zahod += 1; min = 0; }
			if (Zahod > 23) Zahod -= 24;
			if (Zahod < 0) Zahod += 24;

			return TimeToStr(Zahod + min / 60 + sec / 3600,
					Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)
							+ s_ZPT + Math.round(azm(CurPosition.getLongitude(), CurPosition.getLatitude(), year, month, day, Zahod, min, sec, TimeZone)) + s_GRD;
		}

		
		String s = 
				Altitude_End>0?"полярный день":"полярная ночь";

		return s + ", нет";
	}

	/**
	 * Same search as Zahod, but returns decimal hours, or -1 when the last altitude was above the
	 * threshold and -2 when it was below.
	 */
	public static double Zah_Hour (GeoPoint CurPosition, double day, double month, double year, double TimeZone)	{
		
		double d_H_Sun = get_d_H_Sun();

		double Zahod = 0;
		double Altitude_End = alt(CurPosition, year, month, day, 0, 0, 0, TimeZone) + d_H_Sun;
		double Altitude_Current;

		while (Zahod < 37)
		{
			Altitude_Current = alt(CurPosition, year, month, day, Zahod, 0, 0, TimeZone) + d_H_Sun;

			if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) { Altitude_End = Altitude_Current; break; }

			Altitude_End = Altitude_Current;
			Zahod += 1;
		}

		if (Zahod < 37)
		{
			Zahod -= 1;

			Altitude_End = 
					alt(CurPosition, year, month, day, Zahod, 0, 0, TimeZone) + d_H_Sun;

			double min = 0;
			while (min < 60)
			{
				Altitude_Current = alt(CurPosition, year, month, day, Zahod, min, 0, TimeZone) + d_H_Sun;

				if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				min += 1;
			}
			
			min -= 1;

			Altitude_End = alt(CurPosition, year, month, day, Zahod, min, 0, TimeZone) + d_H_Sun;
			
			double sec = 0;

			while (sec < 60)
			{
				Altitude_Current = alt(CurPosition, year, month, day, Zahod, min, sec, TimeZone) + d_H_Sun;

				if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				sec += 1;
			}

			//round m and h

			if (sec > 59) { min += 1; sec = 0; }
			if (min > 59) { Zahod += 1; min = 0; }
			if (Zahod > 23) Zahod -= 24;
			if (Zahod < 0) Zahod += 24;

			return Zahod + min / 60 + sec / 3600;
		}

		//нет захода//

		return (Altitude_End > 0) ? -1 : -2;
	}

	/**
	 * Rising search like Voshod, but the threshold is the "Ugol_S" angle instead of refraction
	 * plus disc. With the default "6" it finds when the Sun's altitude climbs through -6 degrees.
	 * The no-crossing text is chosen from Altitude_Start, the last hourly sample.
	 */
	public static String Rassvet (GeoPoint curPosition, double day, double month, double year, double timezone) {
		
		// A non-numeric Ugol_S parses to NaN. Math.signum then returns NaN and every comparison is
		// false, so no crossing is found and the polar-night text is returned.
		double d_H_Sun = parseDeg(IxsaVio.Options.getString("Ugol_S", "6"));

		double Voshod = 0.0;
		double Altitude_Start = alt(curPosition, year, month, day, 0, 0, 0, timezone) + d_H_Sun;
		double Altitude_Current;

		if (Altitude_Start > 0) Voshod = -13;

		while (Voshod < 24)
		{
			Altitude_Current = alt(curPosition, year, month, day, Voshod, 0, 0, timezone) + d_H_Sun;

			if (Math.signum(Altitude_Current) > Math.signum(Altitude_Start)) { Altitude_Start = Altitude_Current; break; }

			Altitude_Start = Altitude_Current;
			Voshod += 1;
		}

		if (Voshod < 24)
		{
			Voshod -= 1; //1h

			double Altitude_End = alt(curPosition, year, month, day, Voshod, 0, 0, timezone) + d_H_Sun;
			
			double min = 0;

			while (min < 60)
			{
				Altitude_Current = alt(curPosition, year, month, day, Voshod, min, 0, timezone) + d_H_Sun;

				if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				min += 1;
			}
			
			min -= 1;

			Altitude_End = alt(curPosition, year, month, day, Voshod, min, 0, timezone) + d_H_Sun;
			
			double sec = 0;

			while (sec < 60)
			{
				Altitude_Current = alt(curPosition, year, month, day, Voshod, min, sec, timezone) + d_H_Sun;

				if (Math.signum(Altitude_Current) > Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				sec += 1;
			}

			//round m and h

			if (sec > 59) { min += 1; sec = 0; }
			if (min > 59) { Voshod += 1; min = 0; }
			if (Voshod > 23) Voshod -= 24;
			if (Voshod < 0) Voshod += 24;

			return TimeToStr(Voshod + min / 60 + sec / 3600,
					Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)
							+ s_ZPT + Math.round(azm(curPosition.getLongitude(), curPosition.getLatitude(), year, month, day, Voshod, min, sec, timezone)) + s_GRD;
		}

		String s = 
		Altitude_Start>0?"полярный день":"полярная ночь";

		return s+", нет";
	}

	/**
	 * Falling counterpart of Rassvet. It uses the same "Ugol_S" threshold and scans hours 0 to 36
	 * as Zahod does, finding when the altitude drops through minus that angle.
	 */
	public static String Temnota (GeoPoint curPosition, double day, double month, double year, double timezone) {
		
		double d_H_Sun = parseDeg(IxsaVio.Options.getString("Ugol_S", "6"));

		double Voshod = 0.0;
		double Altitude_Start = alt(curPosition, year, month, day, 0, 0, 0, timezone) + d_H_Sun;
		double Altitude_Current;

		while (Voshod < 37)
		{
			Altitude_Current = alt(curPosition, year, month, day, Voshod, 0, 0, timezone) + d_H_Sun;

			if (Math.signum(Altitude_Current) < Math.signum(Altitude_Start)) { Altitude_Start = Altitude_Current; break; }

			Altitude_Start = Altitude_Current;
			Voshod += 1;
		}

		if (Voshod < 37)
		{
			Voshod -= 1;

			double Altitude_End = 
					alt(curPosition, year, month, day, Voshod, 0, 0, timezone) + d_H_Sun;

			double min = 0;
			while (min < 60)
			{
				Altitude_Current = alt(curPosition, year, month, day, Voshod, min, 0, timezone) + d_H_Sun;

				if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				min += 1;
			}
			
			min -= 1;

			Altitude_End = alt(curPosition, year, month, day, Voshod, min, 0, timezone) + d_H_Sun;
			
			double sec = 0;

			while (sec < 60)
			{
				Altitude_Current = alt(curPosition, year, month, day, Voshod, min, sec, timezone) + d_H_Sun;

				if (Math.signum(Altitude_Current) < Math.signum(Altitude_End)) break;
				Altitude_End = Altitude_Current;
				sec += 1;
			}

			//round m and h

			if (sec > 59) { min += 1; sec = 0; }
			if (min > 59) { Voshod += 1; min = 0; }
			if (Voshod > 23) Voshod -= 24;
			if (Voshod < 0) Voshod += 24;

			return TimeToStr(Voshod + min / 60 + sec / 3600,
					Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)
							+ s_ZPT + Math.round(azm(curPosition.getLongitude(), curPosition.getLatitude(), year, month, day, Voshod, min, sec, timezone)) + s_GRD;
		}

		String s = 
				Altitude_Start>0?"полярный день":"полярная ночь";

		return s+", нет";
	}

	/**
	 * Finds the times the Sun's azimuth passes kurs - 15 and kurs + 15, using the same hour,
	 * minute and second refinement as the rise searches but on azm. The result is start time, end
	 * time and the rounded mean of the Sun's altitudes at those two moments, joined with "," and
	 * no spaces. For kurs 90, it gives the times the azimuth crosses 75 and 105.
	 */
	public static String Stvor (GeoPoint curPosition, double day, double month, double year, double timezone, double kurs) {
		
		// Reads longitude and latitude once and passes them to the coordinate forms of azm and
		// alt.
		double lon = curPosition.getLongitude();
		double lat = curPosition.getLatitude();

		// Wraps min_Kurs into 0..360, so a course of 5 gives 350. max_Kurs is later min_Kurs + 30,
		// wrapped again.
		double min_Kurs = to360(kurs - 15);

		double Voshod = 0.0;
		double Azimuth_Start = azm(lon, lat, year, month, day, 0, 0, 0, timezone);
		double Azimuth_Current;

		while (Voshod < 37)
		{
			Azimuth_Current = azm(lon, lat, year, month, day, Voshod, 0, 0, timezone);

			// A crossing counts when the azimuth goes from below to above the target, or when it
			// wraps past north. With target 5, a step from 350 to 10 matches the second test; with
			// target 358, a step from 355 to 5 matches the third. Every pass repeats the same
			// three tests.
			if (
			   (Azimuth_Current > min_Kurs && Azimuth_Start < min_Kurs)
			|| (Azimuth_Current < 90 && min_Kurs < 90 && Azimuth_Start > 270 && Azimuth_Current > min_Kurs)
			|| (Azimuth_Current < 90 && min_Kurs > 270 && Azimuth_Start > 270 && Azimuth_Start < min_Kurs)
			) break;

			Azimuth_Start = Azimuth_Current;
			Voshod += 1;
		}

		// If no hour matched, the loop ends at 37 and the refinement below runs from hour 36,
		// because this method has no separate not-found result.
		Voshod -= 1;

		Azimuth_Start = 
				azm(lon, lat, year, month, day, Voshod, 0, 0, timezone);

		double min = 0;
		while (min < 60)
		{
			Azimuth_Current = azm(lon, lat, year, month, day, Voshod, min, 0, timezone);

			if (
			   (Azimuth_Current > min_Kurs && Azimuth_Start < min_Kurs)
			|| (Azimuth_Current < 90 && min_Kurs < 90 && Azimuth_Start > 270 && Azimuth_Current > min_Kurs)
			|| (Azimuth_Current < 90 && min_Kurs > 270 && Azimuth_Start > 270 && Azimuth_Start < min_Kurs)
			) break;

			Azimuth_Start = Azimuth_Current;
			min += 1;
		}
		
		min -= 1;

		Azimuth_Start = azm(lon, lat, year, month, day, Voshod, min, 0, timezone);
		
		double sec = 0;

		while (sec < 60)
		{
			Azimuth_Current = azm(lon, lat, year, month, day, Voshod, min, sec, timezone);

			if (
			   (Azimuth_Current > min_Kurs && Azimuth_Start < min_Kurs)
			|| (Azimuth_Current < 90 && min_Kurs < 90 && Azimuth_Start > 270 && Azimuth_Current > min_Kurs)
			|| (Azimuth_Current < 90 && min_Kurs > 270 && Azimuth_Start > 270 && Azimuth_Start < min_Kurs)
			) break;

			Azimuth_Start = Azimuth_Current;
			sec += 1;
		}

		//round m and h

		if (sec > 59) { min += 1; sec = 0; }
		// Applies the same carry and 0..24 wrap as the rise searches; Voshod here is the hour of
		// the start crossing.
		if (min > 59) { Voshod += 1; min = 0; }
		if (Voshod > 23) Voshod -= 24;
		if (Voshod < 0) Voshod += 24;
		
		//altitude at the start
		double Altitude_Start = alt(lon, lat, year, month, day, Voshod, min, sec, timezone);

		//start
		String s = (TimeToStr(Voshod + min / 60 + sec / 3600,
				Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2));
		
		//end

		double max_Kurs = to360(min_Kurs + 30);

		// The end search restarts from 00:00 rather than from the start time, so it finds the
		// first crossing of max_Kurs on the date.
		Azimuth_Start = azm(lon, lat, year, month, day, 0, 0, 0, timezone);

		Voshod = 0;
		while (Voshod < 37)
		{
			Azimuth_Current = azm(lon, lat, year, month, day, Voshod, 0, 0, timezone);

			if (
			   (Azimuth_Current > max_Kurs && Azimuth_Start < max_Kurs)
			|| (Azimuth_Current < 90 && max_Kurs < 90 && Azimuth_Start > 270 && Azimuth_Current > max_Kurs)
			|| (Azimuth_Current < 90 && max_Kurs > 270 && Azimuth_Start > 270 && Azimuth_Start < max_Kurs)
			) break;

			Azimuth_Start = Azimuth_Current;
			Voshod += 1;
		}

		Voshod -= 1;

		Azimuth_Start = 
				azm(lon, lat, year, month, day, Voshod, 0, 0, timezone);

		min = 0;
		while (min < 60)
		{
			Azimuth_Current = azm(lon, lat, year, month, day, Voshod, min, 0, timezone);

			if (
			   (Azimuth_Current > max_Kurs && Azimuth_Start < max_Kurs)
			|| (Azimuth_Current < 90 && max_Kurs < 90 && Azimuth_Start > 270 && Azimuth_Current > max_Kurs)
			|| (Azimuth_Current < 90 && max_Kurs > 270 && Azimuth_Start > 270 && Azimuth_Start < max_Kurs)
			) break;
			
			Azimuth_Start = Azimuth_Current;
			min += 1;
		}
		
		min -= 1;

		Azimuth_Start = azm(lon, lat, year, month, day, Voshod, min, 0, timezone);
		
		sec = 0;

		while (sec < 60)
		{
			Azimuth_Current = azm(lon, lat, year, month, day, Voshod, min, sec, timezone);

			if (
			   (Azimuth_Current > max_Kurs && Azimuth_Start < max_Kurs)
			|| (Azimuth_Current < 90 && max_Kurs < 90 && Azimuth_Start > 270 && Azimuth_Current > max_Kurs)
			|| (Azimuth_Current < 90 && max_Kurs > 270 && Azimuth_Start > 270 && Azimuth_Start < max_Kurs)
			) break;

			Azimuth_Start = Azimuth_Current;
			sec += 1;
		}

		//round m and h

		if (sec > 59) { min += 1; sec = 0; }
		if (min > 59) { Voshod += 1; min = 0; }
		if (Voshod > 23) Voshod -= 24;
		if (Voshod < 0) Voshod += 24;

		//start time, end time, mean altitude
		s += s_zpt +
				(TimeToStr(Voshod + min / 60 + sec / 3600,
						Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)) + s_zpt + 
		Math.round((Altitude_Start + alt(lon, lat, year, month, day, Voshod, min, sec, timezone)) / 2);

		// The third field is an integer. The altitudes behind it are plain alt values, without the
		// refraction and disc term.
		return s;
	}

	/**
	 * Evaluates an arithmetic expression with parentheses and ^ * / + -. It returns null for
	 * unbalanced parentheses or anything SolveVir cannot reduce. Innermost bracket groups are
	 * evaluated and replaced by their value as plain text until no "(" remains, and the rest goes
	 * to SolveVir. "2 * (3 + 4)" becomes "2*(3+4)", then "2*7", then 14.
	 */
	public static Double Solve (String input) {
		
		// Only the counts are compared, so ")(" passes this check; it is then rejected in the
		// bracket loop, because the pattern never matches and found stays false.
		int open = 0, close = 0;
		for (char c : input.toCharArray()) {
			
			if (c == '(') open++;
			if (c == ')') close++;
		}
		
		if (open != close) {return null;}

		// Removes all spaces so the regular expressions below never see them.
		while (input.contains(s_SPS)){input = input.replace(s_SPS,"");}
		
		// The group matches "(" followed only by digits, ":", "^" and the characters from "*" to
		// "/", then ")". It therefore only matches brackets with no bracket inside, and each pass
		// removes the innermost level.
		Pattern SkB = Pattern.compile("\\(([\\d:.^+*-/]*)\\)");
		
		//solve the innermost brackets first
		while (input.contains(s_SKB1)) {
			
			boolean found = false;
			for(Matcher m = SkB.matcher(input); m.find();) {
				
				// A bracket whose content SolveVir cannot evaluate makes the whole expression
				// null.
				Double s = SolveVir(m.group(1));
				
				if (s == null) return null;
				
				// String.replace swaps every identical copy of the group at once, so "(1+1)*(1+1)"
				// collapses both in one pass. A negative result stays as text such as "-3", which
				// the operator patterns accept: "3-(1-4)" becomes "3--3" and evaluates to 6.
				input = input.replace(m.group(0), toPlainText(s));
				found = true;
			}
			// No match while "(" remains means a bracket holds other characters, such as letters,
			// or the brackets are misordered; the expression is rejected.
			if (!found) return null;
		}
		
		Double ss = SolveVir(input);
		
		return ss;
	}

	/**
	 * Reduces a bracket-free expression in precedence passes: every "^" first, then "*" and "/",
	 * each time replacing the leftmost match by its result, and finally the +/- terms are summed.
	 * Operands go through parseDeg, so they may be written as deg:min:sec, and "1:30*2" gives 3.
	 * An operator with no matching operands returns null, and any exception also yields null.
	 */
	private static Double SolveVir (String input) {
		
		try{
			
			// The operand pattern is an optional minus, digits and an optional dot or
			// colon-separated tail, covering "12", "-1.5" and "1:30:15".
			Pattern r = Pattern.compile("(-?\\d+\\.?:?\\d*:?\\d{0,2})(\\^)(-?\\d+\\.?:?\\d*:?\\d{0,2})");
			Double s = null;
			
			while (input.contains("^")) {
				
				boolean found = false;
				// Only the leftmost match is replaced before searching again, so powers run left
				// to right: 2^3^2 is (2^3)^2 = 64.
				for(Matcher m = r.matcher(input); !found && m.find();) {
					
					s = Math.pow(parseDeg(m.group(1)),parseDeg(m.group(3)));
					
					// toPlainText keeps exponent notation out of the replacement, so the next
					// regex pass still sees plain digits.
					input = input.substring(0, m.start()) + toPlainText(s) + input.substring(m.end());
					found = true;
				}
				if (!found) return null;
			}
			
			r = Pattern.compile("(-?\\d+\\.?:?\\d*:?\\d{0,2})([/*])(-?\\d+\\.?:?\\d*:?\\d{0,2})");
			
			while (input.contains("*") || input.contains("/")) {
				
				boolean found = false;
				// Multiplication and division share one pass, so they also run left to right:
				// 8/2*4 is 16.
				for(Matcher m = r.matcher(input); !found && m.find();) {
					
					if (m.group(2).contains("*")) {
						
						s = (parseDeg(m.group(1)) * parseDeg(m.group(3)));
					}
					
					if (m.group(2).contains("/")) {
						
						s = (parseDeg(m.group(1)) / parseDeg(m.group(3)));
					}
				
					if (s == null) return null;
					
					input = input.substring(0, m.start()) + toPlainText(s) + input.substring(m.end());
					found = true;
				}
				if (!found) return null;
			}
			
			r = Pattern.compile("-?\\d+\\.?:?\\d*:?\\d{0,2}");
			Matcher ml = r.matcher(input);
			
			if (ml.find()) {
				
				// The first number becomes the running total, and the loop below adds or subtracts
				// every sign-prefixed number after it. For "5+2", the total starts at 5 and the
				// "+2" match adds 2.
				s=parseDeg(ml.group());
			}
			
			//a leading minus is handled by the +/- pass below
			if (input.startsWith(s_MNS)) s=0.0;
			
			// For "-5+2", the total is reset to 0, and the "-5" and "+2" matches then give -3. A
			// term like "--3" is read as "-" followed by "-3", so subtracting it adds 3.
			r = Pattern.compile("([+-])(-?\\d+\\.?:?\\d*:?\\d{0,2})");
			Matcher m = r.matcher(input);
			
			while (m.find()) {
				
				if (m.group(1).contains(s_PLS)) {
					
					s+=parseDeg(m.group(2));
				}
				
				if (m.group(1).contains(s_MNS)) {
					
					s-=parseDeg(m.group(2));
				}
			}
			
			return s;
		}
		
		catch (Exception e){
			return null;
		}
	}

	//text that parseDouble accepts
	public static boolean isNumber (String s) {
		// Accepts any text Double.parseDouble takes, including surrounding whitespace, "1e3" and
		// "NaN". A null argument throws NullPointerException, which this catch does not handle.
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	//number as text without exponent notation
	private static String toPlainText (Double v) {
		// NaN and infinities keep Double's own text. Other values go through BigDecimal.valueOf,
		// which starts from Double's shortest text, so 1.0E-5 becomes "0.000010" and 1.0E10
		// becomes "10000000000".
		return v.isNaN() || v.isInfinite() ? v.toString() : BigDecimal.valueOf(v).toPlainString();
	}

	//crossing of the segment from0-to0 with a vertical or horizontal segment from1-to1
	private static Point crossPoint (Point from0, Point to0, Point from1, Point to1) {

		// The second segment is treated as vertical when its x values match, and as horizontal
		// otherwise, which fits the rectangle edges getCrossRect passes. For a vertical edge, y is
		// interpolated along the first segment at the edge's x: (0,0) to (10,10) against x = 5
		// gives y = 5. The point is kept only if it lies within both segments' x and y ranges, and
		// it is truncated to int.
		if (from1.x == to1.x) {

			// A vertical first segment is parallel to a vertical edge, so there is no single
			// crossing.
			if (from0.x == to0.x) return null;

			double x = from1.x;
			double y;

			if (from0.y == to0.y) y = from0.y;
			else y = from0.y + (double) ((to0.y - from0.y) * (from1.x - from0.x)) / (double) (to0.x - from0.x);

			if (x > Math.max(from1.x, to1.x) ||
					x < Math.min(from1.x, to1.x) ||

					x > Math.max(from0.x, to0.x) ||
					x < Math.min(from0.x, to0.x) ||

					y > Math.max(from1.y, to1.y) ||
					y < Math.min(from1.y, to1.y) ||

					y > Math.max(from0.y, to0.y) ||
					y < Math.min(from0.y, to0.y)

					) return null;
			else

				return new Point((int) x, (int) y);
		}

		else {

			// Likewise, a horizontal first segment never gives a single crossing with a horizontal
			// edge.
			if (from0.y == to0.y) return null;

			double y = from1.y;
			double x;

			if (from0.x == to0.x) x = from0.x;
			else x = from0.x + (double) ((to0.x - from0.x) * (from1.y - from0.y)) / (double) (to0.y - from0.y);

			if (x > Math.max(from1.x, to1.x) ||
					x < Math.min(from1.x, to1.x) ||

					x > Math.max(from0.x, to0.x) ||
					x < Math.min(from0.x, to0.x) ||

					y > Math.max(from1.y, to1.y) ||
					y < Math.min(from1.y, to1.y) ||

					y > Math.max(from0.y, to0.y) ||
					y < Math.min(from0.y, to0.y)

					) return null;
			else

				return new Point((int) x, (int) y);
		}
	}

	/**
	 * Clips segment p0-p1 to inBounds and returns the visible part as a two-element array. It
	 * returns {null, null} when either point is null or nothing is visible. Rect.contains treats
	 * left and top as inside and right and bottom as outside, so a point on the right or bottom
	 * edge counts as off screen.
	 */
	public static Point[] getCrossRect (Point p0, Point p1, Rect inBounds){//to bounds

		if (p0==null||p1==null) return new Point[]{null, null};

		// Both ends inside: the same two Point objects are returned unchanged.
		if (inBounds.contains(p0.x, p0.y) && inBounds.contains(p1.x, p1.y)){//both points on screen
  	
				 return new Point[]{p0, p1};
		}

		else
				
		if (!inBounds.contains(p0.x, p0.y) && !inBounds.contains(p1.x, p1.y)){//both points off screen
			
		// Quick rejection: when both ends lie past the same side, the segment cannot cross the
		// rectangle.
		if ((p0.x < inBounds.left && p1.x < inBounds.left) ||
				(p0.x > inBounds.right && p1.x > inBounds.right) ||
				(p0.y < inBounds.top && p1.y < inBounds.top) ||
				(p0.y > inBounds.bottom && p1.y > inBounds.bottom))//both points beyond the same edge
		return new Point[]{null, null};

		Point
		fp0 = null; 
		Point
		fp1 = null;
				
		Point c;		
		
		// Edges are tried in the order top, right, bottom, left. The first crossing found becomes
		// fp0 and the second becomes fp1, so the pair follows that edge order rather than the
		// direction from p0 to p1.
		c = crossPoint(p0, p1, 
				new Point(inBounds.left, inBounds.top), new Point(inBounds.right, inBounds.top));//top
		fp0 = ((c!=null) ? c : fp0);

		c = crossPoint(p0, p1, 
		new Point(inBounds.right, inBounds.top), new Point(inBounds.right, inBounds.bottom));//right
		if (c!=null)
		{if (fp0==null) fp0 = c; else fp1 = c;
		if (fp1!=null) return new Point[]{fp0,fp1};}
		
		c = crossPoint(p0, p1, 
		new Point(inBounds.left, inBounds.bottom), new Point(inBounds.right, inBounds.bottom));//bottom
		if (c!=null)
		{if (fp0==null) fp0 = c; else fp1 = c;
		if (fp1!=null) return new Point[]{fp0,fp1};
		}
		
		c = crossPoint(p0, p1, 
		new Point(inBounds.left, inBounds.top), new Point(inBounds.left, inBounds.bottom));//left
		if (c!=null)
		{if (fp0==null) fp0 = c; else fp1 = c;
		if (fp1!=null) return new Point[]{fp0,fp1};
		}
		}
		
		else
		if (!inBounds.contains(p0.x, p0.y) && inBounds.contains(p1.x, p1.y)){//only p1 on screen
			// Only p0 is outside, so the first edge crossing found takes its place, and the inside
			// end p1 is kept as given.
			Point c;

			c = crossPoint(p0, p1, 
					new Point(inBounds.left, inBounds.top), new Point(inBounds.right, inBounds.top));
			if (c!=null) return new Point[]{c,p1};

			c = crossPoint(p0, p1, 
					new Point(inBounds.right, inBounds.top), new Point(inBounds.right, inBounds.bottom));
			if (c!=null) return new Point[]{c,p1};

			c = crossPoint(p0, p1, 
					new Point(inBounds.left, inBounds.bottom), new Point(inBounds.right, inBounds.bottom));
			if (c!=null) return new Point[]{c,p1};

			c = crossPoint(p0, p1, 
					new Point(inBounds.left, inBounds.top), new Point(inBounds.left, inBounds.bottom));
			if (c!=null) return new Point[]{c,p1};
		}
		
		else
		if (inBounds.contains(p0.x, p0.y) && !inBounds.contains(p1.x, p1.y)){//only p0 on screen
			// Mirror case: p0 is kept and the crossing takes the place of p1, so the returned pair
			// keeps the p0-to-p1 direction.
			Point c;

			c = crossPoint(p0, p1, 
					new Point(inBounds.left, inBounds.top), new Point(inBounds.right, inBounds.top));
			if (c!=null) return new Point[]{p0,c};

			c = crossPoint(p0, p1, 
					new Point(inBounds.right, inBounds.top), new Point(inBounds.right, inBounds.bottom));
			if (c!=null) return new Point[]{p0,c};

			c = crossPoint(p0, p1, 
					new Point(inBounds.left, inBounds.bottom), new Point(inBounds.right, inBounds.bottom));
			if (c!=null) return new Point[]{p0,c};

			c = crossPoint(p0, p1, 
					new Point(inBounds.left, inBounds.top), new Point(inBounds.left, inBounds.bottom));
			if (c!=null) return new Point[]{p0,c};
		}
		
		// Reached when the both-outside case found fewer than two crossings, or when a one-outside
		// case found none.
		return new Point[]{null, null};
		}

	/**
	 * Solves the wind triangle from GPS_Course, GPS_Kurs, GPS_TAS and GroundSpeed. It returns
	 * {astra, cW, a direction in 0..360, a speed}, where astra is GPS_Kurs - GPS_Course and cW is
	 * ground speed minus the airspeed's projection on the course. The cross component is GPS_TAS *
	 * sin(astra); the speed is the length of the vector made of cW and this component.
	 */
	public static double[] getVet_W (final double GPS_Course, final double GPS_Kurs, 
	final double GPS_TAS, final double GroundSpeed)
	{
		double radW, cW;//wind components
		double astra;

		// Folds astra near zero: Kurs 5 and Course 355 give -350, which becomes 10. Only one 360
		// step is applied.
		astra = GPS_Kurs - GPS_Course;

		if (astra > 90) {astra -= 360;}

		if (astra < -90) {astra += 360;}

		// With astra 10, TAS 100 and GroundSpeed 95, cW is 95 - 98.48 = -3.48.
		cW = (GroundSpeed - GPS_TAS*Math.cos(Math.toRadians(astra)));

		double sin = Math.sin(Math.toRadians(astra));

		//angle

		double angle;
		// A zero cW would divide by zero inside atan, so the angle is set to ±90 degrees and the
		// speed to the cross component directly. Otherwise radW = cW / cos(angle) is the speed
		// carrying cW's sign. In the example, atan(17.36 / -3.48) = -78.7 degrees and radW =
		// -17.71.
		if ( cW == 0) { angle = Math.signum(astra) * Math.toRadians(90) ; radW = sin * GPS_TAS;}
		else { angle = Math.atan(sin * GPS_TAS / cW); radW = cW/Math.cos(angle);}

		double heading, heading_FLOAT;

		heading = GPS_Course + astra;
		
		// Rounds the angle to whole degrees before building the direction; radW was already
		// computed from the unrounded angle.
		angle = Math.round(Math.toDegrees(angle));

		heading_FLOAT = heading;

		// A negative radW means the along-course part points the other way, so 180 is added and
		// the speed is made positive. The example gives to360(10 + 180 - 79) = 111, with speed
		// 17.71.
		if (radW < 0) {heading_FLOAT = to360(heading_FLOAT + 180 + angle);
		radW = Math.abs(radW);}
		else heading_FLOAT = to360(heading_FLOAT + angle);

		return new double[]
		{
			astra,
			cW,
			heading_FLOAT,
			radW,
		};
	}
	
	/**
	 * Turns a space-separated list of METAR-style present-weather groups into text from string
	 * resources. Each phenomenon becomes " text.", with an intensity word for "+" or "-" and a
	 * vicinity word for "VC". If the whole text contains "NSW" or "FLASHES", only that single
	 * phrase is returned. Groups that match no branch add nothing.
	 */
	public static String WX (String Value, Resources res) {
	
		if (Value.contains("NSW")) return " "+res.getString(R.string.wx_NSW)+".";
		if (Value.contains("FLASHES")) return " "+res.getString(R.string.wx_FLASHES)+".";

	    // The "Lang" setting decides whether a Russian adjective ending, fixed per branch, is
	    // added to the intensity word. It defaults to "ru", and any value containing "ru" counts.
	    // The options store must exist.
	    boolean useRu = IxsaVio.Options.getString("Lang", "ru").contains("ru");

		String[] s = Value.trim().split(s_SPS);
		StringBuilder res_ALL = new StringBuilder();

		if (s.length < 1) return "";

		StringBuilder item;
		String vcin, intens;
		for (String element : s){

			// Skips single characters such as a stray "+".
			if (element.length() < 2) continue;

			item = new StringBuilder(element);

			//split the group into two-letter codes: "TSRA" -> "TS.RA."
			for (int index = item.length(); index > 0; index -= 2){

				// Inserts dots from the end every two characters, so letter pairs stay aligned
				// even with a leading sign: "-SHRA" becomes "-.SH.RA." and "+TSRA" becomes
				// "+.TS.RA.".
				item.insert(index, s_DOT);
			}

			//intensity
			if (item.indexOf(s_PLS) >= 0){
				
				intens = res.getString(R.string.wx_event_p);
			}
			else {if (item.indexOf(s_MNS) >= 0){
				
				intens = res.getString(R.string.wx_event_m);
			} else intens = "";}
			
			// Detects VC on the dotted text, so "VCSH" becomes "VC.SH.", matches the single SH
			// branch and gets the vicinity word appended after it.
			if (item.indexOf("VC.") >= 0) vcin = res.getString(R.string.wx_VC);
				else vcin = "";

			//compound groups are checked before their parts

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSNRAGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSNRAGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSNRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSNRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSNRAPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSNRAPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHSNRAGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHSNRAGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHSNRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHSNRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHSNRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHSNRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZSNRAGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZSNRAGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZSNRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZSNRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZSNRAPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZSNRAPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZSNRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZSNRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZDZRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZDZRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZDZRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZDZRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZDZRAPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZDZRAPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZDZRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZDZRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			// Three-code groups follow. Each is reached only when no four-code check matched.
			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSRASN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSRASN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSNGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSNGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSNGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSNGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSNPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSNPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSRAGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSRAGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSRAPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSRAPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHRASN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHRASN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHSNGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHSNGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHSNGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHSNGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHRAGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHRAGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZRASN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZRASN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZRAGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZRAGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZRAPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZRAPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZDZRA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZDZRA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("RA.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_RASNGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_RASNGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("RA.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_RASNGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_RASNGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("RA.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_RASNPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_RASNPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("RA.") >= 0 && item.indexOf("SN.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_RASNSG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_RASNSG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SN.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DZRASN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DZRASN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DZRAGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DZRAGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DZRAPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DZRAPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DZ.") >= 0 && item.indexOf("RA.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DZRASG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DZRASG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			// Two-code groups start here. "TSRA" reaches this branch because none of the
			// three-code checks above finds a third code in it.
			if (item.indexOf("TS.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSRA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSRA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SN.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSSG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSSG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSPL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSPL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("TS.") >= 0 && item.indexOf("UP.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TSUP).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TSUP)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHRA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHRA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("SN.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHSN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHSN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHGR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHGR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHGS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHGS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0 && item.indexOf("UP.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SHUP).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SHUP)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("DZ.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_FZDZ).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZDZ)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZRA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZRA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("FG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FZFG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZFG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FZ.") >= 0 && item.indexOf("UP.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ые"); res_ALL.append(" "+res.getString(R.string.wx_FZUP).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FZUP)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("MI.") >= 0 && item.indexOf("FG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_MIFG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_MIFG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("PR.") >= 0 && item.indexOf("FG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_PRFG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_PRFG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("BC.") >= 0 && item.indexOf("FG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ые"); res_ALL.append(" "+res.getString(R.string.wx_ВСFG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_ВСFG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DR.") >= 0 && item.indexOf("SN.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DRSN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DRSN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DR.") >= 0 && item.indexOf("SA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DRSA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DRSA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DR.") >= 0 && item.indexOf("DU.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_DRDU).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DRDU)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("BL.") >= 0 && item.indexOf("SN.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_BLSN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_BLSN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("BL.") >= 0 && item.indexOf("SA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_BLSA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_BLSA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("BL.") >= 0 && item.indexOf("DU.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_BLDU).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_BLDU)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("BL.") >= 0 && item.indexOf("VA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_BLVA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_BLVA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			//single phenomena
			if (item.indexOf("TS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_TS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_TS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SH.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SH).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SH)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DZ.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_DZ).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DZ)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			// For "+RA" the output is a space, the wx_event_p word, "ый" in Russian mode, a space,
			// the lowercased wx_RA text and a dot.
			if (item.indexOf("RA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_RA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_RA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SN.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SN).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SN)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ые"); res_ALL.append(" "+res.getString(R.string.wx_SG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("IC.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ые"); res_ALL.append(" "+res.getString(R.string.wx_IC).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_IC)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("PL.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_PL).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_PL)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("GR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_GR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_GR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("GS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_GS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_GS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("UP.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ые"); res_ALL.append(" "+res.getString(R.string.wx_UP).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_UP)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("BR.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_BR).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_BR)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FG.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FG).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FG)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FU.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FU).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FU)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("VA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_VA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_VA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DU.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_DU).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DU)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SA.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SA).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SA)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("HZ.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_HZ).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_HZ)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("PO.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_PO).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_PO)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SQ.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_SQ).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SQ)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("FC.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ый"); res_ALL.append(" "+res.getString(R.string.wx_FC).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_FC)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("SS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_SS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_SS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}

			if (item.indexOf("DS.") >= 0) {
				res_ALL.append(" ");
				if (!intens.isEmpty()) {
					res_ALL.append(intens); if (useRu) res_ALL.append("ая"); res_ALL.append(" "+res.getString(R.string.wx_DS).toLowerCase());
				}
				else {
					res_ALL.append((res.getString(R.string.wx_DS)));
				}
				if (!vcin.isEmpty()) {res_ALL.append(" "+res.getString(R.string.wx_VC));}
				res_ALL.append(".");
				continue;
			}
		}

		// Every phenomenon starts with a space, so the result is either empty or begins with a
		// space, and phenomena appear in input order.
		return res_ALL.toString();
	}
	
	/**
	 * Wraps a finite angle into [0, 360) by whole turns: -30 gives 330, 370 gives 10 and 360 gives
	 * 0. Each loop step removes one turn, so very large magnitudes take many iterations.
	 */
	public static double to360(double maxValue) {

		while (maxValue<0) maxValue+=360;
		while (maxValue>=360) maxValue-=360;
		
		return maxValue;
	}
	
	/**
	 * Float version of the same wrap.
	 */
	public static float to360(float maxValue) {

		while (maxValue<0) maxValue+=360;
		while (maxValue>=360) maxValue-=360;
		
		return maxValue;
	}
	
	/**
	 * Integer version of the same wrap: -30 gives 330, and 725 gives 5.
	 */
	public static int to360(int maxValue) {

		while (maxValue<0) maxValue+=360;
		while (maxValue>=360) maxValue-=360;
		
		return maxValue;
	}
}
