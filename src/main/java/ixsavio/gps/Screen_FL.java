/*
 * A custom Android view that draws instrument overlays on top of the map screen. In onDraw it
 * paints coloured signal bands, an ILS indicator when the active route nears its last point, an
 * optional heading scale, a cross and radial grid, and the aircraft icon. Most inputs are static
 * fields of gps_Map, overlayRoute and overlayInfo, plus values in IxsaVio.Options. The constructor
 * computes the screen diagonal and then initScr_FL reads the options into fields. The ILS bitmap
 * is built on first need by drawILS, and getPlane falls back to drawDefaultPlane for the icon.
 */
package ixsavio.gps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Screen_FL extends View {
	/**
	 * The context the view was created with; onDraw casts it to gps_Map whenever its class is
	 * exactly gps_Map.
	 */
	Context ctx;
	Paint paint = new Paint();
	Rect bounds = new Rect(); // границы текста подписей шкалы
	/**
	 * Reused oval bounds for the grid arcs, so onDraw allocates nothing for them.
	 */
	RectF rF = new RectF();
	Bitmap  bmp_Plane, // иконка самолёта
	bmp_ILS; // иконка ILS
	/**
	 * Grid toggles; initScr_FL reloads them from options.
	 */
	boolean bSetka_Rad = true, bVert_Line = true, bHor_Line = true;
	int color_Plank, // цвет плашки на картинке ILS
	color_Plank2, // цвет плашки2 на картинке ILS на экране
	color_Line,// цвет линий сетки
	color_Rad, // цвет радиальных линий сетки
	w_Line,// толщина линий сетки
	w_Rad, // толщина радиальных линий
	w_Dec, // толщина декартовых линий
	color_Dec;// цвет декартовых линий сетки
	/**
	 * Static so the static icon builders can size icons from it. They recompute it while it is
	 * still below 1, which is the case before any view has been constructed.
	 */
	static float diagonal; // диагональ экрана
	static float ki_13_dY;// смещение шкалы по вертикали
	float width_ILS, // ширина линий ILS
	width_ILS_2; // ширина линий крестика ILS
	/**
	 * Headings in degrees, marked on the heading scale in route and bearing colours; a negative
	 * value hides the mark, and initScr_FL sets both to -1.
	 */
	double MPR, ZPU;
	double A_KRM, A_GRM;// MaxA ILS
	/**
	 * Zero until drawILS runs, which sets it to the bitmap side and then halves it, so it becomes
	 * the indicator radius.
	 */
	int size_ILS;// половина размера картинки ILS
	/**
	 * The bo_Sign flags choose colours for the top band, and the bo_Sign_B flags do the same for
	 * the side band.
	 */
	boolean show_Plane = false, show_ILS = false, bo_Sign_1 = false,
			bo_Sign_2 = false, bo_Sign_3 = false, bo_Sign_B_1 = false,
			bo_Sign_B_2 = false, bo_Sign_B_3 = false, bo_Sign_RWE_1 = false,
			bo_Sign_RWE_2 = false, bo_Sign_RWE_3 = false;
	/**
	 * Mode labels indexed by gps_Map.mode_ILS, from 0 to 3.
	 */
	String[] s_ils;
	// данные для отрисовки шкалы курса
	float ki_13_grad, ki_13_size_font, ILS_mode_size_font;
	int ki_13_M_krat, ki_13_L_krat, ki_13_W_Line_1, ki_13_W_Line_5,
			ki_13_W_Line_10, ki_13_L_Line_1, ki_13_L_Line_5, ki_13_L_Line_10,
			color_ki_13;

	/**
	 * Computes the diagonal as sqrt(w²+h²), e.g. 1080x1920 gives about 2203 px. initScr_FL must
	 * run after this because ILS line widths and scale tick lengths are derived from the diagonal.
	 */
	public Screen_FL(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.ctx = context;
		diagonal = (float) Math.sqrt(getResources().getDisplayMetrics().widthPixels
                * getResources().getDisplayMetrics().widthPixels
				+ getResources().getDisplayMetrics().heightPixels
				* getResources().getDisplayMetrics().heightPixels);
		s_ils = new String[] { this.ctx.getString(R.string.ils_GPS_Ht),
				this.ctx.getString(R.string.ils_GPS_Hs),
				this.ctx.getString(R.string.ils_QFE),
				this.ctx.getString(R.string.ils_QNH) };
		initScr_FL();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x1, y1;
		float _x1, _x2, _y2;
		int l = 0;
		paint.setStyle(Paint.Style.FILL);
		// Each later if overrides the colour, so the highest active level wins. For example,
		// bo_Sign_1 and bo_Sign_3 together give the third colour.
		if (bo_Sign_1||bo_Sign_RWE_1) {
			paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_1",
					0x8000FF00));
		}
		if (bo_Sign_2||bo_Sign_RWE_2) {
			paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_2",
					0x80FFFF00));
		}
		if (bo_Sign_3||bo_Sign_RWE_3) {
			paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_3",
					0x80FF0000));
		}
		if (bo_Sign_1 || bo_Sign_2 || bo_Sign_3||bo_Sign_RWE_1||bo_Sign_RWE_2||bo_Sign_RWE_3) {
			// With the heading scale on, the band starts at twice the long tick length instead of
			// 0; it always ends at one fifth of the height.
			l=IxsaVio.Options.getBoolean("sw_Ki_13", false)?
					ki_13_L_Line_10*2:0;
			canvas.drawRect(0, l, getWidth(), getHeight()/5f, paint);
		}
		// Same precedence for the side band: the last true flag sets the colour.
		if (bo_Sign_B_1) {
			paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_1",
					0x8000FF00));
		}
		if (bo_Sign_B_2) {
			paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_2",
					0x80FFFF00));
		}
		if (bo_Sign_B_3) {
			paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_3",
					0x80FF0000));
		}
		// Only on gps_Map. The band fills the left fifth when tv_LBU_L shows text, otherwise the
		// right fifth.
		if ((bo_Sign_B_1 || bo_Sign_B_2 || bo_Sign_B_3)
				&& ((Activity) ctx).getClass().equals(gps_Map.class)) {
			if (((gps_Map) ctx).tv_LBU_L.getText().length() > 0) {
				l=IxsaVio.Options.getBoolean("sw_Ki_13", false)?
						ki_13_L_Line_10*2:0;
				canvas.drawRect(0, l, getWidth()/5f, getHeight(), paint);
			}
			else {
				l=IxsaVio.Options.getBoolean("sw_Ki_13", false)?
						ki_13_L_Line_10*2:0;
				canvas.drawRect(4*getWidth()/5f, l, getWidth(), getHeight(), paint);
			}
		}
		// The conditions short-circuit, so ils_Route is checked for null before its ppms list is
		// read.
		if ( // показываем ILS
		// при маршруте
		gps_Map.ils_Route != null
				&&
				// при разворотах не показываем ILS
				gps_Map.N_rou_Active < 0

				&&

				// дошли до последнего ППМ
				gps_Map.N_ppm_Active == gps_Map.ils_Route.ppms.size() - 1

				&&

				// отклонение ЛБУ в пределах допуска
				Math.abs(overlayRoute.S_lbu) < IxsaVio.Options.getInt("ILS_LBU",
						1200)

				&&

				// дошли близко до последнего ППМ
				overlayRoute.D_os < IxsaVio.Options.getInt("ILS_D", 30000)

				&&

				// при включённой опции не показываем ILS при обратном курсе
				(!IxsaVio.Options.getBoolean("sp_ILS_MKobr", false) || !(Math
						.abs(overlayRoute.Co) > 90))

				&&

				// высота над ВПП меньше заданной
				((gps_Map.cur_H - gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms
						.size() - 1).H) < IxsaVio.Options.getInt(
						"ILS_H_RWE", 900))) {
			// Built once from the current view size; a later size change does not rebuild it.
			if (bmp_ILS == null) {
				drawILS(getHeight(), getWidth());
			}
			// Left offset that centres the 2*size_ILS square. For example, in a 1920x1080 view
			// size_ILS is 540, so _ILS is (1920-1080)/2 = 420.
			float _ILS = (getWidth() - 2 * this.size_ILS) / 2f;
			// When hidden, the deviations and the text list are still computed; only the bitmap
			// and bars are skipped.
			show_ILS = gps_Map.bo_ILS;
			if (show_ILS) {
				canvas.drawBitmap(bmp_ILS, _ILS, 0f, paint);
			}
			PPM rpILS = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms
					.size() - 1);

			// Lateral angle in degrees from asin(S_lbu/(D_os+3000)). For example, S_lbu 500 and
			// D_os 7000 give asin(0.05), about 2.87°, which is then clamped to ±A_KRM, so 2 with
			// the default.
			double dA = Math.toDegrees(Math.asin(overlayRoute.S_lbu
					/ (overlayRoute.D_os + 3000d)));
			dA = Math.max(-A_KRM, dA);
			dA = Math.min(A_KRM, dA);
			paint.setStrokeWidth(width_ILS_2);
			paint.setColor(color_Plank);
			// Maps dA in [-A_KRM, A_KRM] to x in [2*size_ILS, 0]: dA 0 puts the bar at the centre,
			// and +A_KRM puts it on the left edge.
			x1 = (float) (size_ILS * (1 - dA / A_KRM));
			if (show_ILS) {
				canvas.drawLine(_ILS + x1, size_ILS / 4f, _ILS + x1, 1.75f
						* size_ILS, paint);
			}
			// отклонение от глиссады в зависимости от режима ILS
			switch (gps_Map.mode_ILS) {
			default:
			case 0:
				dA = rpILS.Vy
						- Math.toDegrees(Math
								.atan((gps_Map.cur_H - rpILS.U)
										/ (overlayRoute.D_os + gps_Map.D_PTP + 3000d)));
				break;
			case 1:
				dA = rpILS.Vy
						- Math
								.toDegrees(Math
										.atan((gps_Map.cur_H + gps_Map.dH + 3000
												* Math.tan(Math.toRadians(rpILS.Vy)))
												/ (overlayRoute.D_os
														+ gps_Map.D_PTP + 3000d)));
				break;
			case 2:
				dA = rpILS.Vy
						- Math
								.toDegrees(Math
										.atan((gps_Map.cur_H_bar + Math.tan(Math
												.toRadians(rpILS.Vy)) * 3000)
												/ (overlayRoute.D_os
														+ gps_Map.D_PTP + 3000d)));
				break;
			case 3:
				dA = rpILS.Vy
						- Math.toDegrees(Math
								.atan((gps_Map.cur_H_bar - rpILS.U)
										/ (overlayRoute.D_os + gps_Map.D_PTP + 3000d)));
				break;
			}
			// Turns the still unclamped angle back into a height difference over the same
			// distance, converted from metres to the user's height unit.
			long ilsDHb = Math.round(F.toH(
					(overlayRoute.D_os + gps_Map.D_PTP + 3000)
							* Math.tan(Math.toRadians(dA)),
					"m", F.getH(ctx)));
			// Required minus current vertical speed, converted from m/s to the user's unit.
			double ilsDVy = F.toVy(gps_Map.Vy_r
					- gps_Map.cur_Vy, "m/s", F
					.getVy(ctx));
			// The list is cleared and refilled on every draw. When |Co|>90 and ILS_Minus_D is set,
			// the distances get a leading minus.
			if (IxsaVio.Options.getBoolean("sw_ILS_List", true)) {
				if (gps_Map.aa_ILS.getCount() > 0)
					gps_Map.aa_ILS.clear();
				// добавим до ППМ
				gps_Map.aa_ILS.add(String
						.format(Locale.ROOT, "D=∠%s%.1f", Math
								.abs(overlayRoute.Co) > 90
								&& IxsaVio.Options.getBoolean(
										"ILS_Minus_D", false) ? "-" : "",
								F
										.toS(overlayRoute.D_os
														- rpILS.Gt,
														"m",
														F.getS(ctx))));
				// если есть расстояние от ППД, то добавим дистанцию до торца
				// ВПП
				if (rpILS.Gt > 0) {
					// DL is added only when the point has a positive Gt; the D line above
					// subtracts Gt from D_os.
					gps_Map.aa_ILS.add(String
							.format(
									Locale.ROOT,
									"DL=∠%s%.1f",
									Math.abs(overlayRoute.Co) > 90
											&& IxsaVio
													.Options
													.getBoolean(
															"ILS_Minus_D",
															false) ? "-" : "",
									F.toS(
											overlayRoute.D_os,
											"m",
											F.getS(ctx))));
				}
				gps_Map.aa_ILS.add("dH=∠" + (ilsDHb > 0 ? "+" : "") + ilsDHb);
				// Values below 100, negatives included, go through RoundToStr with 10; larger
				// values are rounded to a whole number.
				gps_Map.aa_ILS.add("dVy=∠"
						+ (ilsDVy > 0 ? "+" : "")
						+ (ilsDVy < 100 ? F
								.RoundToStr(ilsDVy, 10) : Math
								.round(ilsDVy)));
				// Only gps_Map provides setWrapWidthILS, so the call is guarded by the class
				// check.
				if (((Activity) ctx).getClass().equals(gps_Map.class)
						&& gps_Map.aa_ILS != null
						&& gps_Map.aa_ILS.getCount() > 0)
					((gps_Map) ctx).setWrapWidthILS();
			}
			// Clamping happens only after dH has been taken from the raw angle, so the text is not
			// limited by A_GRM.
			dA = Math.max(-A_GRM, dA);
			dA = Math.min(A_GRM, dA);
			// Maps +A_GRM to the top (0) and -A_GRM to 2*size_ILS. For example, size_ILS 540,
			// A_GRM 0.25 and dA 0.125 give y = 270.
			y1 = (float) (size_ILS * (1 - dA / A_GRM));
			if (show_ILS) {
				paint.setColor(color_Plank2);
				canvas.drawLine(_ILS + size_ILS / 4f, y1, _ILS + 1.75f
						* size_ILS, y1, paint);
				// название режима
				paint.setTextSize(ILS_mode_size_font);
				// The label is drawn at the lower left, with its baseline 10 px above the bitmap
				// bottom; a mode outside 0 to 3 draws no label.
				switch (gps_Map.mode_ILS) {
				case 1:
					paint.setColor(0xFF204010);
					canvas.drawText(s_ils[1], 0, 2 * size_ILS - 10, paint);
					break;
				case 0:
					paint.setColor(0xFF404000);
					canvas.drawText(s_ils[0], 0, 2 * size_ILS - 10, paint);
					break;
				case 2:
					paint.setColor(0xFF006000);
					canvas.drawText(s_ils[2], 0, 2 * size_ILS - 10, paint);
					break;
				case 3:
					paint.setColor(0xFF0000FF);
					canvas.drawText(s_ils[3], 0, 2 * size_ILS - 10, paint);
					break;
				}
			}
		}
		else {
			show_ILS = false;
		}
		if (IxsaVio.Options.getBoolean("sw_Ki_13", false)
				&& ((Activity) ctx).getClass().equals(gps_Map.class)
				&& ((gps_Map) ctx).tv_dM != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			// Pixels per degree, since the view spans 2*ki_13_grad degrees. For example, 1080 px
			// and 30 give 18.
			float _100 = getWidth() / ki_13_grad / 2f;// ширина деления в
			// пикселях
			float dKtr = (float) F.to360(gps_Map.cur_K - gps_Map.dM - ki_13_grad);
			l = (int) (dKtr + 1);
			// на какой пиксел попадает деление
			float ktPx = (l - dKtr) * _100;
			paint.setTextSize(ki_13_size_font);
			paint.getTextBounds("0", 0, 1, bounds);
			// Background strip tall enough for the longest tick, the labels and a small gap.
			paint.setColor(IxsaVio.Options.getInt("color_ki_13_fon",
					0x80FFFFFF));
			canvas.drawRect(0, ki_13_dY, getWidth(), ki_13_dY
					+ (ki_13_L_Line_10 + 7 + bounds.height()), paint);
			// Steps one degree per pass until past the right edge, wrapping l with F.to360.
			while (ktPx < getWidth()) {
				y1 = ki_13_L_Line_1;
				paint.setStrokeWidth(ki_13_W_Line_1);
				// The 10 test runs after the 5 test, so multiples of 10 get the long tick.
				if (l % 5 == 0) {
					y1 = ki_13_L_Line_5;
					paint.setStrokeWidth(ki_13_W_Line_5);
				}
				if (l % 10 == 0) {
					y1 = ki_13_L_Line_10;
					paint.setStrokeWidth(ki_13_W_Line_10);
				}
				// Ticks are drawn only on multiples of ki_13_L_krat. A colour with zero alpha,
				// which is the default 0, borrows tv_dM's text colour.
				if (l % ki_13_L_krat == 0) {
					if (Color.alpha(color_ki_13) < 1)
						paint.setColor(((gps_Map) ctx).tv_dM.getCurrentTextColor());
					else
						paint.setColor(color_ki_13);
					canvas.drawLine(ktPx, ki_13_dY, ktPx, y1 + ki_13_dY, paint);
				}
				// The mark sits at fraction z inside [l, l+1]. For example, ZPU 352.3 with l 352
				// gives z 0.3, so x is ktPx+0.3*_100.
				if (ZPU >= 0) {
					float z = (float) (ZPU - l);
					if (z <= 1f && z >= 0f) {
						paint.setStrokeWidth(1.2f * ki_13_W_Line_10);
						paint.setColor(gps_Map.color_Route);
						canvas.drawLine(ktPx + _100 * z, ki_13_dY,
								ktPx + _100 * z, ki_13_L_Line_10 + ki_13_dY,
								paint);

					}
				}
				if (MPR >= 0) {
					float z = (float) (MPR - l);
					if (z <= 1f && z >= 0f) {
						paint.setStrokeWidth(1.2f * ki_13_W_Line_10);
						paint.setColor(gps_Map.color_Peleng);
						canvas.drawLine(ktPx + _100 * z, ki_13_dY, ktPx + _100
								* z, ki_13_L_Line_10 + ki_13_dY, paint);
					}
				}
				// Labels are drawn every ki_13_M_krat degrees and zero-padded to three digits,
				// e.g. 5 becomes "005°". Multiples of 10 use the full font, others five sixths of
				// it.
				if (l % ki_13_M_krat == 0) {
					y1 = ki_13_L_Line_10 + 5 + ki_13_dY;
					if (l % 10 == 0) {
						paint.setTextSize(ki_13_size_font);
					} else {
						paint
								.setTextSize(5 * ki_13_size_font / 6);
					}
					paint.getTextBounds("0", 0, 1, bounds);
					if (Color.alpha(color_ki_13) < 1)
						paint.setColor(((gps_Map) ctx).tv_dM
								.getCurrentTextColor());
					else
						paint.setColor(color_ki_13);
					canvas
							.drawText(
									(l < 100 ? "0" : "")
											+ (l < 10 ? "0" : "") + l
											+ "°", ktPx, y1 + bounds.height() + 1,
									paint);
				}
				ktPx += _100;
				l = F.to360(l+1);
			}
			// The mode label in the ILS block relies on LEFT alignment, so it is restored here.
			paint.setTextAlign(Paint.Align.LEFT);
		}
		// The grid is centred at (w2, h2) from overlayInfo, and h2 also serves as the outer
		// radius.
		float h2 = overlayInfo.h2; // радиус сетки
		x1 = overlayInfo.w2;
		y1 = h2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color_Line);// линию рисуем
		paint.setStrokeWidth(w_Line); // с заданной шириной и цветом

		// When gps_Map.bo_sever is set, the canvas is rotated by cur_K about the aircraft's screen
		// point and is not restored, so the rest of the grid and the icon are drawn rotated. The
		// horizontal line is lengthened by x1 at each end to cover the rotated view.
		if (((Activity) ctx).getClass().equals(gps_Map.class)
				&& gps_Map.bo_sever) {
			Point p = ((gps_Map) ctx).mapView.getProjection().toPixels(gps_Map.cur_GP, null);
			canvas.rotate((float)gps_Map.cur_K, p.x, p.y);
			if (bHor_Line) {
				_x1 = -1f * x1;
				_x2 = 1f * (getWidth() + x1);
				canvas.drawLine(_x1, p.y, _x2, p.y, paint);
			}
			x1 = p.x;
			y1 = p.y;
		}
		else {
			if (bHor_Line)
				canvas.drawLine(0f, y1, getWidth(), y1, paint);
		}
		// Runs from the top of the outer arc down to the bottom of the view.
		if (bVert_Line)
			canvas.drawLine(x1, y1 - h2, x1, getHeight(), paint);
		// радиальные линии через 15 градусов
		if (bSetka_Rad) {
			paint.setColor(color_Rad);
			paint.setStrokeWidth(w_Rad);
			// i from -1 to 13 gives -15° to 195° in 15° steps. i = 0, 6 and 12 (0°, 90° and 180°)
			// are skipped because those directions lie on the cross lines.
			for (int i = -1; i < 14; i++) {
				if ((i % 6) != 0) {
					_x2 = (float) Math.cos(Math.toRadians(15 * i)) * h2;
					_y2 = (float) Math.sin(Math.toRadians(15 * i)) * h2;
					canvas.drawLine(x1, y1, x1 - _x2, y1 - _y2, paint);
				}
			}
			// Two arcs, at radius h2 and h2/2, sweep 210° from 165°, which matches the -15° to
			// 195° spokes on the upper side.
			rF.set(x1 - h2, y1 - h2, x1 + h2, y1 + h2);
			canvas.drawArc(rF, 165f, 210f, false, paint);
			rF.set(x1 - h2 / 2f, y1 - h2 / 2f, x1 + h2 / 2f, y1 + h2 / 2f);
			canvas.drawArc(rF, 165f, 210f, false, paint);
		}
		if (show_Plane) {
			// The icon shows if the sw_Plane_Setka option is on or gps_Map's iv_To is invisible.
			if (IxsaVio.Options
					.getBoolean("sw_Plane_Setka", true)
					|| ((gps_Map) ctx).iv_To.getVisibility() == View.INVISIBLE) {
				canvas.drawBitmap(bmp_Plane, x1 - bmp_Plane.getWidth() / 2f, y1
						- bmp_Plane.getHeight() / 2f, paint);
			}
		}
	}

	/**
	 * Fills a square of side min(h,w), sets size_ILS to half of it, and puts dots at 2/6 to 5/6 of
	 * the radius along the four axes, for 16 dots in all. It also draws an outer circle and a
	 * 1/6-radius ring. For example, side 1080 puts dots 180, 270, 360 and 450 px from the centre.
	 * The shared paint is left in STROKE style; onDraw sets the colour and stroke width again
	 * before drawing the bars.
	 */
	void drawILS(int h, int w) {
		float x, y;
		size_ILS = Math.min(h, w);
		bmp_ILS = Bitmap.createBitmap(size_ILS, size_ILS,
				Bitmap.Config.ARGB_8888);
		size_ILS /= 2;
		Canvas bmpCanvas = new Canvas(bmp_ILS);

		paint.setColor(IxsaVio.Options.getInt("color_ILS_fon", 0x40000000));
		paint.setStyle(Paint.Style.FILL);

		bmpCanvas.drawRect(0f, 0f, bmp_ILS.getWidth(), bmp_ILS.getHeight(),
				paint);
		paint.setColor(IxsaVio.Options.getInt("color_ILS_line", Color.WHITE));
		for (int i = 2; i < 6; i += 1) {
			x = size_ILS - i * size_ILS / 6f;
			y = size_ILS;
			bmpCanvas.drawCircle(x, y, width_ILS_2, paint);
			x = size_ILS + i * size_ILS / 6f;
			y = size_ILS;
			bmpCanvas.drawCircle(x, y, width_ILS_2, paint);
			x = size_ILS;
			y = size_ILS - i * size_ILS / 6f;
			bmpCanvas.drawCircle(x, y, width_ILS_2, paint);
			x = size_ILS;
			y = size_ILS + i * size_ILS / 6f;
			bmpCanvas.drawCircle(x, y, width_ILS_2, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width_ILS);
		bmpCanvas.drawCircle(size_ILS, size_ILS, size_ILS, paint);
		bmpCanvas.drawCircle(size_ILS, size_ILS, size_ILS / 6f, paint);
	}

	static Bitmap drawDefaultPlane(Context ctx) {
		if (diagonal < 1f)
			diagonal = (float) Math.sqrt(ctx.getResources().getDisplayMetrics().widthPixels
                    * ctx.getResources().getDisplayMetrics().widthPixels
					+ ctx.getResources().getDisplayMetrics().heightPixels
					* ctx.getResources().getDisplayMetrics().heightPixels);

		// The side is diagonal times icon_Plane_Size, falling back to 5% when the product is under
		// 1 px.
		int dp = (int) (diagonal * IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f));
		if (dp < 1) {
			dp = (int) (diagonal * 0.05f);
		}
		Bitmap bmp = Bitmap.createBitmap(dp, dp, Bitmap.Config.ARGB_8888);
		Canvas bmpCanvas = new Canvas(bmp);
		// The width is forced odd and at least 3. For odd w, Math.round(w/2f)*2-1 gives back w, so
		// dp 110 gives width 9 and stroke 9.
		int width = dp / 12;
		if (width % 2 == 0)
			width++;
		if (width < 3)
			width = 3;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(Math.round(width / 2f) * 2 - 1);
		paint.setColor(IxsaVio.Options.getInt("color_GPS_Default_AirCraft", 0xFF444444));
		// A cross drawn from a body line (from dp/5 down), wings at mid-height and a tail bar at
		// 7/8.
		bmpCanvas.drawLine(dp / 2f, dp / 5f, dp / 2f, dp, paint);
		bmpCanvas.drawLine(dp / 5f, dp / 2f, 4 * dp / 5f, dp / 2f, paint);
		bmpCanvas.drawLine(3 * dp / 8f, 7 * dp / 8f, 5 * dp / 8f,
				7 * dp / 8f, paint);
		paint.setStrokeWidth(1);
		// The XOR flips RGB but keeps alpha, giving a 1 px contrasting centre line over each wide
		// stroke.
		paint.setColor(paint.getColor()^0x00FFFFFF);
		bmpCanvas.drawLine(dp / 2f, dp / 4f, dp / 2f, dp, paint);
		bmpCanvas.drawLine(dp / 5f, dp / 2f, 4 * dp / 5f, dp / 2f, paint);
		bmpCanvas.drawLine(3 * dp / 8f, 7 * dp / 8f, 5 * dp / 8f,
				7 * dp / 8f, paint);
		return bmp;
	}

	public static Bitmap getPlane(String fName, Context ctx) {
		if (diagonal < 1f)
			diagonal = (float) Math.sqrt(ctx.getResources().getDisplayMetrics().widthPixels
                    * ctx.getResources().getDisplayMetrics().widthPixels
					+ ctx.getResources().getDisplayMetrics().heightPixels
					* ctx.getResources().getDisplayMetrics().heightPixels);
		// Any name not ending in .png, including the default, gives the drawn icon.
		if (fName == null || !fName.endsWith(".png")) {
			return drawDefaultPlane(ctx);
		}
		else{
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the dimensions. The loop halves at least once, so scale is
				// at least 2: 1200x800 gives 600x400 at 2, then 300x200 at 4.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(IxsaVio.pathIxsaVio
						+ "GPSMap/Icons/" + fName, options);
				int iconWidth = options.outWidth;
				int iconHeight = options.outHeight;
				int scale = 1;
				do {
					iconWidth /= 2;
					iconHeight /= 2;
					scale *= 2;
				} while (iconWidth > 500 || iconHeight > 500);
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				Bitmap src = BitmapFactory.decodeFile(IxsaVio.pathIxsaVio
						+ "GPSMap/Icons/" + fName, options);
				// The decoded image is centred in a transparent square so that scaling to dp x dp
				// keeps its aspect ratio. When dp is 0 or less, the square is returned at its own
				// size.
				int ss = Math.max(src.getWidth(), src.getHeight());
				Bitmap bmp = Bitmap.createBitmap(ss, ss,
						Bitmap.Config.ARGB_8888);
				Canvas bmpCanvas = new Canvas(bmp);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				bmpCanvas.drawBitmap(src, ((bmp.getWidth() - src.getWidth())) / 2f,
						((bmp.getHeight() - src.getHeight())) / 2f, paint);
				int dp = (int) (diagonal * IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f));
				if (dp > 0) {
					bmp = Bitmap.createScaledBitmap(bmp, dp, dp, true);
				}
				return bmp;
			} catch (OutOfMemoryError e) {
				System.gc();
				IxsaVio.Options.edit().putString("icon_Plane_Name",
						ctx.getString(R.string.st_Default)).apply();
				return drawDefaultPlane(ctx);
			} catch (Exception e) {
				IxsaVio.Options.edit().putString("icon_Plane_Name",
						ctx.getString(R.string.st_Default)).apply();
				return drawDefaultPlane(ctx);
			}
		}
		
		
	}

	void initScr_FL() {// инициализируем переменные
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		// The base ILS line width is diagonal/270 with a floor of 3, e.g. 2203 gives about 8.16.
		// The doubled value is used for the dot radius and the bar stroke.
		width_ILS = diagonal / 270f;
		if (width_ILS < 3)
			width_ILS = 3;
		width_ILS_2 = 2 * width_ILS;
		// 16 dp converted to pixels with the display density.
		ILS_mode_size_font = ctx.getResources().getDisplayMetrics().density * 16;
		bSetka_Rad = IxsaVio.Options
				.getBoolean("cbp_GPS_Setka", true);
		bVert_Line = IxsaVio.Options.getBoolean(
				"sw_Vert_Line", true);
		bHor_Line = IxsaVio.Options.getBoolean(
				"sw_Hor_Line", true);
		// Картинка самолета
		bmp_Plane = getPlane(IxsaVio.Options.getString("icon_Plane_Name",
				"default"), ctx);
		color_Plank = IxsaVio.Options.getInt("color_ILS_plank",
				0xFFFF00FF);
		color_Plank2 = IxsaVio.Options.getInt(
				"color_ILS_plank2", 0xFFFF00FF);
		color_Line = IxsaVio.Options
				.getInt("color_Setka_Line", Color.BLACK);
		color_Rad = IxsaVio.Options.getInt("color_Setka_Rad",
				Color.BLACK);
		color_Dec = IxsaVio.Options.getInt("color_Setka_Dec",
				Color.BLACK);
		w_Line = IxsaVio.Options.getInt("Width_Setka_Line", 1);// линии сетки

		w_Rad = IxsaVio.Options.getInt("Width_Setka_Rad", 1);
		w_Dec = IxsaVio.Options.getInt("Width_Setka_Dec", 1);

		// шкала курса
		ki_13_grad = IxsaVio.Options.getInt("ki_13_Grad", 30);// половина
		// ширины шкалы в градусах
		ki_13_M_krat = IxsaVio.Options.getInt("ki_13_M_Krat", 5);// кратность
		// подписываемых делений
		ki_13_L_krat = IxsaVio.Options.getInt("ki_13_L_Krat", 1);// кратность
		// рисуемых делений
		ki_13_dY=getHeight()*(IxsaVio.Options.getFloat("ki_13_dPx", 0f)/100f);
		ki_13_size_font = IxsaVio.Options.getInt("ki_13_Size_Font", 12)
				* ctx.getResources().getDisplayMetrics().density;// размер текста
		// кратных делений п/п
		ki_13_W_Line_1 = IxsaVio.Options.getInt("ki_13_W_Line_1", 1);// толщина
		// малых
		// линий
		// п/п
		ki_13_W_Line_5 = IxsaVio.Options.getInt("ki_13_W_Line_5", 3);// толщина
		// средних
		// линий
		// п/п

		ki_13_W_Line_10 = IxsaVio.Options.getInt("ki_13_W_Line_10", 5);// толщина
		// больших
		// линий
		// п/п
		ki_13_L_Line_1 = IxsaVio.Options.getInt("ki_13_L_Line_1", Math
				.round(diagonal / 120f));// длина
		// малой линии
		ki_13_L_Line_5 = IxsaVio.Options.getInt("ki_13_L_Line_5", Math
				.round(diagonal / 90f));// длина
		// средней линии
		ki_13_L_Line_10 = IxsaVio.Options.getInt("ki_13_L_Line_10", Math
				.round(diagonal / 60f));// длина
		// большой
		// линии
		color_ki_13 = IxsaVio.Options.getInt("color_ki_13_text", 0);
		MPR = -1d;
		ZPU = -1d;
		// Full-scale deflection limits in degrees, compared with the dA values in onDraw.
		A_KRM = IxsaVio.Options.getFloat("ILS_Max_A_KRM", 2.0f);
		A_GRM = IxsaVio.Options.getFloat("ILS_Max_A_GRM", 0.25f);
	}

}
