/*
 * Converts between indicated airspeed, true airspeed and Mach number at a given height and
 * temperature, then shows a step-by-step report in the Rez screen. When the calculate menu item is
 * chosen, onOptionsItemSelected reads the form and converts the inputs to m/s, metres and kelvin
 * through F. It then calls TAS or IAS, which fill a seven-slot result array that the report is
 * built from. TAS and IAS both reset the static Po and ro for the current height before they call
 * Q_M0 and Q_M1, and those two helpers read ro, so they depend on whichever solver ran last.
 * get_Ph and get_T_MCA give pressure and standard temperature by atmosphere layer, using
 * geopotential height.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class Vist extends Activity {

	/**
	 * Launch mode, read from the "Mode" extra and set to "" when the extra is absent, so it is
	 * never null after onCreate; a value containing "Get" makes the IAS-to-TAS case return its
	 * result to the caller.
	 */
	String Mode;
	EditText et_Vpr, et_Vist, et_M, et_H, et_T, et_dV;
	TextView tv_Vpr, tv_Vist, tv_H, tv_T, tv_dV;
	Intent intent;


	static final double Ro = 6.356767E06;// радиус Земли, м
	static final double k = 1.4;// показатель адиабаты
	/**
	 * Overwritten by every non-simplified TAS or IAS call for the current height; Q_M0 and Q_M1
	 * read ro, so their results depend on the last such call.
	 */
	static double Po, ro;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_opt:
				startActivity(new Intent(this, Options.class));
				return true;
			case R.id.menu_calc:
				// -1 marks an empty field; a negative typed value also passes the "< 0" checks
				// below as if the field were empty.
				double idas = -1, tas = -1, M = -1, T0 = -1;// T0 температура в К
				// Slots follow the TAS documentation: 0 pressure, 1 corrected speed, 2 indicated
				// speed, 3 speed of sound, 4 Mach, 5 simplified result, 6 dynamic pressure.
				double r[] = new double[7];// результат

				StringBuilder result = new StringBuilder();
				try {
					if (et_Vpr.getText().length() > 0)
						idas = F.toV(Double.parseDouble(et_Vpr.getText().toString()), F.getV(Vist.this), "m/s");
					if (et_Vist.getText().length() > 0)
						tas = F.toV(Double.parseDouble(et_Vist.getText().toString()), F.getV(Vist.this), "m/s");
					if (et_M.getText().length() > 0)
						M = Double.parseDouble(et_M.getText().toString());
					// An empty correction field means no instrument or aerodynamic correction.
					double _dV = 0;
					if (et_dV.getText().length() > 0)
						_dV = F.toV(Double.parseDouble(et_dV.getText().toString()), F.getV(Vist.this), "m/s");

					double Hpol = 0;// Hpol = заданное значение в м

					if (et_H.getText().length() > 0)
						Hpol = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(Vist.this), "m");

					// An empty temperature field falls back to the standard-atmosphere temperature
					// at Hpol, so T0 is always positive before either solver runs.
					if (et_T.getText().length() > 0)
						T0 = F.toT(Double.parseDouble(et_T.getText().toString()), F.getT(), "K");

					else
						T0 = get_T_MCA(Hpol);

					// This is only the middle of the report; the given-speed line and the heading
					// are inserted in front later, once the case is known.
					result.append(".\nHпол = ")
							.append(Math.round(F.toH(Hpol, "m", F.getH(Vist.this)))).append(F.getH(Vist.this))
							.append(".\nth = ").append(F.RoundToStr(F.toT(T0, "K", F.getT()), 10)).append("°").append(F.getT())
							.append(".\ndVинстр + dVaэр = ").append(Math.round(F.toV(_dV, "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this))
							.append(".\n\n").append(getString(R.string.st_Resh)).append(":\n");

					// Exactly one of the three source values must be filled: for example, with IAS
					// given and TAS and M empty, this branch solves for true airspeed.
					if (tas < 0 && M < 0 && idas >= 0) {// найти ИР из ПР
						// Each insert goes to position 0, so they run in reverse and the text
						// reads label, " = ", typed value, unit.
						result.insert(0, F.getV(Vist.this)).insert(0, et_Vpr.getText().toString()).insert(0, " = ")
								.insert(0, getString(R.string.st_Vpr));
						tas = TAS(idas, Hpol, T0, _dV, false, r);
						// In "Get" mode the rounded true airspeed, in display units, is passed
						// back under the "Vist" extra with RESULT_OK.
						if(Mode.contains("Get")) {
							intent = new Intent(Vist.this, Rez.class);
							intent.putExtra("Vist", String.valueOf(Math.round(F.toV(tas, "m/s", F.getV(Vist.this)))));
							setResult(RESULT_OK, intent);
							finish();
						}
						result.append("Ph").append(" = ").append(F.RoundToStr(r[0], 100)).append(getString(R.string.st_Pa)).append("(")
								.append(F.RoundToStr(F.toP(r[0], "Pa", "mm of mer."), 10)).append(getString(R.string.st_mm))
								.append(", ").append(F.RoundToStr(F.toP(r[0], "Pa", "inHg"), 100)).append(getString(R.string.st_inHg)).append(")")
								.append(".\n").append("q").append(" = ").append(F.RoundToStr(r[6], 100)).append(getString(R.string.st_kg_m2)).append("(")
								.append(F.RoundToStr(r[6] * F.G, 100)).append(getString(R.string.st_Pa))
								.append(".\nV(инд.зем.)").append(" = ").append(Math.round(F.toV(r[1], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this))
								.append(".\nV(инд.)").append(" = ").append(Math.round(F.toV(r[2], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this));
						// Compressibility correction: indicated speed minus the corrected speed.
						result.append(".\ndVсж").append(" = ").append(Math.round(F.toV(r[2] - r[1], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this));
						result.append(".\nVa").append(" = ").append(Math.round(F.toV(r[3], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this))
								.append("(").append(F.RoundToStr(r[3], 10)).append(getString(R.string.st_ms)).append(")");
						result.append(".\nM").append(" = ").append(F.Round(r[4], 1000));
						result.append(".\n").append(getString(R.string.st_Vist))
								.append(" = ").append(Math.round(F.toV(tas, "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this));
						result.append(".\n").append(getString(R.string.st_Vist)).append("(НЛ-10) = ")
								.append(Math.round(F.toV(r[5], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this));

					} else if (idas < 0 && M < 0 && tas >= 0) {// найти ПР из ИР
						result.insert(0, F.getV(Vist.this)).insert(0, et_Vist.getText().toString()).insert(0, " = ")
								.insert(0, getString(R.string.st_Vist));

						idas = IAS(tas, Hpol, T0, _dV, false, r);
						result.append("Ph").append(" = ").append(F.RoundToStr(r[0], 100)).append(getString(R.string.st_Pa)).append("(")
								.append(F.RoundToStr(F.toP(r[0], "Pa", "mm of mer."), 10)).append(getString(R.string.st_mm))
								.append(", ").append(F.RoundToStr(F.toP(r[0], "Pa", "inHg"), 100)).append(getString(R.string.st_inHg)).append(")")
								.append(".\n").append("q").append(" = ").append(F.RoundToStr(r[6], 100)).append(getString(R.string.st_kg_m2)).append("(")
								.append(F.RoundToStr(r[6] * F.G, 100)).append(getString(R.string.st_Pa))
								.append(".\nVa").append(" = ").append(Math.round(F.toV(r[3], "m/s", F.getV(Vist.this))))
								.append(F.getV(Vist.this)).append("(").append(F.RoundToStr(r[3], 10)).append(getString(R.string.st_ms)).append(")")
								.append(".\nM").append(" = ").append(F.Round(r[4], 1000))
								.append(".\nV(инд.)").append(" = ").append(Math.round(F.toV(r[2], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this))
								.append(".\nV(инд.зем.)").append(" = ").append(Math.round(F.toV(r[1], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this))
								.append(".\ndVсж").append(" = ").append(Math.round(F.toV(r[2] - r[1], "m/s", F.getV(Vist.this))))
								.append(F.getV(Vist.this));
						result.append(".\n").append(getString(R.string.st_Vpr)).append(" = ").append(Math.round(F.toV(idas, "m/s", F.getV(Vist.this))))
								.append(F.getV(Vist.this)).append(".\n").append(getString(R.string.st_Vpr)).append("(НЛ-10) = ")
								.append(Math.round(F.toV(r[5], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this));
					} else if (idas < 0 && tas < 0 && M >= 0) {// найти по значению числа М
						result.insert(0, et_M.getText().toString()).insert(0, " = ").insert(0, getString(R.string.st_tvNTS_M));

						// скорость звука, умноженная на число М
						tas = Math.sqrt(401.87402359999993 * T0) * M;
						idas = IAS(tas, Hpol, T0, _dV, false, r);

						result.append("Ph").append(" = ").append(F.RoundToStr(r[0], 100)).append(getString(R.string.st_Pa)).append("(")
								.append(F.RoundToStr(F.toP(r[0], "Pa", "mm of mer."), 10)).append(getString(R.string.st_mm))
								.append(", ").append(F.RoundToStr(F.toP(r[0], "Pa", "inHg"), 100)).append(getString(R.string.st_inHg)).append(")")
								.append(".\n").append("q").append(" = ").append(F.RoundToStr(r[6], 100)).append(getString(R.string.st_kg_m2)).append("(")
								.append(F.RoundToStr(r[6] * F.G, 100)).append(getString(R.string.st_Pa)).append(".\nVa").append(" = ")
								.append(Math.round(F.toV(r[3], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this)).append(" = ")
								.append(F.RoundToStr(r[3], 10)).append(getString(R.string.st_ms)).append(".\n")
								.append(getString(R.string.st_Vist)).append(" = ").append(Math.round(F.toV(tas, "m/s", F.getV(Vist.this))))
								.append(F.getV(Vist.this)).append(".\nV(инд.)").append(" = ")
								.append(Math.round(F.toV(r[2], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this)).append(".\nV(инд.зем.)")
								.append(" = ").append(Math.round(F.toV(r[1], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this)).append(".\ndVсж")
								.append(" = ").append(Math.round(F.toV(r[2] - r[1], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this)).append(".\n")
								.append(getString(R.string.st_Vpr)).append(" = ").append(Math.round(F.toV(idas, "m/s", F.getV(Vist.this))))
								.append(F.getV(Vist.this)).append(".\n").append(getString(R.string.st_Vpr)).append("(НЛ-10) = ")
								.append(Math.round(F.toV(r[5], "m/s", F.getV(Vist.this)))).append(F.getV(Vist.this));
					} else {
						// None or more than one of the source values was given, so a warning is
						// shown and no report opens.
						myToast.make_Red(this, R.string.Info_TAS, Toast.LENGTH_SHORT).show();
						return true;
					}
					// The heading is prepended last so that it ends up in front of the given-speed
					// line.
					result.insert(0, ":\n").insert(0, getString(R.string.st_Dano));
				} catch (Exception e) {
					result.append("\n").append(getString(R.string.ras_msg_Err));
				}
				intent = new Intent(Vist.this, Rez.class);
				intent.putExtra("Title", getString(R.string.menu_Navig_TAS));
				intent.putExtra("Rez", result.toString());
				startActivity(intent);
				return true;
			case R.id.menu_back:
				finish();
				return true;
		}
		return false;
	}


	@Override
	public void onCreate(Bundle b) {
		// The theme must be set before super.onCreate so the layout inflates with it; the dark
		// theme is the default when the option is missing.
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(b);
		setContentView(R.layout.ras_v_ist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setTitle(getString(R.string.menu_Navig_TAS));

		if (getIntent().getExtras() != null)
			Mode = getIntent().getExtras().getString("Mode", "");
		else Mode = "";

		et_Vpr = findViewById(R.id.et_Vpr);
		et_Vist = findViewById(R.id.et_Vist);
		et_M = findViewById(R.id.et_M);
		et_H = findViewById(R.id.et_H);
		et_T = findViewById(R.id.et_T);
		et_dV = findViewById(R.id.et_dV);

		tv_Vpr = findViewById(R.id.tv_Vpr);
		tv_Vist = findViewById(R.id.tv_Vist);
		tv_H = findViewById(R.id.tv_H);
		tv_T = findViewById(R.id.tv_T);
		tv_dV = findViewById(R.id.tv_dV);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Labels are refreshed on every resume so unit changes made in Options appear on return.
		tv_Vpr.setText(getString(R.string.st_tvVist_V).concat(", ").concat(F.getV(Vist.this)));
		tv_Vist.setText(getString(R.string.st_tvNTS_V).concat(", ").concat(F.getV(Vist.this)));
		tv_H.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(Vist.this)));
		tv_T.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("°"));
		tv_dV.setText(getString(R.string.st_tvVist_dV).concat(", ").concat(F.getV(Vist.this)));
	}


	// очистка
	public void bt_Vpr_OnClick(View view) {
		et_Vpr.getText().clear();
	}

	public void bt_Vist_OnClick(View v) {
		et_Vist.getText().clear();
	}

	public void bt_M_OnClick(View v) {
		et_M.getText().clear();
	}


	/**
	 * Расчёт истинной воздушной скорости.
	 *
	 * @param ias   приборная воздушная скорость, м/с
	 * @param Hpol  высота, м
	 * @param T0    температура на высоте, К; если отрицательная - по СА
	 * @param dV    сумма поправок: инструментальная и аэродинамическая, м/с
	 * @param simpl если true - упрощённый расчёт (как на НЛ-10)
	 * @param r     результаты (может быть null):<br>0 - давление, Па<br>1 - скорость с поправками<br>
	 *              2 - индикаторная скорость<br>3 - скорость звука<br>4 - число Маха<br>
	 *              5 - истинная скорость по НЛ-10<br>6 - скоростной напор, кг/м2
	 * @return истинная воздушная скорость, м/с
	 */
	public static double TAS(double ias, double Hpol, double T0, double dV, boolean simpl, double[] r) {
		// Vsp is the instrument reading plus the corrections, the speed the rest of the method
		// works from.
		double Vsp = ias + dV;
		if (simpl) {
			// This returns before the negative-T0 substitution, so T0 is used exactly as passed
			// and r is left untouched.
			return Vsp * Math.sqrt(T0 / 288.15) / Math.pow(1 - Hpol * 2.26e-05, 2.628);
		}
		if(r != null)
			r[1] = Vsp;

		if (T0 < 0) T0 = get_T_MCA(Hpol);
		double P = get_Ph(Hpol, T0);
		if(r != null)
			r[0] = P;
		double Pk = P / F.G;// давление, кгс/м2

		// скорость звука на высоте
		double a = Math.sqrt(401.87402359999993 * T0);
		if(r != null)
			r[3] = a;

		// erat becomes F.G times the fourth power of Ro/(Hpol+Ro); at Hpol = 0 it equals F.G, so
		// Po and ro are 101325 and 1.225 divided by F.G.
		double erat = Ro / (Hpol + Ro);
		erat = Math.pow(erat, 2) * F.G * Math.pow(erat, 2);
		Po = 101325 / erat;
		ro = 1.225 / erat;

		// скоростной напор по скорости с поправками
		double q;
		// The threshold is about 340.29 m/s, the same as the speed of sound at 288.15 K; above it
		// the supersonic formula is used.
		if (Vsp > Math.sqrt(115799.99990033997))
			q = Q_M1(Vsp, Po);
		else
			q = Q_M0(Vsp, Po);
		if (r != null)
			r[6] = q;

		// a0 is the reference speed of sound from Pk and ro; it is used to pick the subsonic or
		// supersonic formula and to form Mach.
		double a0 = Math.sqrt(k * Pk / ro);
		double mid = Vsp / 2;
		// The bracket starts as [0, Vsp] and its bounds only move inward, so the solution is
		// assumed to lie inside it; if it does not, the search converges towards Vsp.
		double high = Vsp, low = 0;
		double qHigh = Vsp / a0 > 1 ? Q_M1(Vsp, Pk) : Q_M0(Vsp, Pk);
		double qLow = 0;
		double width;

		// поиск методом золотого сечения
		do {
			double qMid;
			if (mid / a0 > 1.0)
				qMid = Q_M1(mid, Pk);
			else
				qMid = Q_M0(mid, Pk);

			if (qMid < q) {
				low = mid;
				qLow = qMid;
			} else {
				high = mid;
				qHigh = qMid;
			}
			width = high - low;
			// The next point leans towards the bound whose q is nearer the target; for example,
			// with low 0 and high 100, when qHigh is closer, mid becomes 61.8.
			mid = Math.abs(q - qLow) > Math.abs(q - qHigh) ? low + 0.618 * width : high - 0.618 * width;
		} while (width > 0.001); // точность расчета, м/с

		// The loop stops once the bracket is 0.001 m/s or narrower, and the midpoint of that
		// bracket is taken as the indicated speed.
		double Ve = (low + high) / 2;
		if (r != null)
			r[2] = Ve;

		// Mach is formed against the reference speed a0, and the true airspeed returned below is
		// this Mach times the local speed of sound a.
		double Md = Ve / a0;// число Маха
		if (r != null)
			r[4] = Md;

		// Slot 5 holds the same simplified estimate that the simpl branch would return.
		if (r != null)
			r[5] = Vsp * Math.sqrt(T0 / 288.15) / Math.pow(1 - Hpol * 2.26e-05, 2.628);

		return a * Md;
	}


	/**
	 * Расчёт приборной воздушной скорости.
	 *
	 * @param tas   истинная воздушная скорость, м/с
	 * @param Hpol  высота, м
	 * @param T0    температура на высоте, К; если отрицательная - по СА
	 * @param dV    сумма поправок: инструментальная и аэродинамическая, м/с
	 * @param simpl если true - упрощённый расчёт (как на НЛ-10)
	 * @param r     результаты (может быть null), индексы как в TAS
	 * @return приборная воздушная скорость, м/с
	 */
	double IAS(double tas, double Hpol, double T0, double dV, boolean simpl, double[] r) {
		// Unlike TAS, the T0 substitution happens before the simplified branch, so the simplified
		// result also gets a standard temperature when T0 is negative.
		if (T0 < 0) T0 = get_T_MCA(Hpol);
		if (simpl) {
			return tas / Math.sqrt(T0 / 288.15) * Math.pow(1 - Hpol * 2.26e-05, 2.628) - dV;
		}

		double P = get_Ph(Hpol, T0);
		if (r != null)
			r[0] = P;

		double Pk = P / F.G;// давление, кгс/м2

		// скорость звука на высоте
		double a = Math.sqrt(401.87402359999993 * T0);
		if (r != null)
			r[3] = a;

		double erat = Ro / (Hpol + Ro);
		erat = Math.pow(erat, 2) * F.G * Math.pow(erat, 2);
		Po = 101325 / erat;
		ro = 1.225 / erat;

		double a0 = Math.sqrt(k * Pk / ro);
		// Mach comes from the true airspeed and the local speed of sound, and is then rescaled by
		// a0 to the indicated speed Ve.
		double Md = tas / a;// число Маха
		if (r != null)
			r[4] = Md;

		double Ve = Md * a0;
		if (r != null)
			r[2] = Ve;

		double q;
		if (Ve / a0 > 1)
			q = Q_M1(Ve, Pk);
		else
			q = Q_M0(Ve, Pk);
		if (r != null)
			r[6] = q;

		// The search looks for the speed whose q at Po matches; it starts at [Ve, 2Ve] and the
		// loop below widens the upper bound by Ve until qHigh reaches q; with tas = 0 both loops
		// end at once and Vi is 0.
		double low = Ve;
		double high = Ve * 2;
		// This is the same switching speed, about 340.29 m/s, that TAS uses for its corrected
		// speed.
		double aSea = Math.sqrt(115799.99990033997);
		double qLow = low > aSea ? Q_M1(low, Po) : Q_M0(low, Po);
		double qHigh;
		if (high > aSea)
			qHigh = Q_M1(high, Po);
		else
			qHigh = Q_M0(high, Po);

		// поиск верхней границы
		while (qHigh < q) {
			high += Ve;
			if (high > aSea)
				qHigh = Q_M1(high, Po);
			else
				qHigh = Q_M0(high, Po);
		}
		double mid = low + (high - low) / 2;
		double width;

		// поиск методом золотого сечения
		do {
			double qMid;
			if (mid > aSea)
				qMid = Q_M1(mid, Po);
			else
				qMid = Q_M0(mid, Po);

			if (qMid < q) {
				low = mid;
				qLow = qMid;
			} else {
				high = mid;
				qHigh = qMid;
			}
			width = high - low;
			mid = Math.abs(q - qLow) > Math.abs(q - qHigh) ? low + 0.618 * width : high - 0.618 * width;
		} while (width > 0.001);

		double Vi = (low + high) / 2.0;
		if (r != null)
			r[1] = Vi;

		if (r != null)
			r[5] = tas / Math.sqrt(T0 / 288.15) * Math.pow(1 - Hpol * 2.26e-05, 2.628) - dV;

		// Subtracting the corrections turns the found speed back into an instrument reading, the
		// inverse of Vsp = ias + dV in TAS.
		return Vi - dV; // Vпр = Vинд - dV
	}


	// скоростной напор, дозвуковое течение
	static double Q_M0(double V, double P) {
		// Subsonic compressible dynamic pressure P·((1 + 0.4·ro·V²/(2kP))^3.5 − 1); it uses the
		// static ro, so it needs a prior TAS or IAS call, and V = 0 gives 0.
		return P * (Math.pow(ro * 0.3999999999999999 * (V * V) / 2.0 / k / P + 1.0, 3.5000000000000004) - 1.0);
	}


	// скоростной напор, сверхзвуковое течение
	static double Q_M1(double V, double P) {
		double V2 = V * V;
		// Supersonic form used above the switching speed; like Q_M0, it depends on the static ro
		// set by the last solver call.
		return P * (2.4 * ro * V2 / 2.0 / k / P
				* Math.pow(5.76 * ro * V2 / (ro * 5.6 * V2 - 1.1199999999999997 * P), 2.5000000000000004) - 1.0);
	}

	// давление на высоте, Па
	static double get_Ph(double Hpol, double T0) {
		// Geometric height is converted to geopotential height; for example, 1000 m gives about
		// 999.84 m.
		double Far = Hpol * Ro / (Hpol + Ro);// геопотенциальная высота
		// температура на нижней границе слоя
		if (Far < 11000) {
			T0 += Far * 0.0065;
		} else if (Far >= 20000 && Far < 32000) {
			T0 -= (Far - 20000) * 0.001;
		} else if (Far >= 32000 && Far < 47000) {
			T0 -= (Far - 32000) * 0.0028;
		} else if (Far >= 51000 && Far < 71000) {
			T0 += (Far - 51000) * 0.0028;
		} else if (Far >= 71000 && Far < 85000) {
			T0 += (Far - 71000) * 0.002;
		}
		double base, ratio;
		// Each layer scales its base pressure; for example, at 1000 m with standard temperature,
		// T0 is restored to 288.15 and (1 − 6.499/288.15)^5.256 × 101325 gives about 89 880 Pa.
		if (Far < 11000) {
			base = 101325.0;
			ratio = Math.pow(1.0 - Far * 0.0065 / T0, 5.25587973947749);
		} else if (Far <= 20000) {
			base = 22632.0;
			ratio = Math.exp((Far - 11000.0) / -287.052874 * F.G / T0);
		} else if (Far <= 32000) {
			base = 5474.87;
			ratio = Math.pow((Far - 20000.0) * 0.001 / T0 + 1.0, -34.16321830660368);
		} else if (Far <= 47000) {
			base = 868.014;
			ratio = Math.pow((Far - 32000.0) * 0.0028 / T0 + 1.0, -12.201149395215602);
		} else if (Far <= 51000) {
			base = 110.906;
			ratio = Math.exp((Far - 47000.0) / -287.052874 * F.G / T0);
		} else if (Far <= 71000) {
			base = 66.9384;
			ratio = Math.pow(1.0 - (Far - 51000.0) * 0.0028 / T0, 12.201149395215602);
		} else if (Far <= 85000) {
			base = 3.95639;
			ratio = Math.pow(1.0 - (Far - 71000.0) * 0.002 / T0, 17.08160915330184);
		} else {
			base = 0.445681;
			ratio = Math.exp((Far - 85000.0) / -287.052874 * F.G / T0);
		}
		return ratio * base;
	}

	// температура по СА на высоте, К
	static double get_T_MCA(double Hpol) {
		// Standard temperature is piecewise linear in geopotential height and continuous at each
		// boundary; for example, 5000 gives 288.15 − 32.5 = 255.65 K.
		double Far = Hpol * Ro / (Hpol + Ro);// геопотенциальная высота
		if (Far < 11000) {
			return 288.15 - Far * 0.0065;
		} else if (Far < 20000) {
			return 216.65;
		} else if (Far < 32000) {
			return (Far - 20000) * 0.001 + 216.65;
		} else if (Far < 47000) {
			return (Far - 32000) * 0.0028 + 228.65;
		} else if (Far < 51000) {
			return 270.65;
		} else if (Far < 71000) {
			return 270.65 - (Far - 51000) * 0.0028;
		} else if (Far < 85000) {
			return 214.65 - (Far - 71000) * 0.002;
		}
		// Above 85000 the temperature is held constant.
		return 186.525;
	}
}
