/*
 * Builds an elevation profile of the active route in gps_Map, sampling ground height every dX
 * metres along its points and optionally writing a CSV table and a 2000x1200 PNG chart next to the
 * route file. The constructor reads the options Bundle, and loadInBackground walks the route legs
 * and calls put_H_GP for each sample. That method shares the bitmap, canvas, paint, CSV buffer and
 * the current leg name through fields. Progress and the final result go to
 * frag_Dialog_Load_DB.handler as Bundle messages, through endLoad for the final result.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

public class load_Prof_Route extends AsyncTaskLoader<String>
{
	/**
	 * D_rou is the summed leg length S of the route's ppms, and H_max is the height that maps to
	 * the top of the chart; both scale every x and y on the canvas.
	 */
	private float D_rou, H_max;
	private Bitmap bmp	= null;
	private Canvas canvas	= null;
	private Paint paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private float dX, dH;
	private boolean bo_PNG, bo_CSV;
	/**
	 * Localised strings used for the CSV header, the error result and the distance unit suffix.
	 */
	private String st_err, st_PPM, st_Route, st_S;
	private StringBuilder sb_csv;
	/**
	 * Name of the ppm whose leg is being sampled; put_H_GP writes it into each CSV row.
	 */
	private String sName;

	public load_Prof_Route(Context context, Bundle params)
	{
		super(context);
       	if (params != null)
    	{
        	// dX is the sampling step in metres and dH the spacing of horizontal grid lines; a
        	// missing dX stays -1 so loadInBackground rejects the job.
        	dX			= params.getInt("dX", -1);
        	dH			= params.getInt("dH", 0);
    		bo_PNG		= params.getBoolean("bo_PNG", true);
    		bo_CSV		= params.getBoolean("bo_CSV", true);
    		st_err		= context.getString(R.string.st_Error);
    		st_PPM		= context.getString(R.string.GPS_PPM_Type);
    		st_Route	= context.getString(R.string.GPS_Route);
    		st_S		= F.getS(context);
    		sb_csv		= new StringBuilder();
    	}
       	else dX = -1f;
	}

	@Override
	public String loadInBackground()
	{
		// At least two ppms are needed to form one leg; the error text is also sent to the dialog
		// so it can close.
		if (dX < 1 || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 2)
		{
			endLoad(st_err);
			return st_err;
		}

		if (bo_PNG)
		{
			bmp		= Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
			canvas	= new Canvas(bmp);

			paint.setColor(0xFFAAF0FF);
			canvas.drawPaint(paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1f);
		}
		// The header is written only when bo_CSV is set, and put_H_GP relies on a non-empty buffer
		// to decide whether to add rows.
		if (bo_CSV) sb_csv.append(st_PPM).append(",D_").append(st_PPM).append(",D_").append(st_Route).append(",H");

		D_rou			= 0;
		H_max			= 0;
		// The last ppm's S is not counted, since it has no following leg; its height is also left
		// out of H_max.
		for (int i = 0; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-1; i++)
		{
			D_rou		+= gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).S;
			H_max		= (float) Math.max(H_max, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H);
		}
		// A route of all-zero heights would divide by zero in the y formula, so 1000 m is used as
		// the scale instead.
		if (H_max == 0) H_max	= 1000;

		int S			= 0;
		int d			= 0;
		float s			= 0;

		for (int i = 0; i < gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.size()-1; i++)
		{
			// A positive altitude on a route point holds the 1-based index of the ppm that starts
			// a new leg there, so n is the 0-based ppm index.
			if (gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).getAltitude() > 0.0d)
			{
				int n		= (int) gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).getAltitude()-1;
				sName		= gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).Name;
				// d becomes the distance from the route start to this ppm; entering ppm 2 after
				// legs of 400 and 600 m gives d = 1000. The in-leg distance s restarts at 0.
				if (n > 0) d		+= gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n-1).S;
				s			= 0;

				Message msg	= new Message();
				Bundle b	= new Bundle();

				b.putInt("type", 0);
				b.putString("msg", sName);
				b.putInt("cur_1", d);
				b.putInt("cur_2", Math.round(D_rou));
				msg.setData(b);
				if (frag_Dialog_Load_DB.handler != null) frag_Dialog_Load_DB.handler.sendMessage(msg);
			}

			S		= gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).distanceTo(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i+1));
			double t = gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).bearingTo(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i+1));
			// Samples fall at 0, dX, 2dX and so on below S; with S = 250 and dX = 100 they fall at
			// 0, 100 and 200, and s grows by 100, 100 and 50.
			for (int j = 0; j < S; j += dX)
			{
				put_H_GP( gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).destinationPoint(j, (float) (t)), s, d + s );
				s += Math.min(dX, S - j);
			}
			// Type 1 reports progress after each segment, while type 0 above also carries the new
			// leg's name.
			if (frag_Dialog_Load_DB.handler != null)
			{
				Message msg	= new Message();
				Bundle b	= new Bundle();

				b.putInt("type", 1);
				b.putInt("cur_1", d);
				b.putInt("cur_2", Math.round(D_rou));
				msg.setData(b);
				frag_Dialog_Load_DB.handler.sendMessage(msg);
			}
		}
		sName		= gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-1).Name;
		// The loop stops before the last route point, so it is sampled here under the last ppm's
		// name.
		put_H_GP( gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.size()-1), s+S, D_rou );

 		// Save csv
		if (bo_CSV)
		{
			try
			{
				Files.writeFile(gps_Map.routes.get(gps_Map.N_rou_Active).name.replace(".gpx", "(H).csv"), sb_csv.toString());
			}
			catch (IOException e)
			{
				endLoad("error");
				return "error";
			}
		}

		// Baseline y = 1100 stands for height 0 and y = 100 for H_max, so with H_max = 2000 a
		// height of 500 m lands at y = 850.
		if (bo_PNG && bmp != null)		// Draw profile
		{
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3f);
			canvas.drawLine(0, 1100, 2000, 1100, paint);

			if (dH > 0)
			{
				paint.setStrokeWidth(1f);
				paint.setColor(0xFF0000A0);
				for (float h = dH; h < H_max; h += dH) canvas.drawLine(0, 1100f-h*1000f/H_max, 2000, 1100f-h*1000f/H_max, paint);
			}
			paint.setTextSize(28);
			Rect rect 	= new Rect();
			Rect rect1 	= new Rect();
			s			= 0f;

			for (int i = 0; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-1; i++)
			{
				paint.setStrokeWidth(1f);
				paint.setColor(0xFF008000);
				// x is proportional to distance along the route: with D_rou = 10000, a ppm at 2500
				// m is drawn at x = 500.
				float x0	= 2000f * s / D_rou;
				float y0	= 1100f - (float) gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000f / H_max;

				s 			+= gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).S;
				float x1	= 2000f * s / D_rou;
				float y1	= 1100f - (float) gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).H*1000f / H_max;

				canvas.drawLine(x0, y0, x0, 1200, paint);

				paint.getTextBounds ( gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name, 0, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name.length(), rect);
				String s1	= String.format(Locale.ROOT, "%.0f"+st_S, F.toS(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).S, "m", st_S));
				paint.getTextBounds ( s1, 0, s1.length(), rect1);
				paint.setColor(0xFFFFFFFF);
				// The first label is left-aligned and the last right-aligned so that names at the
				// chart edges stay inside the bitmap; others are centred on their ppm. White boxes
				// sized from the text bounds sit under each text.
				if (i == 0)
				{
					paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawRect(x0-1, y0-rect.height()-7, x0+rect.width()+1, y0-3, paint);
					canvas.drawRect((x0+x1)/2-1f-rect1.width()/2f, 1200 - rect1.height()-1, (x0+x1)/2f+ +rect1.width()/2f+1f, 1200, paint);
				}
				else
				{
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawRect(x0-rect.width()/2f-1, y0-rect.height()-7, x0+rect.width()/2f+1, y0-3, paint);
					canvas.drawRect((x0+x1)/2-rect1.width()/2f-1f, 1200 - rect1.height()-1, (x0+x1)/2f+ +rect1.width()/2f+1f, 1200, paint);
				}
				paint.setColor(0xFF000000);
				canvas.drawText(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name, x0, y0-5, paint);
				if (i == 0) canvas.drawText(s1, (x0+x1)/2-rect1.width()/2f, 1199, paint);
				else canvas.drawText(s1, (x0+x1)/2, 1199, paint);
				
				// Only the final leg also labels its end ppm, which the loop never visits as i.
				if (i == gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-2)
				{
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.getTextBounds (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).Name, 0, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).Name.length(), rect);
					paint.setColor(0xFFFFFFFF);
					canvas.drawRect(x1-rect.width()-1, y1-rect.height()-7, x1+1, y1-3, paint);
					paint.setColor(0xFF000000);
					canvas.drawText(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).Name, x1, y1-5, paint);
				}
				paint.setColor(0xFF008000);
				canvas.drawLine(x1, y1, x1, 1200, paint);
				paint.setStrokeWidth(5f);
				paint.setColor(0xFFFF0080);
				canvas.drawLine(x0, y0, x1, y1, paint);
			}
			try
			{
				FileOutputStream out = new FileOutputStream(new File( gps_Map.routes.get(gps_Map.N_rou_Active).name.replace(".gpx", ".png")));
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				endLoad("error");
				return "error";
			}
			// The PNG path follows "ok" in the dialog message, but the returned value is plain
			// "ok".
			endLoad("ok" + gps_Map.routes.get(gps_Map.N_rou_Active).name.replace(".gpx", ".png"));
			return "ok";
		}
		else
		{
			endLoad("ok");
			return "ok";
		}
	}

	/**
	 * Takes the first elevation database answer above -5000; the databases are asked in list
	 * order. s is the distance within the current leg and d the distance from the route start,
	 * both only written out.
	 */
	private void put_H_GP(GeoPoint GP, float s, float d)
	{
		// Values at or below -5000 mean no elevation data
		double h	= -9999;

		if (gps_Map.alt_dbs != null)
		{
			for (int i1 = 0; i1 < gps_Map.alt_dbs.size(); i1++) {
				h = gps_Map.alt_dbs.get(i1).getAlt(GP.getLatitude(), GP.getLongitude());
				if (h > -5000) break;
			}
		}

		if (h > -5000)
		{
			// A found height adds a brown bar from the height down to the chart bottom; with no
			// data the row ends in N and a red bar marks the gap below the baseline.
			if (sb_csv.length() > 0) sb_csv.append("\n").append(sName).append(",").append(s).append(",").append(d).append(",").append(Math.round(h));

			if (bo_PNG && bmp != null)
			{
				float x		= 2000f * d / D_rou;
				float y		= 1100f - (float) h*1000f / H_max;
				paint.setColor(0xFF8B4512);
				canvas.drawLine(x, y, x, 1200, paint);
			}
		}
		else
		{
			if (sb_csv.length() > 0) sb_csv.append("\n").append(sName).append(",").append(s).append(",").append(d).append(",N");

			if (bo_PNG && bmp != null)
			{
				float x		= 2000f * d/ D_rou;
				paint.setColor(Color.RED);
				canvas.drawLine(x, 1100f, x, 1200, paint);
			}
		}
	}

	/**
	 * Sends the end flag and the result text to the dialog handler; with no handler the result is
	 * only returned by the caller.
	 */
	private void endLoad(String s)
	{
		if (frag_Dialog_Load_DB.handler != null)
		{
			Message msg	= new Message();
			Bundle b	= new Bundle();

			b.putBoolean("end", true);
			b.putString("end_data", s);
			msg.setData(b);
			frag_Dialog_Load_DB.handler.sendMessage(msg);
		}
	}
}
