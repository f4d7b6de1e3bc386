/*
 * Converts a point between four geodetic datums, or between latitude/longitude and zoned
 * rectangular X, Y coordinates, and shows the result in a separate activity. The options menu
 * drives it: on the compute item, the entered values are parsed and shifted to ПЗ-90 first, then
 * from there to each other datum with dB and dL. Rectangular coordinates are derived or inverted,
 * and every result is appended to one report string. dB and dL read their ellipsoid and shift
 * parameters from static fields, so every step assigns all of them before calling, and the same
 * fields carry intermediate results. The static conversion methods reuse this shared state for
 * callers outside the activity and return a GeoPoint.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Holds only view references, the display format and the report text; all computation state lives
 * in the static fields at the end of the class.
 */
public class GK extends Activity {
	/**
	 * Format code handed to F.DegToStr: the "lpGP" option plus one, read in onCreate and again in
	 * onResume.
	 */
	int GP_format;
	/**
	 * Report text for one compute run, sent as the "Rez" extra; each run starts it by assignment,
	 * not by appending.
	 */
	String st;
	EditText etLat, etLon;
	RadioButton rbSK42, rbSK95, rbPZ, rbWGS, rbPK;

	/**
	 * Menu item ids; onOptionsItemSelected dispatches on these values, so they must stay distinct.
	 */
	private static final int MENU_RAS = 1;
	private static final int MENU_OPT = 2;
	private static final int MENU_BACK = 3;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RAS, 0, R.string.st_Ras);
		menu.add(0, MENU_OPT, 0, R.string.st_Opt);
		menu.add(0, MENU_BACK, 0, R.string.st_Back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_RAS:
			try {
				// Echoes the input: each unchecked button contributes an empty string, so the line
				// names only the checked system.
				st = getString(R.string.st_Dano) + ":\nСистема координат: "
						+ (rbSK42.isChecked() ? rbSK42.getText() : "")
						+ (rbSK95.isChecked() ? rbSK95.getText() : "")
						+ (rbPZ.isChecked() ? rbPZ.getText() : "")
						+ (rbWGS.isChecked() ? rbWGS.getText() : "")
						+ (rbPK.isChecked() ? rbPK.getText() : "") + "\nШирота = "
						+ etLat.getText().toString() + ".\nДолгота  = "
						+ etLon.getText().toString() + ".\n\n" + getString(R.string.st_Resh) + ":\n";
				// Both fields are parsed before any branch; with ПК checked they hold X and Y in
				// metres rather than degrees, in the same variables.
				Lat = F.parseDeg(etLat.getText().toString());
				Lon = F.parseDeg(etLon.getText().toString());
				// СК-42
				if (rbSK42.isChecked()) {
					// СК-42 → ПЗ-90 step: a and e2 are the means of the two ellipsoids and da, de2
					// are target minus source, which is the form dB and dL expect.
					dx = 23.93;
					dy = -141.03;
					dz = -79.98;
					wx = 0.0;
					wy = -0.35d;
					wz = -0.79d;
					ms = -0.22e-6d;
					a = (aSK + aPZ) / 2;
					e2 = (e2SK + e2PZ) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					// dB and dL take radians and return arcseconds, so dividing by 3600 gives
					// degrees; a 7.2″ correction adds 0.002°. pzLat/pzLon keep the ПЗ-90 point
					// because both later conversions start from it.
					pzLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600d;
					pzLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600d;
					// Copied into rezLat/rezLon so the same print pattern serves every result.
					rezLat = pzLat;
					rezLon = pzLon;
					st += rbPZ.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat + "° = "
							+ F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					// ПЗ-90 → WGS-84 uses only a small shift, with no rotation or scale; the
					// correction is added because da and de2 run from ПЗ-90 to WGS-84.
					dx = -0.36d;
					dy = +0.08d;
					dz = +0.18d;
					wx = 0;
					wy = 0;
					wz = 0;
					ms = 0;
					a = (aPZ + aWGS) / 2;
					e2 = (e2PZ + e2WGS) / 2;
					da = aWGS - aPZ;
					de2 = e2WGS - e2PZ;
					rezLat = pzLat + dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon + dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbWGS.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					// Parameters of the СК-95/ПЗ-90 pair, applied backwards from pzLat/pzLon as
					// described below.
					dx = 24.83d;
					dy = -130.97d;
					dz = -84.74d;
					wx = 0;
					wy = 0;
					wz = -0.13d;
					ms = -0.22e-6d;
					a = (aPZ + aSK) / 2;
					e2 = (e2PZ + e2SK) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					// Going from ПЗ-90 to another system, the shift is subtracted from pzLat/pzLon
					// rather than added. da and de2 keep the forward values aPZ − aSK and e2PZ − e2SK.
					rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbSK95.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true) + ".";
				}

				// СК-95
				if (rbSK95.isChecked()) {
					// Same chain as the СК-42 block, but the first step uses the СК-95 shift and a
					// single rotation wz; the report then lists ПЗ-90, WGS-84 and СК-42.
					dx = 24.83d;
					dy = -130.97d;
					dz = -84.74d;
					wx = 0;
					wy = 0;
					wz = -0.13d;
					ms = -0.22e-6d;
					a = (aSK + aPZ) / 2;
					e2 = (e2SK + e2PZ) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					pzLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600d;
					pzLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600d;
					rezLat = pzLat;
					rezLon = pzLon;
					st += rbPZ.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat + "° = "
							+ F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					dx = -0.36;
					dy = +0.08;
					dz = +0.18;
					wx = 0;
					wy = 0;
					wz = 0;
					ms = 0;
					a = (aPZ + aWGS) / 2;
					e2 = (e2PZ + e2WGS) / 2;
					da = aWGS - aPZ;
					de2 = e2WGS - e2PZ;
					rezLat = pzLat + dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon + dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbWGS.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					// Back from ПЗ-90 to СК-42 by subtracting the СК-42 → ПЗ-90 correction
					// evaluated at the ПЗ-90 point.
					dx = 23.93d;
					dy = -141.03d;
					dz = -79.98d;
					wx = 0;
					wy = -0.35d;
					wz = -0.79d;
					ms = -0.22e-6d;
					a = (aPZ + aSK) / 2;
					e2 = (e2PZ + e2SK) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbSK42.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true) + ".";
				}

				// ПЗ-90
				if (rbPZ.isChecked()) {
					// The input is already ПЗ-90, so it becomes the base directly for three
					// outgoing steps: two subtractive ones to the СК systems and one additive one
					// to WGS-84.
					pzLat = Lat;
					pzLon = Lon;
					dx = 23.93d;
					dy = -141.03d;
					dz = -79.98d;
					wx = 0;
					wy = -0.35d;
					wz = -0.79d;
					ms = -0.22e-6d;
					a = (aPZ + aSK) / 2;
					e2 = (e2PZ + e2SK) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += rbSK42.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat + "° = "
							+ F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					dx = 24.83d;
					dy = -130.97d;
					dz = -84.74d;
					wx = 0;
					wy = 0;
					wz = -0.13d;
					ms = -0.22e-6d;
					a = (aPZ + aSK) / 2;
					e2 = (e2PZ + e2SK) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbSK95.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					dx = -0.36;
					dy = +0.08;
					dz = +0.18;
					wx = 0;
					wy = 0;
					wz = 0;
					ms = 0;
					a = (aPZ + aWGS) / 2;
					e2 = (e2PZ + e2WGS) / 2;
					da = aWGS - aPZ;
					de2 = e2WGS - e2PZ;
					rezLat = pzLat + dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon + dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbWGS.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true) + ".";
				}

				// WGS-84
				if (rbWGS.isChecked()) {
					// WGS-84 → ПЗ-90: the ПЗ-90 → WGS-84 shift with opposite signs, and da, de2
					// taken as ПЗ-90 minus WGS-84, so the correction is added like the other
					// forward steps.
					dx = 0.36d;
					dy = -0.08d;
					dz = -0.18d;
					wx = 0;
					wy = 0;
					wz = 0;
					ms = 0;
					a = (aWGS + aPZ) / 2;
					e2 = (e2WGS + e2PZ) / 2;
					da = aPZ - aWGS;
					de2 = e2PZ - e2WGS;
					pzLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600d;
					pzLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600d;
					rezLat = pzLat;
					rezLon = pzLon;
					st += rbPZ.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat + "° = "
							+ F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					// From ПЗ-90 on, the СК-42 and СК-95 steps match those in the ПЗ-90 block.
					dx = 23.93d;
					dy = -141.03d;
					dz = -79.98d;
					wx = 0;
					wy = -0.35d;
					wz = -0.79d;
					ms = -0.22e-6d;
					a = (aPZ + aSK) / 2;
					e2 = (e2PZ + e2SK) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbSK42.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
					dx = 24.83d;
					dy = -130.97d;
					dz = -84.74d;
					wx = 0;
					wy = 0;
					wz = -0.13d;
					ms = -0.22e-6d;
					a = (aPZ + aSK) / 2;
					e2 = (e2PZ + e2SK) / 2;
					da = aPZ - aSK;
					de2 = e2PZ - e2SK;
					rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600d;
					st += ".\n\n" + rbSK95.getText() + ":\n" + "Ш(Lat) = " + (float)rezLat
							+ "° = " + F.DegToStr(rezLat, GP_format, true) + ".\n" + "Д(Lon) = "
							+ (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
				}
				// ПК
				if (rbPK.isChecked()) {
					// Прямоугольные координаты X (в поле широты), Y (в поле долготы) -> широта и долгота
					int z = (int) (Lon / 1000000);
					// Inverse branch: Lat holds X and Lon holds Y in metres. z is the millions
					// digit of Y, the zone number; Y = 7 412 345 gives z = 7.
					double phi, B, Y0, y, y2, dLon;
					// phi is X over a meridian-arc factor, a first latitude estimate in radians; B
					// corrects it with a sin(2·phi) series toward the latitude whose meridian arc
					// equals X.
					phi = Lat / 6367558.4968;
					B = phi + ((0.00252588685 - 0.0000149186 * Math.pow(Math.sin(phi), 2) + 0.00000011904
							* Math.pow(Math.sin(phi), 4)))
							* Math.sin(2 * phi);
					// The zone's false easting: (7·10 + 5)·100000 = 7 500 000 for z = 7, so Y − Y0
					// = −87 655 m from the central meridian.
					Y0 = (z * 10 + 5) * 100000;
					// Scales that distance by the parallel radius cos(B)·6378245, giving a
					// dimensionless y that the series below use in powers of y².
					y = (Lon - Y0) / (Math.cos(B) * 6378245);
					y2 = y * y;
					// Latitude is B reduced by a series nested in y², where each deeper bracket
					// adds one more power of y².
					rezLat = Math.toDegrees(B - y2 * Math.sin(2 * B)
							* (0.251684631 - 0.003369263 * Math.pow(Math.sin(B), 2)
									+ 0.000011276 * Math.pow(Math.sin(phi), 4)
									- (0.10500614 - 0.04559916 * Math.pow(Math.sin(B), 2)
											+ 0.00228901 * Math.pow(Math.sin(B), 4)
											- 0.00002987 * Math.pow(Math.sin(B), 6)
											- (0.042858 - 0.025318 * Math.pow(Math.sin(B), 2)
													+ 0.014346 * Math.pow(Math.sin(B), 4)
													- 0.001264 * Math.pow(Math.sin(B), 6)
													- (0.01672 - 0.0063 * Math.pow(Math.sin(B), 2)
															+ 0.01188 * Math.pow(Math.sin(B), 4)
															- 0.00328 * Math.pow(Math.sin(B), 2)) * y2)
											* y2)
									* y2));
					// Longitude offset from the central meridian in radians, as an odd series in
					// y.
					dLon = y * (1 - 0.0033467108 * Math.pow(Math.sin(B), 2)
							- 0.0000056002 * Math.pow(Math.sin(B), 4)
							- 0.0000000187 * Math.pow(Math.sin(B), 6)
							- y2 * (0.16778975 + 0.16273586 * Math.pow(Math.sin(B), 2)
									- 0.0005249 * Math.pow(Math.sin(B), 4)
									- 0.00000846 * Math.pow(Math.sin(B), 6)
									- (0.0420025 + 0.1487407 * Math.pow(Math.sin(B), 2)
											+ 0.005942 * Math.pow(Math.sin(B), 4)
											- 0.000015 * Math.pow(Math.sin(B), 6)
											- (0.01225 + 0.09477 * Math.pow(Math.sin(B), 2)
													+ 0.03282 * Math.pow(Math.sin(B), 4)
													- 0.00034 * Math.pow(Math.sin(B), 6)
													- (0.0038 + 0.0524 * Math.pow(Math.sin(B), 2)
															+ 0.0482 * Math.pow(Math.sin(B), 4)
															+ 0.0032 * Math.pow(Math.sin(B), 6)) * y2)
											* y2)
									* y2));
					// (z − 0.5)·6° is the central meridian, 39° for z = 7; dividing by 57.29577951
					// turns it into radians before dLon is added.
					rezLon = Math.toDegrees((z - 0.5) * 6 / 57.29577951 + dLon);
					st += "\nШ(Lat) = " + (float)rezLat + "° = " + F.DegToStr(rezLat, GP_format, true)
							+ ".\n" + "Д(Lon) = " + (float)rezLon + "° = "
							+ F.DegToStr(rezLon, GP_format, true) + ".";
				} else {
					// Широта и долгота -> прямоугольные координаты X, Y
					int n = (int) ((Lon + 6) / 6);
					// The forward branch runs for every non-ПК selection and projects the entered
					// Lat and Lon as typed, not any converted value. n is the 6° zone: for Lon =
					// 37.6, 43.6/6 truncates to 7, and the central meridian l is 3 + 6·6 = 39°.
					double l = 3 + 6 * (n - 1),
							b = Math.toRadians(Lat), B, SB;
					// l becomes the offset from the central meridian in radians: (37.6 −
					// 39)/57.29577951 ≈ −0.02443.
					l = (Lon - l) / 57.29577951;
					// Correction to the meridian arc, a series in sin(2b) and even powers of l.
					B = Math.sin(2 * b)
							* (16002.89 + 66.9607 * Math.pow(Math.sin(b), 2) + 0.3515
									* Math.pow(Math.sin(b), 4)
									- (1594561.25 + 5336.535 * Math.pow(Math.sin(b), 2)
											+ 26.79 * Math.pow(Math.sin(b), 4) + 0.1490
											* Math.pow(Math.sin(b), 6)
											+ (672483.4 - 811219.9 * Math.pow(Math.sin(b), 2)
													+ 5420 * Math.pow((Math.sin(b)), 4)
													- 10.6 * Math.pow(Math.sin(b), 6)
													+ (278194 - 830174 * Math.pow(Math.sin(b), 2)
															+ 572434 * Math.pow(Math.sin(b), 4)
															- 16010 * Math.pow(Math.sin(b), 6)
															+ (109500 - 574700 * Math.pow(Math.sin(b), 2)
																	+ 863700 * Math.pow(Math.sin(b), 4)
																	- 398600 * Math.pow(Math.sin(b), 6)) * l * l)
													* l * l)
											* l * l) * l * l);
					// X in metres: the meridian arc 6367558.4968·b minus that correction.
					rezLat = 6367558.4968 * b - B;
					// SB collects the easting series in l², l⁴ and l⁶ before being multiplied by
					// cos(b)·l, so its sign follows l and points west of the central meridian come
					// out negative.
					SB = 6378245 + 21346.1415 * Math.pow(Math.sin(b), 2)
							+ 107.159 * Math.pow(Math.sin(b), 4) + 0.5977 * Math.pow(Math.sin(b), 6);
					SB = SB + (1070204.16 - 2136826.66 * Math.pow(Math.sin(b), 2)
							+ 17.98 * Math.pow(Math.sin(b), 4) - 11.99 * Math.pow(Math.sin(b), 6))
							* l * l;
					SB = SB
							+ (270806 - 1523417 * Math.pow(Math.sin(b), 2)
									+ 1327645 * Math.pow(Math.sin(b), 4) - 21701 * Math.pow(
										Math.sin(b), 6)) * l * l * l * l;
					SB = SB + (79690 - 866190 * Math.pow(Math.sin(b), 2)
							+ 1730360 * Math.pow(Math.sin(b), 4) - 945460 * Math.pow(Math.sin(b), 6))
							* l * l * l * l * l * l;
					SB = SB * Math.cos(b) * l;
					// Y = zone·10⁶ + 500 000 + easting. For Lat 55.75 and Lon 37.6, SB ≈ −87 700,
					// so Y ≈ 7 412 300, the form the inverse branch decodes through z.
					rezLon = (10 * n + 5) * 100000 + SB;
					// The ПК heading comes from that radio button's label even though the button
					// is not checked here.
					st += ".\n\n" + rbPK.getText() + ":\n" + "X = "
							+ F.Round(rezLat, 1000) + ".\nY = " + F.Round(rezLon, 1000) + ".";
				} // ПК
			} // Основной try
			catch (Exception e) {
				// Any exception in parsing or arithmetic appends the error text to the report
				// built so far; the result screen is still opened below.
				st += getString(R.string.ras_msg_Err);
			}
			// The report and its title go to the Rez activity as the "Title" and "Rez" string
			// extras.
			Intent Rez = new Intent(this, Rez.class);
			Rez.putExtra("Title", getString(R.string.menu_Other_GK));
			Rez.putExtra("Rez", st);
			startActivity(Rez);
			break;
		case MENU_OPT:
			// On return, onResume rereads the display format.
			startActivity(new Intent(this, Options.class));
			break;
		case MENU_BACK:
			finish();
			break;
		default:
			// Unknown ids are left to the system.
			return false;
		}
		return true;
	}

	// Поправка к широте по формулам Молоденского (угл. с); широта и долгота в радианах, h - высота
	static double dB(double lat, double lon, double h) {
		// M is the meridian radius of curvature and N the prime-vertical radius, both from the
		// mean a and e2 fields. h adds height; every caller here passes 0.
		double M = a * (1 - e2) / (float) Math.pow(1 - e2 * Math.sin(lat) * Math.sin(lat), 1.5);
		double N = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
		// The result is in arcseconds: ro converts the metric bracket from radians, the rotation
		// terms wx, wy are already in arcseconds, and ms is scaled by ro.
		return ro / (M + h) * (N / a * e2 * Math.sin(lat) * Math.cos(lat) * da
				+ (N * N / a / a + 1) * N * Math.sin(lat) * Math.cos(lat) * de2 / 2
				- (dx * Math.cos(lon) + dy * Math.sin(lon)) * Math.sin(lat) + dz * Math.cos(lat))
				- wx * Math.sin(lon) * (e2 * Math.cos(2 * lat) + 1)
				+ wy * Math.cos(lon) * (e2 * Math.cos(2 * lat) + 1)
				- ro * ms * e2 * Math.sin(lat) * Math.cos(lat);
	}

	// Поправка к долготе по формулам Молоденского (угл. с)
	static double dL(double lat, double lon, double h) {
		// Longitude counterpart of dB, also in arcseconds; dividing by cos(lat) makes it grow
		// without bound toward the poles.
		double N = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
		return ro / ((N + h) * Math.cos(lat)) * (-dx * Math.sin(lon) + dy * Math.cos(lon))
				+ Math.tan(lat) * (1 - e2) * (wx * Math.cos(lon) + wy * Math.sin(lon)) - wz;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout uses
		// it; dark is the default when the option is absent.
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_gk);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Other_GK);
		// The stored option is an index string; "0" gives format 1.
		GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
		etLat = (EditText) findViewById(R.id.etGK_Lat);
		etLon = (EditText) findViewById(R.id.etGK_Lon);
		rbSK42 = (RadioButton) findViewById(R.id.rbSK42);
		rbSK95 = (RadioButton) findViewById(R.id.rbSK95);
		rbPZ = (RadioButton) findViewById(R.id.rbPZ);
		rbWGS = (RadioButton) findViewById(R.id.rbWGS);
		rbPK = (RadioButton) findViewById(R.id.rbPK);
		// СК-42 is preselected so a compute run before any choice still has a source system.
		rbSK42.setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread here so a format changed in Options applies on return.
		GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
	}

	/**
	 * For callers outside the activity: СК-42 → ПЗ-90 → WGS-84 in two Molodensky steps,
	 * overwriting the shared parameters and rezLat/rezLon on each call.
	 */
	public static GeoPoint SK42_to_WGS84(double lat, double lon) {
		GeoPoint rez;
		// *************SK42_to_WGS84**********
		// СК->ПЗ90
		dx = 23.93;
		dy = -141.03;
		dz = -79.98;
		wx = 0;
		wy = -0.35d;
		wz = -0.79d;
		ms = -0.22e-6d;
		a = (aSK + aPZ) / 2;
		e2 = (e2SK + e2PZ) / 2;
		da = aPZ - aSK;
		de2 = e2PZ - e2SK;
		rezLat = lat + dB(Math.toRadians(lat), Math.toRadians(lon), 0) / 3600d;
		rezLon = lon + dL(Math.toRadians(lat), Math.toRadians(lon), 0) / 3600d;
		// ПЗ->WGS84
		dx = -0.36d;
		dy = +0.08d;
		dz = +0.18d;
		wx = 0;
		wy = 0;
		wz = 0;
		ms = 0;
		a = (aPZ + aWGS) / 2;
		e2 = (e2PZ + e2WGS) / 2;
		da = aWGS - aPZ;
		de2 = e2WGS - e2PZ;
		// The second step starts from the ПЗ-90 result held in rezLat/rezLon.
		rezLat = rezLat + dB(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600d;
		rezLon = rezLon + dL(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600d;
		rez = new GeoPoint(rezLat, rezLon);
		return rez;
	}

	/**
	 * Same two-step chain as SK42_to_WGS84, with the СК-95 shift in the first step.
	 */
	public static GeoPoint SK95_to_WGS84(double lat, double lon) {
		GeoPoint rez;
		// *************SK95_to_WGS84**********
		// СК->ПЗ90
		dx = 24.83d;
		dy = -130.97d;
		dz = -84.74d;
		wx = 0;
		wy = 0;
		wz = -0.13d;
		ms = -0.22e-6d;
		a = (aSK + aPZ) / 2;
		e2 = (e2SK + e2PZ) / 2;
		da = aPZ - aSK;
		de2 = e2PZ - e2SK;
		rezLat = lat + dB(Math.toRadians(lat), Math.toRadians(lon), 0) / 3600d;
		rezLon = lon + dL(Math.toRadians(lat), Math.toRadians(lon), 0) / 3600d;
		// ПЗ->WGS84
		dx = -0.36;
		dy = +0.08;
		dz = +0.18;
		wx = 0;
		wy = 0;
		wz = 0;
		ms = 0;
		a = (aPZ + aWGS) / 2;
		e2 = (e2PZ + e2WGS) / 2;
		da = aWGS - aPZ;
		de2 = e2WGS - e2PZ;
		rezLat = rezLat + dB(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600d;
		rezLon = rezLon + dL(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600d;
		rez = new GeoPoint(rezLat, rezLon);
		return rez;
	}

	/**
	 * One step only, since the input is already ПЗ-90.
	 */
	public static GeoPoint PZ90_to_WGS84(double lat, double lon) {
		GeoPoint rez;
		// *************PZ90_to_WGS84**********
		dx = -0.36;
		dy = +0.08;
		dz = +0.18;
		wx = 0;
		wy = 0;
		wz = 0;
		ms = 0;
		a = (aPZ + aWGS) / 2;
		e2 = (e2PZ + e2WGS) / 2;
		da = aWGS - aPZ;
		de2 = e2WGS - e2PZ;
		rezLat = lat + dB(Math.toRadians(lat), Math.toRadians(lon), 0) / 3600d;
		rezLon = lon + dL(Math.toRadians(lat), Math.toRadians(lon), 0) / 3600d;
		rez = new GeoPoint(rezLat, rezLon);
		return rez;
	}

	// Прямоугольные координаты X (_Lat), Y (_Lon) -> широта и долгота в градусах
	public static GeoPoint PK_to_WGS84(double _Lat, double _Lon) {
		// Same inverse series as the ПК branch of the menu handler; dB and dL are not called, so
		// the GeoPoint holds the projection's latitude and longitude directly.
		GeoPoint rez;
		int z = (int) (_Lon / 1000000);
		double phi = _Lat / 6367558.4968d;
		double b = phi
				+ ((0.00252588685d - 0.0000149186 * Math.pow(Math.sin(phi), 2) + 0.00000011904 * Math
						.pow(Math.sin(phi), 4)))
				* Math.sin(2 * phi);
		// Z0·100000 is the zone's false easting, 7 500 000 for z = 7.
		int Z0 = 10 * z + 5;
		double y = (_Lon - Z0 * 100000) / (Math.cos(b) * 6378245);
		double y2 = y * y;

		rezLat = Math.toDegrees(b - y2 * Math.sin(2 * b)
				* (0.251684631 - 0.003369263 * Math.pow(Math.sin(b), 2)
						+ 0.000011276 * Math.pow(Math.sin(phi), 4)
						- (0.10500614 - 0.04559916 * Math.pow(Math.sin(b), 2)
								+ 0.00228901 * Math.pow(Math.sin(b), 4)
								- 0.00002987 * Math.pow(Math.sin(b), 6)
								- (0.042858 - 0.025318 * Math.pow(Math.sin(b), 2)
										+ 0.014346 * Math.pow(Math.sin(b), 4)
										- 0.001264 * Math.pow(Math.sin(b), 6)
										- (0.01672 - 0.0063 * Math.pow(Math.sin(b), 2)
												+ 0.01188 * Math.pow(Math.sin(b), 4)
												- 0.00328 * Math.pow(Math.sin(b), 2)) * y2)
								* y2)
						* y2));
		double dLon = y * (1 - 0.0033467108 * Math.pow(Math.sin(b), 2)
				- 0.0000056002 * Math.pow(Math.sin(b), 4)
				- 0.0000000187 * Math.pow(Math.sin(b), 6)
				- y2 * (0.16778975 + 0.16273586 * Math.pow(Math.sin(b), 2)
						- 0.0005249 * Math.pow(Math.sin(b), 4)
						- 0.00000846 * Math.pow(Math.sin(b), 6)
						- (0.0420025 + 0.1487407 * Math.pow(Math.sin(b), 2)
								+ 0.005942 * Math.pow(Math.sin(b), 4)
								- 0.000015 * Math.pow(Math.sin(b), 6)
								- (0.01225 + 0.09477 * Math.pow(Math.sin(b), 2)
										+ 0.03282 * Math.pow(Math.sin(b), 4)
										- 0.00034 * Math.pow(Math.sin(b), 6)
										- (0.0038 + 0.0524 * Math.pow(Math.sin(b), 2)
												+ 0.0482 * Math.pow(Math.sin(b), 4)
												+ 0.0032 * Math.pow(Math.sin(b), 6)) * y2)
								* y2)
						* y2));
		// (z − 0.5)·6 degrees is the zone's central meridian, converted to radians before dLon is
		// added.
		rezLon = Math.toDegrees((z - 0.5) * 6 / 57.29577951d + dLon);

		rez = new GeoPoint(rezLat, rezLon);
		return rez;
	}
	/*************** Константы ******************/
	// Исходные координаты
	static double Lat, Lon;
	// Результат
	static double rezLat, rezLon;
	// ПЗ-90
	static double pzLat, pzLon;
	/**
	 * Semi-major axes in metres; they differ by at most 109 m, the value da carries between them.
	 */
	static double aPZ = 6378136;
	/**
	 * Used as flattening f; the next line derives the squared eccentricity as 2f − f², and the
	 * same pattern repeats for СК-42 and WGS-84.
	 */
	static double ePZ = 0.0033528036437928677;
	static double e2PZ = 2 * ePZ - ePZ * ePZ;
	// СК-42
	static double aSK = 6378245;
	static double eSK = 0.0033523300662636757;
	static double e2SK = 2 * eSK - eSK * eSK;
	// WGS-84
	static double aWGS = 6378137;
	static double eWGS = 0.0033528106287121773;
	static double e2WGS = 2 * eWGS - eWGS * eWGS;
	// ---===Поправки Молоденского===---
	// Смещения, в метрах
	static double dx, dy, dz;
	// Повороты осей, в угл.с
	static double wx, wy, wz;
	// Изменение масштабного коэф.
	static double ms;
	static double de2; // разница квадратов эксцентриситетов
	static double da; // разница больших полуосей
	static double e2, a; // средние квадрат эксцентриситета и большая полуось
	// Количество угловых секунд в одном радиане
	static double ro = 206264.80624709636;

}
