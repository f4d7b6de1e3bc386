/*
 * Fetches a weather page or JSON feed on the loader's worker thread and turns it into a readable
 * report, chosen by the numeric "id" in the argument bundle. Ids 0 to 3 keep only the line blocks
 * that mention the requested station, ids 4 and 5 keep the whole body. The report is then a
 * decoded METAR, a decoded TAF, both, a list of raw METAR blocks, the raw text, or NOTAMs built
 * from JSON. A result that is found is saved under the app's Weather folder and sent to the load
 * dialog's static handler through endLoad, while the loader's own return value stays empty.
 * begMETAR decodes the main groups of a report and endMETAR its trend, remarks, runway state and
 * sun times. TAF cuts a forecast into change groups, which etTAF decodes by reusing begMETAR.
 */
package ixsavio.pog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;

/**
 * Runs one download per instance. The text produced goes out only through endLoad, and the String
 * type parameter just carries the empty value that loadInBackground returns.
 */
public class load_Meteo extends AsyncTaskLoader<String>
{	
	/**
	 * Holds a copy of the caller's bundle, so later edits to that bundle do not change this load.
	 * The keys read are "name" (station, default "default"), "url" (default empty) and "id"
	 * (report type).
	 */
	private final Bundle		arg; 
	/**
	 * Supplies the airfield data used in derived values: Freq is parsed as the airfield time
	 * offset, Sign being non-empty turns on the calculated values, H is the elevation in metres
	 * and GP is the position passed to the sunrise and sunset routines.
	 */
	private final WP			wp;
	/**
	 * Kept so the decoders can read localized strings without holding the context.
	 */
	private final Resources		res;
	
	public load_Meteo(Context context, Bundle args, WP wp)
	{
		super(context);
		arg = new Bundle(args);
		this.wp = wp;
		res = context.getResources();
	}
    
    @Override
    public String loadInBackground()
    {
    	// Results leave through endLoad. This variable is never reassigned, so the method always
    	// returns an empty string.
    	String 	strRet 	= "";
    	// The trailing space makes the station name match only as a whole token at its end, so a
    	// line containing "UUEE1" does not start a block for "UUEE".
    	String 	filter 	= arg.getString("name", "default") + " ";
    	
		try
		{			
	    	// An empty or malformed URL throws MalformedURLException here. The catch at the end
	    	// turns that into the text "Error".
	    	URL 			url 	= new URL(arg.getString("url", ""));
	    	HttpURLConnection 	con 	= (HttpURLConnection) url.openConnection();
			// The body is always decoded as windows-1251, whatever charset the server declares.
			BufferedReader		reader 	= new BufferedReader(new InputStreamReader(con.getInputStream(),"windows-1251"));		
			
			String			line;
			StringBuilder 	response = new StringBuilder();
			// Becomes true when a line opens a block to keep, and is cleared after a line that
			// ends a block.
			Boolean			flagGood = false;
			
	        while (true)
	        {
	        	line = reader.readLine();
	        	
	        	if (line == null)
	        		break;
	        	
	    		// For the text-report ids (0 to 3), collection starts at a line that contains the
	    		// station name followed by a space. It continues through the line that ends the
	    		// block, because that line is appended before the flag is cleared below.
	    		if ((arg.getInt("id") < 4) && line.contains(filter))
	    			flagGood = true;

	    		// For ids 4 and above the flag is set again on every line, so clearing it at a
	    		// block end has no effect and the whole body is kept.
	    		if ((arg.getInt("id") >= 4) && !flagGood)
	    			flagGood = true;
	    		
	            if (flagGood)
	            	response.append(line).append("\n");
	        		
	            // a block ends here; the next one is collected only if it matches again
	            if (line.contains("</PRE>") || line.contains("<br/>") || line.contains("<hr")|| line.contains("</tr>") || line.contains("</title>"))
	            	flagGood = false;
	        }
	        
	        con.disconnect();
	        reader.close();
	        
			// Holds only the kept lines, each ending with "\n".
			String 		result = response.toString();
			String 		filter2 = filter.trim();
			String		template;
			Pattern 	pattern;
			Matcher 	matcher;
    		StringBuilder reverse = new StringBuilder();
			
			// A missing id gives -1 here, so no case runs and nothing is sent to the handler. The
			// filtering above read a missing id as 0 and treated it as a text report.
			switch (arg.getInt("id", -1))
			{
				case 0:
				// Captures from the station name up to the first '<'. DOTALL lets the report span
				// several lines. For "UUEE 121030Z 18005MPS 9999 Q1015 NOSIG=<br/>" the group is
				// "UUEE 121030Z 18005MPS 9999 Q1015 NOSIG=".
				pattern = Pattern.compile("(" + filter2 + " .+?)<", Pattern.DOTALL);
				matcher = pattern.matcher(result);
				if(matcher.find())
				{
					// The undecoded report stays at the top of the output, followed by a blank
					// line and then the decoded lines.
					template = "METAR " + matcher.group(1).trim() + "\n\n";
					// Line breaks and the closing '=' become spaces: the decoding patterns are
					// bounded by spaces.
					result = matcher.group(1).replaceAll("[\\s=]+", " ").trim();
	
	                // The first pressure group splits the report. The text up to and including it
	                // goes to begMETAR, and the rest (trend and remarks) goes to endMETAR with a
	                // trailing space so its last group still ends on a space. For "UUEE 121030Z
	                // ... Q1015 NOSIG" endMETAR gets " NOSIG ".
	                pattern = Pattern.compile(" [QA]\\d{4}");
	                matcher = pattern.matcher(result);
	                if (matcher.find())
	                	template += begMETAR(result.substring(0,matcher.end())) + endMETAR(result.substring(matcher.end()) + " ");
	                else
	                	template += begMETAR(result + " "); 
					
					// A later load for the same station overwrites this file. No file is written
					// when the report is not found.
					Files.writeFile(IxsaVio.pathIxsaVio + "Weather/METAR-" + filter2 + ".txt", template);
					endLoad(template);				
				}
				else
					endLoad("");
				break;
				
				case 1:
				// Captures from "TAF" up to the next "</", across lines. The station name is not
				// part of the pattern, because the block filter has already kept only matching
				// blocks.
				pattern = Pattern.compile("(TAF .+?)</", Pattern.DOTALL);
				matcher = pattern.matcher(result);
	
				if (matcher.find())
				{
					// "<br/>" followed by two &nbsp; marks a wrapped forecast line, so it is
					// replaced with a newline.
					template = matcher.group(1).replaceAll("<br/>&nbsp;&nbsp;", "\n");
					// The raw forecast is shown first, then the decoding. The decoder gets a
					// single-spaced copy with '=' removed and a trailing space, which TAF drops
					// again before cutting the last segment.
					result = template.trim() + "\n\n" + TAF(template.replaceAll("[\\s=]+", " ").trim() + " ");
					Files.writeFile(IxsaVio.pathIxsaVio + "Weather/TAF-" + filter2 + ".txt", result);
					endLoad(result);
				}
				else
					endLoad("");
				break;
			
				case 2:
				// Case 2 reads both reports from one page. The METAR ends at "</" here, while case
				// 0 stops at any '<'.
				pattern = Pattern.compile("(" + filter2 + " .+?)</", Pattern.DOTALL);		
				matcher = pattern.matcher(result);
				
				String metar;
				// Removing newline-plus-space joins continuation lines that the page indents by
				// one space.
				if (matcher.find())
					metar = matcher.group(1).replaceAll("\n ", "");
				else
					metar = "";
				
				pattern = Pattern.compile("(TAF .+?)</", Pattern.DOTALL);		
				matcher = pattern.matcher(result);
				
				String taf;
				if (matcher.find())
					taf = matcher.group(1).replaceAll("<br/>&nbsp;&nbsp;", "\n");
				else
					taf = "";
				
				// Stays empty when neither report is found. An empty file is still written and
				// empty text is sent in that case.
				template = "";
				
                if (metar.length() > 0)
                {
                	template = "METAR " + metar.trim() + "\n\n";
                	// The builder is reused as scratch space for the normalized METAR text.
                	reverse.setLength(0);
                	reverse.append(metar.replaceAll("[\\s=]+", " ").trim());
                	
    				// Same split as in case 0: groups up to the pressure group go to begMETAR, the
    				// rest to endMETAR.
    				pattern = Pattern.compile(" [QA]\\d{4}");
    				matcher = pattern.matcher(reverse.toString());
    				if(matcher.find())
    					template += begMETAR(reverse.substring(0,matcher.end())) + endMETAR(reverse.substring(matcher.end()) + " ");
    				else
    					template += begMETAR(reverse + " ");
                }
                // The TAF section is appended after the METAR section, with its raw text first and
                // the decoding trimmed.
                if (taf.length() > 0)
                	template += "\n" + taf.trim() + "\n\n" + TAF(taf.replaceAll("[\\s=]+", " ").trim() + " ").trim();

    			Files.writeFile(IxsaVio.pathIxsaVio + "Weather/MT-" + filter2 + ".txt", template);            
				endLoad(template);
				break;
				
				case 3:
				// Unlike case 0, every matching block is collected, each followed by a blank line.
				pattern = Pattern.compile("(" + filter2 + " .+?)<", Pattern.DOTALL);
				matcher = pattern.matcher(result);
				reverse.setLength(0);
				
				while (matcher.find())
					reverse	.append(matcher.group(1).replaceAll("\n ", ""))	 
							.append("\n\n");
				
                // A file is written only when at least one block was found, but the result
                // (possibly empty) is always sent.
                if (reverse.toString().trim().length() > 0)                	
                	Files.writeFile(IxsaVio.pathIxsaVio + "Weather/M36-" + filter2 + ".txt", reverse.toString().trim());
				
				endLoad(reverse.toString().trim());
				break;
				
				case 4:
		    	// The kept body is saved and sent without any decoding.
		    	Files.writeFile(IxsaVio.pathIxsaVio + "Weather/GFS-" + filter2 + ".txt", result);
				endLoad(result);
				break;
				
				case 5:
					// The body must be a JSON object. Any other text makes the JSONObject
					// constructor throw, which is reported as "Error".
					result = get_NOTAM(new JSONObject(result));
					Files.writeFile(IxsaVio.pathIxsaVio + "Weather/NOTAM-" + filter2 + ".txt", result);
					endLoad(result);
				break;
			}
		}
		catch (Exception e) 
		{
			// Every exception thrown in the try block, from the network, parsing or decoding, ends
			// as the single text "Error" sent to the dialog.
			endLoad("Error");
		}
		return strRet;
    }

    /**
     * Sends the result to the load dialog as a Message whose bundle has "end" = true and the text
     * under "end_data". When the dialog's static handler is null, the result is not delivered
     * anywhere.
     */
    private void endLoad(String result)
    {
    	if (frag_Dialog_Load_Meteo.handler != null)
    	{
    		Message		msg = new Message();
    		Bundle		msgBundle = new Bundle();
    		
    		msgBundle.putBoolean("end", true);
    		msgBundle.putString("end_data", result);
			msg.setData(msgBundle);
			frag_Dialog_Load_Meteo.handler.sendMessage(msg);
    	}        			            				
    }
    
    /**
     * Builds one NOTAM text block per element of the "rows" array, with the lettered items A) to
     * G) after a header and a Q) line. Blocks are separated by a blank line and the whole text is
     * trimmed. A missing or non-array "rows" gives an empty string.
     */
    private String get_NOTAM(JSONObject obj) 
    {
 		// Created once and reused for every row's start and end times.
 		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
 	    Date date = new Date();
 	    // The raw offset of the default zone (daylight saving not included) is taken off each
 	    // epoch time. This way the local-zone formatter prints the UTC clock time, for example
 	    // 06:00 local in a UTC+3 zone shows as 03:00.
 	    long offset = TimeZone.getDefault().getRawOffset();
 	    StringBuilder str = new StringBuilder();
 	    
 	    JSONArray arr = obj.optJSONArray("rows");
 	    
 	    if (arr == null)
 	    	return "";
 	    
 	    String tmp;
 	    JSONObject row;
 	    int i, j;
 	    
 	    for(i=0; i< arr.length(); i++)
 	    {
 	        // optJSONObject gives null for an element that is not an object. The next call then
 	        // throws, and the caller reports that as "Error".
 	        row = arr.optJSONObject(i);
 	        
 	        str.append(row.optString("series"));
 	        tmp = row.optString("number");
 	        // Left-pads the number with zeros to four characters, so series "A" and number "123"
 	        // give "A0123". A number of four or more characters is written unchanged.
 	        for (j=0; j<4 - tmp.length(); j++)
 	        	str.append("0");
 	        str.append(tmp)
 	        	.append("/")
 	        	.append(row.optString("year"))
 	        	.append(" ")
 	        	.append("NOTAM")
 	        	.append(row.optString("type"));
 	        str.append("\n");
 	        
 	        // The Q) line joins FIR, the two code parts, traffic, purpose and scope with slashes.
 	        // Lower and radius are then zero-padded to three characters, so "0" becomes "000" and
 	        // "5" becomes "005".
 	        str.append("Q) ")
 	        	.append(row.optString("fir")).append("/")
 	        	.append(row.optString("code23"))
 	        	.append(row.optString("code45")).append("/")
 	        	.append(row.optString("traffic")).append("/")
 	        	.append(row.optString("purpose")).append("/")
 	        	.append(row.optString("scope")).append("/");
 	        
 			tmp = row.optString("lower");

 			for (j=0; j<3 - tmp.length(); j++)
 	        	str.append("0");
 			str.append(tmp);
 			
 	        str.append("/").append(row.optString("upper")).append("/")
 	        	.append(get_GP(row.optString("lat"),row.optString("lon")));
 	        tmp = row.optString("radius");
 	        
 			for (j=0; j<3 - tmp.length(); j++)
 	        	str.append("0");
 			
 	        str.append(tmp);
 	        str.append("\n");
 	        
 	        // Quotes and square brackets are stripped, so a value stored as ["UUEE","UUDD"] prints
 	        // as UUEE,UUDD.
 	        str.append("A) ").append(row.optString("itema").replaceAll("[\"\\[\\]]",""))
 	        	.append("\n");
 	        
 	       str.append("B) ");
 	       tmp = row.optString("startvalidity");

 	        // A value longer than five characters is read as epoch seconds and turned into
 	        // milliseconds. A shorter one, such as an empty string, prints "---".
 	        if (tmp.length() > 5)
 	        {
 	 	        date.setTime(Long.parseLong(tmp)*1000 - offset); 	        	
 	 	        str.append(format.format(date));
 	        }
 	        else
 	 	        str.append("---");
 	        
 	       str.append(" C) ");
 	       tmp = row.optString("endvalidity");
 	 	        
 	        if (tmp.length() > 5)
 	        {
 	 	        date.setTime(Long.parseLong(tmp)*1000 - offset);

 	 	        // An end time more than ten years ahead prints as PERM. The cast to long keeps
 	 	        // 86400*365*10*1000 = 315,360,000,000 ms from overflowing int arithmetic.
 	 	        if (date.getTime() - System.currentTimeMillis() > (long)86400*365*10*1000)
 	 	        	str.append("PERM");
 	 	        else 	 	        	
 	 	        	str.append(format.format(date));
 	        }
 	        else
 	 	        str.append("---");
 	        
 	       tmp = row.optString("estimation");
 	       
 	       // Skipped when empty or starting with "n", which also covers the text "null" that a
 	       // JSON null gives.
 	       if (!tmp.isEmpty() && !tmp.startsWith("n"))
 	    	   str.append(" ").append(tmp);
 	        str.append("\n");
 	        
 	       tmp = row.optString("itemd");
 	       
 	       // Item D) uses the same "n" prefix test. Items E), F) and G) below test for the full
 	       // "null" prefix instead.
 	       if (!tmp.isEmpty() && !tmp.startsWith("n"))
	 	        	str.append("D) ").append(tmp).append("\n");
	 	        
 	       tmp = row.optString("iteme");
 	       
 	        if (!tmp.isEmpty() && !tmp.startsWith("null"))	        	
 	        	str.append("E) ").append(tmp).append("\n");

 	       tmp = row.optString("itemf");

 	       // F) ends with a space instead of a newline, so a following G) shares its line.
 	       if (!tmp.isEmpty() && !tmp.startsWith("null"))	        	
 	        	str.append("F) ").append(tmp).append(" ");
 	        
 	       tmp = row.optString("itemg");

 	       if (!tmp.isEmpty() && !tmp.startsWith("null"))	        	
 	        	str.append("G) ").append(tmp).append("\n");
 	        
 	        str.append("\n");
 	    }
 	    
 	    return str.toString().trim(); 	    		
	}

    /**
     * The inputs are scaled integers in which 2^30 equals 90 degrees, so a latitude of 536870912
     * (2^29) gives 45.0 degrees. The degree value goes through F.TimeToStr, and its output, with
     * colons removed, is read as an integer. The sign of that integer picks N/S or E/W, and its
     * magnitude is zero-padded to four digits for latitude and five for longitude.
     */
    private String get_GP(String latS, String lonS)
    {
	    int lat = Integer.parseInt(F.TimeToStr((90.0 * Double.parseDouble(latS))/((long)1<<30),2).replace(":", ""));
	    int lon = Integer.parseInt(F.TimeToStr((90.0 * Double.parseDouble(lonS))/((long)1<<30),2).replace(":", ""));
        
        return String.format(Locale.getDefault(), "%04d%s%05d%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
    }

    /**
     * Decodes the main groups of a report by running a series of separate regex searches over the
     * same text. Output lines therefore follow this method's order, not the order in the report.
     * Every pattern is bounded by spaces, so callers must pass text with a space before the first
     * group and after the last. endMETAR and etTAF also call it on trend and forecast fragments.
     */
    private String begMETAR(String METAR)
    {
        StringBuilder result = new StringBuilder();
        String templ;
        double utc, loc, air;
        double temp;
        int t, start;

        Pattern p;
        Matcher m;
        
        // дано METAR
        p = Pattern.compile(" (\\d{2})(\\d{2})(\\d{2})Z ");
        m = p.matcher(METAR);

        // Groups 1 to 3 are day, hour and minute of the DDHHMMZ time group.
        if (m.find())
        {
        	templ = "";
            // indexOf > 0 ignores a token at position 0. COR is tested second, so it replaces AUTO
            // when both appear.
            if (METAR.indexOf("AUTO") > 0)
                templ = res.getString(R.string.wx_time_auto) + " ";
            if (METAR.indexOf("COR") > 0)
                templ = res.getString(R.string.wx_time_cor) + " ";

            // перевод в локальное время!
            utc = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3)) / 60;
        	// The float division keeps half-hour zones, so in UTC+5:30 the value 10.5 becomes
        	// 16.0. The loops below wrap it into the 0 to 24 range, and exactly 24 is left as 24.
        	loc = utc + (TimeZone.getDefault().getRawOffset()/3600000F);

            while (loc > 24d)
                loc = loc - 24d;
            while (loc < 0)
                loc = loc + 24d;

            result	.append(res.getString(R.string.wx_time_report))
            		.append(" ")
            		.append(templ)
            		.append(res.getString(R.string.wx_time_for))
            		.append(" ")
            		.append(m.group(1))
            		.append(res.getString(R.string.wx_time_date))
            		.append(" ")
            		.append(m.group(2))
            		.append(":")
            		.append(m.group(3))
            		.append(res.getString(R.string.wx_time_UTC))
            		.append(", ")
            		.append(F.TimeToStr(loc,2,true))
            		.append(res.getString(R.string.wx_time_loc));
            
            // The airfield time is added only when the waypoint has a Freq value.
            if (!(wp.Freq.isEmpty()))
            {
            	// wp.Freq is read as the airfield's time offset. The result is wrapped into
            	// the 0-24 range.
            	air = utc + F.parseTime(wp.Freq);
                while (air > 24)
                    air -= 24;
                while (air < 0)
                    air += 24;
                
                result	.append(", ")
                		.append(F.TimeToStr(air,2,true))
                		.append(res.getString(R.string.wx_time_airfield));
            }
            result.append(".").append("\n");
        }

        // Matches direction (three digits, VRB or ///), two-digit speed or //, optional gust
        // digits and the unit. For " 18005G10MPS " this gives direction 180, speed 5, gust "10"
        // and unit MPS.
        p = Pattern.compile(" (VRB|\\d{3}|/{3})(\\d{2}|/{2})G?(\\d?\\d?)(MPS|KMH|KT) ");
        m = p.matcher(METAR);

        if (m.find())
        {
        	// Stays 0 when the speed is "//", which the checks below then report as calm plus
        	// missing speed.
        	int wind = 0;
            String windUnit = "", windSpeed = "", windGust = "";
            
            if (!m.group(2).contains("//"))
            	wind = Integer.parseInt(m.group(2));

            // The speed in the reported unit is shown first, followed by the two other units,
            // rounded, in parentheses.
            if (m.group(4).contains("MPS"))
            {
                windUnit = res.getString(R.string.st_ms);   // метры в секунду
                windSpeed = "(" + Math.round(F.toU(wind, "м/с", "км/ч")) + res.getString(R.string.st_kmh) + ", " + Math.round(F.toU(wind, "м/с", "kt")) + res.getString(R.string.st_kt) + ")";
            }
            else if (m.group(4).contains("KMH"))
            {
                windUnit = res.getString(R.string.st_kmh);    // километры в час
                windSpeed = "(" + Math.round(F.toU(wind, "км/ч", "м/с")) + res.getString(R.string.st_ms) + ", " + Math.round(F.toU(wind, "км/ч", "kt")) + res.getString(R.string.st_kt) + ")";
            }
            else if (m.group(4).contains("KT"))
            {
                windUnit = res.getString(R.string.st_kt);   // узлы
                windSpeed = "(" + Math.round(F.toU(wind, "kt", "м/с")) + res.getString(R.string.st_ms) + ", " + Math.round(F.toU(wind, "kt", "км/ч")) + res.getString(R.string.st_kmh) + ")";
            }

            if (m.group(3).length() > 0)
            	windGust = m.group(3);
            // -1 means no gust was reported.
            t = -1;
            if (windGust.length() > 0)
                t = Integer.parseInt(windGust);
            // Later checks replace or extend this text. For "/////KT", direction "///" and speed
            // "//" leave wind at 0, so the text becomes calm, is then replaced by the no-direction
            // prefix, and finally gets the no-speed phrase.
            templ = m.group(1) + "° - " + wind + windUnit + windSpeed + ".";
            if (m.group(1).contains("VRB"))
                templ = res.getString(R.string.wx_wind_vrb) + ", " + wind + windUnit + windSpeed + ".";
            if (wind == 0)
                templ = res.getString(R.string.st_Calm) + ".";
            if (m.group(1).contains("///"))
                templ = res.getString(R.string.wx_wind_no_dir) + ", ";
            if (m.group(2).contains("//"))
                templ += res.getString(R.string.wx_wind_no_speed) + ".";
            if (t != -1)
                templ += " " + res.getString(R.string.wx_wind_gusts) + " " + t + windUnit + ".";
            result	.append(res.getString(R.string.st_Wind)).append(":").append(" ")
            		.append(templ)
            		.append("\n");
        }

        // The variable-direction range dddVddd only matches when both bearings end in 0, for
        // example " 150V210 ".
        p = Pattern.compile(" (\\d{2}0)V(\\d{2}0) ");
        m = p.matcher(METAR);
        if (m.find())
            result 	.append(res.getString(R.string.wx_wind_change_dir))
            		.append(" ")
            		.append(m.group(1))
            		.append(res.getString(R.string.wx_wind_grd_to))
            		.append(" ")
            		.append(m.group(2))
            		.append("°")
            		.append(".")
            		.append("\n");

        // Four-digit visibility with an optional P/M prefix and a direction suffix. Each new
        // search starts at the previous match's trailing space, so that space can also open the
        // next group and both parts of "3000 1500NE " are decoded.
        p = Pattern.compile(" ([PM]?)(\\d{4})([NEWS]?[EDW]?V?) ");
        m = p.matcher(METAR);
        start = 0;
        while ((start < METAR.length()) && m.find(start))
        {
            start = m.end() - 1;
            t = Integer.parseInt(m.group(2));
            templ = "";
            // The checks run from single letters to pairs, so for "NE" the N text is replaced by E
            // and then by NE. NDV, checked last, wins over all of them.
            if (m.group(3).contains("N"))
                templ = res.getString(R.string.wx_vis_to_N);
            if (m.group(3).contains("E"))
                templ = res.getString(R.string.wx_vis_to_E);
            if (m.group(3).contains("S"))
                templ = res.getString(R.string.wx_vis_to_S);
            if (m.group(3).contains("W"))
                templ = res.getString(R.string.wx_vis_to_W);
            if (m.group(3).contains("NE"))
                templ = res.getString(R.string.wx_vis_to_NE);
            if (m.group(3).contains("NW"))
            	templ = res.getString(R.string.wx_vis_to_NW);
            if (m.group(3).contains("SE"))
            	templ = res.getString(R.string.wx_vis_to_SE);
            if (m.group(3).contains("SW"))
            	templ = res.getString(R.string.wx_vis_to_SW);
            if (m.group(3).contains("NDV"))
            	templ = res.getString(R.string.wx_vis_to_All_Dir);
            String limit = "";
            if (m.group(1).contains("P"))
                limit = res.getString(R.string.wx_vis_max);
            if (m.group(1).contains("M"))
                limit = res.getString(R.string.wx_vis_min);
            
            result.append(res.getString(R.string.wx_vis_vis)).append(" ");
            if (!templ.isEmpty())
                result.append(templ).append(" ");
            
            // 9999 is written as the fixed 10 km-or-more text instead of a number of metres.
            if (t == 9999)
                result.append(res.getString(R.string.wx_vis_All_Dir_10km));
            else
                result.append(t).append(res.getString(R.string.st_m));
                
            if (!limit.isEmpty())
                result.append(".").append(" ").append(limit);

            result.append(".").append("\n");
        }

        p = Pattern.compile(" (\\d?\\d)KM ");
        m = p.matcher(METAR);
        if (m.find())
        	result 	.append(res.getString(R.string.wx_vis_vis))
        			.append(" ")
        			.append(m.group(1))
        			.append(res.getString(R.string.st_km))
        			.append("\n");

        // Statute-mile visibility, which allows fractions such as " 1/2SM " or " M1/4SM ".
        p = Pattern.compile(" ([MP]?)([12]?\\s?\\d?[/\\d]?\\d)SM ");
        m = p.matcher(METAR);
        if (m.find())
        {
        	result.append(res.getString(R.string.wx_vis_vis))
        		.append(" ")
        		.append(m.group(2))
        		.append(res.getString(R.string.st_mi))
        		.append(".");
            
            if (m.group(1).contains("P"))
                result.append(" ").append(res.getString(R.string.wx_vis_max));
            if (m.group(1).contains("M"))
                result.append(" ").append(res.getString(R.string.wx_vis_min));
            result.append(".").append("\n");
        }

        if (METAR.contains("CAVOK"))
            result.append(res.getString(R.string.wx_vis_cavok)).append(".").append("\n");

        p = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/([PM]?)(\\d{4})([UDN]?) ");
        m = p.matcher(METAR);
        // start begins at 1 so that find(start - 1) first searches from 0. Each later search
        // begins at the previous match's trailing space, so adjacent runway groups that share one
        // space are all found.
        start = 1;
        while (m.find(start - 1))
        {
            start = m.end();
            t = Integer.parseInt(m.group(4));
            templ = "";
            // RR and LL are tested after R and L, so the doubled forms win. The same order is used
            // in the three runway loops below.
            if (m.group(2).contains("R"))
                templ = "правая ";
            if (m.group(2).contains("L"))
                templ = "левая ";
            if (m.group(2).contains("C"))
                templ = "центральная ";
            if (m.group(2).contains("RR"))
                templ = "правее правой ";
            if (m.group(2).contains("LL"))
                templ = "левее левой ";
            String trend = "";
            if (m.group(5).contains("N"))
                trend = "не изменилась";
            if (m.group(5).contains("U"))
                trend = "улучшилась";
            if (m.group(5).contains("D"))
                trend = "ухудшилась";
            String limit = "";
            if (m.group(3).contains("P"))
                limit = "(max аппаратуры измерения)";
            if (m.group(3).contains("M"))
                limit = "(min аппаратуры измерения)";

            result	.append("Видимость на ВПП")
            		.append(m.group(1))
            		.append(" ")
            		.append(templ)
            		.append(t)
            		.append("м")
            		.append((limit.length() > 0 ? ", " + limit : ""))
            		.append((trend.length() > 0 ? ", " + trend : ""))
            		.append(".")
            		.append("\n");
        }

        // Same as the metre form, but for values in feet. Here the limit text ends with a comma.
        p = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/([PM]?)(\\d{4})FT/?([UDN]?) ");
        m = p.matcher(METAR);
        start = 1;
        while (m.find(start - 1))
        {
            start = m.end();
            t = Integer.parseInt(m.group(4));
            templ = "";
            if (m.group(2).contains("R"))
                templ = "правая ";
            if (m.group(2).contains("L"))
                templ = "левая ";
            if (m.group(2).contains("C"))
                templ = "центральная ";
            if (m.group(2).contains("RR"))
                templ = "правее правой ";
            if (m.group(2).contains("LL"))
                templ = "левее левой ";
            String trend = "";
            if (m.group(5).contains("N"))
                trend = "не изменилась";
            if (m.group(5).contains("U"))
                trend = "улучшилась";
            if (m.group(5).contains("D"))
                trend = "ухудшилась";
            String limit = "";
            if (m.group(3).contains("P"))
                limit = "(max аппаратуры измерения),";
            if (m.group(3).contains("M"))
                limit = "(min аппаратуры измерения),";

            result	.append("Видимость на ВПП")
            		.append(m.group(1))
            		.append(" ")
            		.append(templ)
            		.append(t)
            		.append("ф")
            		.append((limit.length() > 0 ? ", " + limit : ""))
            		.append((trend.length() > 0 ? ", " + trend : ""))
            		.append(".")
            		.append("\n");
        }

        // A varying runway visual range in metres, for example " R24/0600V1000U " gives a range
        // from 600 to 1000 with an improving trend.
        p = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/(\\d{4})V(\\d{4})([UDN]?) ");
        m = p.matcher(METAR);
        start = 1;
        while (m.find(start - 1))
        {
            start = m.end();
            templ = "";
            if (m.group(2).contains("R"))
                templ = "правая";
            if (m.group(2).contains("L"))
                templ = "левая";
            if (m.group(2).contains("C"))
                templ = "центральная";
            if (m.group(2).contains("RR"))
                templ = "правее правой";
            if (m.group(2).contains("LL"))
                templ = "левее левой";
            String trend = "";
            if (m.group(5).contains("N"))
                trend = ", не изменилась";
            if (m.group(5).contains("U"))
                trend = ", улучшилась";
            if (m.group(5).contains("D"))
                trend = ", ухудшилась";
            t = Integer.parseInt(m.group(3));
            templ = "Видимость на ВПП" + m.group(1) + " " + templ + ", переменчивая от " + t + "м, до ";
            t = Integer.parseInt(m.group(4));
            result.append(templ)
            	.append(t)
            	.append("м")
            	.append(trend)
            	.append(".")
            	.append("\n");
        }

        // The same varying range, in feet.
        p = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/(\\d{4})V(\\d{4})FT/?([UDN]?) ");
        m = p.matcher(METAR);
        start = 1;
        while (m.find(start - 1))
        {
            start = m.end();
            templ = "";
            if (m.group(2).contains("R"))
                templ = "правая";
            if (m.group(2).contains("L"))
                templ = "левая";
            if (m.group(2).contains("C"))
                templ = "центральная";
            if (m.group(2).contains("RR"))
                templ = "правее правой";
            if (m.group(2).contains("LL"))
                templ = "левее левой";
            String trend = "";
            if (m.group(5).contains("N"))
                trend = ", не изменилась";
            if (m.group(5).contains("U"))
                trend = ", улучшилась";
            if (m.group(5).contains("D"))
                trend = ", ухудшилась";
            t = Integer.parseInt(m.group(3));
            templ = "Видимость на ВПП" + m.group(1) + " " + templ + ", переменчивая от " + t + "ф, до ";
            t = Integer.parseInt(m.group(4));
            result.append(templ)
            	.append(t)
            	.append("ф")
            	.append(trend)
            	.append(".")
            	.append("\n");
        }

        // Takes only the first run of space-separated tokens made of weather letters, '+' and '-'.
        // Its first character may not be a digit, a slash or one of E, J, K, N, Q, W. When nothing
        // matches, NSW is used if present, and the text is handed to F.WX for wording.
        p = Pattern.compile(" ([^EJKNQW0-9/][-+ABCDFGHILMNOPQRSTUVYZ ]+) ");
        m = p.matcher(METAR);
        if (m.find())
            templ = m.group(1);
        else
        	if (METAR.contains(" NSW "))
        		templ = "NSW";
        	else
        		templ = "";
            
        if ((templ != null) && (!templ.isEmpty()))
            result.append(res.getString(R.string.wx_events)).append(" ").append(F.WX(templ,res)).append("\n");

        String clouds = "";
        // Each cloud group gives an amount, a base and an optional type. The base is in hundreds
        // of feet and is multiplied by 30 to get metres, so BKN012 gives 360 m.
        p = Pattern.compile(" (FEW|SCT|BKN|OVC|///)(\\d{3}|/{3})([ATCNS/]?[BCUS/]?[U/]?) ");
        m = p.matcher(METAR);
        start = 1;
        while (m.find(start - 1))
        {
        	start = m.end();
            String amount = "";
            if (m.group(1).contains("FEW"))
                amount = "1-2 октанта (1-3 балла)";
            if (m.group(1).contains("SCT"))
                amount = "3-4 октанта (4-6 балла)";
            if (m.group(1).contains("BKN"))
                amount = "5-7 октантов (7-9 баллов)";
            if (m.group(1).contains("OVC"))
                amount = "8 октантов (10 баллов)";
            // A slash in the amount replaces any earlier amount text.
            if (m.group(1).contains("/"))
                amount = "Количество баллов не определено,";
            templ = "";
            if (m.group(3).contains("CI"))
                templ = ", перистая";
            if (m.group(3).contains("CS"))
            	templ = ", перистослоистая";
            if (m.group(3).contains("CC"))
            	templ = ", перистокучевая";
            if (m.group(3).contains("AC"))
            	templ = ", высококучевая";
            if (m.group(3).contains("AS"))
            	templ = ", высокослоистая";
            if (m.group(3).contains("SC"))
            	templ = ", слоистокучевая";
            if (m.group(3).contains("ST"))
                templ = ", слоистая";
            if (m.group(3).contains("NS"))
                templ = ", слоистодождевая";
            // TCU is tested after CU, so "TCU" (which contains "CU") ends up as towering cumulus.
            // A slash tested last replaces any type.
            if (m.group(3).contains("CU"))
                templ = ", кучевая";
            if (m.group(3).contains("CB"))
                templ = ", кучево-дождевая";
            if (m.group(3).contains("TCU"))
                templ = ", мощно-кучевая";
            if (m.group(3).contains("/"))
                templ = ", вид не определен";
            clouds += amount + (m.group(2).contains("/") ? " НГО не определена" : " на " + Integer.parseInt(m.group(2)) * 30 + "м") + templ + ". ";
        }

        // These phrases are added to any cloud layers already found, not used instead of them.
        if (METAR.contains(" SKC ") || METAR.contains(" NCD "))
            clouds += "Небо ясное.";
            
        if (METAR.contains(" CLR "))
            clouds += "Облаков ниже 3000м нет.";

        if (METAR.contains(" NSC ") || METAR.contains(" NSD "))
            clouds += "Кучевой облачности нет, облаков ниже 1500м нет.";
            
        if (!clouds.isEmpty())
            result.append("Облачность: ").append(clouds).append("\n");

        // The vertical visibility height is also multiplied by 30, so VV002 gives 60 m. Any slash
        // gives the not-determined text.
        p = Pattern.compile(" VV([\\d/][\\d/][\\d/]) ");
        m = p.matcher(METAR);
        if (m.find())
        {
            String vertical = m.group(1).contains("/") ? "не определена." : Integer.parseInt(m.group(1)) * 30 + "м.";
            result.append("Вертикальная видимость: ").append(vertical).append("\n");
        }

        // 300 marks a temperature that was not reported
        temp = 300.0;
        // Matches temperature/dew point such as " M05/M08 ", which gives -5 and -8. A value of 0
        // is printed with no sign.
        p = Pattern.compile(" (M?)(\\d{2})/(M?)(\\d{2}) ");
        m = p.matcher(METAR);
        
        if (m.find())
        {
        	try
        	{
        		temp = Integer.parseInt(m.group(2));
        		
        		if (m.group(1).contains("M"))
        			temp *= -1;
                result	.append("Температура: ");
                
                if (temp > 0)
                	result.append("+");
                	
                result	.append(Math.round(temp))
                		.append("°C").append(", ");
                
                t = Integer.parseInt(m.group(4));

                if (m.group(3).contains("M"))
                        t *= -1;
                
                result	.append("точка росы ");
                
                if (t > 0)
                    result.append("+");
                
                result.append(t).append("°C.");

                // Relative humidity comes from the Magnus vapour-pressure formula, with over-ice
                // constants below 0 °C. Here utc holds the dew-point pressure and loc the
                // temperature pressure. For 20 °C and dew point 10 °C: e(10) ≈ 12.33, e(20) ≈
                // 23.57, ratio ≈ 0.523, printed as 52%.
                if (IxsaVio.Options.getBoolean("rasMETAR", true))
                {
                	if (t < 0)
                		templ = String.valueOf(6.112 * Math.exp((22.46 * (double)t) / (272.62 + (double)t)));
                    else
                    	templ = String.valueOf(6.112 * Math.exp((17.62 * (double)t) / (241.12 + (double)t)));
                        
                	utc = Double.valueOf(templ);

                    if (temp < 0)
                    	templ = String.valueOf(6.112 * Math.exp((22.46 * temp) / (272.62 + temp)));
                    else
                        templ = String.valueOf(6.112 * Math.exp((17.62 * temp) / (241.12 + temp)));
                    loc = Double.valueOf(templ);
                    
                    result.append(" Относительная влажность: ").append(Math.round((utc / loc) * 100)).append("% (расчетная по точке росы).\n");
                }
                else
                    result.append("\n");
        	}
        	catch (Exception e)
            {
            	result.append("н/д.").append("\n");
            }
        }
        
        // This pattern needs no trailing space, because case 0 cuts the text for begMETAR right
        // after the pressure digits.
        p = Pattern.compile(" ([QA])(\\d{4})");
        m = p.matcher(METAR);
        
        if (m.find())
        {
            // Q gives hectopascals directly. A gives hundredths of inHg, so A2992 becomes 29.92.
            // loc keeps the value used for the airfield estimate below.
            utc = Double.parseDouble(m.group(2));
            loc = utc;

            if (m.group(1).contains("Q"))
            {
                loc = utc;
                result	.append("Давление QNH (Pприв к УМ): ")
                		.append(Math.round(utc))
                		.append("гПа")
                		.append(", ")
                		.append(F.Round(F.toP(utc, "гПа", "мм.рт.ст."),10))
                		.append("мм.рт.ст")
                		.append(", ")
                		.append(F.Round(F.toP(utc, "гПа", "inHg"),100))
                		.append("inHg");
            }
            if (m.group(1).contains("A"))
            {
                loc = utc / 100;
                result	.append("Давление устанавливаемое в высотомер: ")
                		.append(F.Round(loc,100))
                		.append("inHg")
                		.append(", ")
                		.append(F.Round(F.toP(loc, "inHg", "мм.рт.ст."),10))
                		.append("мм.рт.ст")
                		.append(", ")
                		.append(F.Round(F.toP(loc, "inHg", "гПа"),10))
                		.append("гПа");
            }
            
            result.append(".").append("\n");

            // The airfield-level estimate needs a non-empty wp.Sign, the rasMETAR option and a
            // temperature that was read (temp below the 300 marker).
            if (!wp.Sign.isEmpty() && IxsaVio.Options.getBoolean("rasMETAR", true))
            {
            	if (temp < 100)
            	{
	                result.append("Расчетное Раэр (по Наэр=").append(wp.H).append("м): ");
	
	                if (m.group(1).contains("Q"))
	                {
	                    // Inverts the barometric formula H = 18400·(1 + 0.00366·t)·log10(P0/P) in
	                    // 1-hPa steps. For QNH 1013, H = 150 m and t = 15: 150/18400/1.0549 ≈
	                    // 0.007728, and log10(1013/1012) ≈ 0.000429, so the pressure drops about
	                    // 18.0 hPa to roughly 995 hPa.
	                    loc -= ((double)wp.H / 18400) / (1 + 0.00366 * temp) / Math.log10(loc / (loc - 1));
	
	                    result	.append(F.Round(loc,10))
	                    		.append("гПа")
	                    		.append(", ")
	                    		.append(F.Round(F.toP(loc, "гПа", "мм.рт.ст."),10))
	                    		.append("мм.рт.ст")
	                    		.append(", ")
	                            .append(F.Round(F.toP(loc, "гПа", "inHg"),100))
	                            .append("inHg");
	                }
	
	                if (m.group(1).contains("A"))
	                {
	                    // The inch value is turned into hectopascals first, so the same formula
	                    // and hectopascal output apply.
	                    loc = F.toP(loc, "inHg", "гПа");
	                    loc = loc - ((double)wp.H / 18400) / (1 + temp * 0.00366) / Math.log10(loc / (loc - 1));
	
	                    result	.append(F.Round(loc,10))
	                    		.append("гПа")
	                            .append(", ")
	                            .append(F.Round(F.toP(loc, "гПа", "мм.рт.ст."),10))
	                            .append("мм.рт.ст")
	                            .append(", ")
	                            .append(F.Round(F.toP(loc, "гПа", "inHg"),100))
	                            .append("inHg");
	                }
	
	                result.append(".").append("\n");
            	}
            }
        }
        
        // Turbulence group 5BhhhL: B is intensity, hhh is the base in 30 m steps and L is the
        // layer depth in 300 m steps (0 means up to the cloud tops). " 520305 " gives moderate
        // clear-air turbulence, occasional, from 900 m, in a 1500 m layer.
        p = Pattern.compile(" 5(\\d)(\\d{3})(\\d) ");
        m = p.matcher(METAR);
        if (m.find())
        {
            templ = "Болтанка: ";
            if (m.group(1).contains("0"))
                templ += "Отсутствует.";
            if (m.group(1).contains("1"))
                templ += "Слабая";
            if (m.group(1).contains("2"))
                templ += "Умеренная при ясном небе, редкая";
            if (m.group(1).contains("3"))
                templ += "Умеренная при ясном небе, частая";
            if (m.group(1).contains("4"))
                templ += "Умеренная в облаках, редкая";
            if (m.group(1).contains("5"))
                templ += "Умеренная в облаках, частая";
            if (m.group(1).contains("6"))
                templ += "Сильная при ясном небе, редкая";
            if (m.group(1).contains("7"))
                templ += "Сильная при ясном небе, частая";
            if (m.group(1).contains("8"))
                templ += "Сильная в облаках, редкая";
            if (m.group(1).contains("9"))
                templ += "Сильная в облаках, частая";
            if (!m.group(2).contains("000"))
                templ += ", от " + Integer.parseInt(m.group(2)) * 30 + "м";
            if (m.group(3).contains("0"))
                templ += ", до верхней границы облаков";
            else
            	templ += ", в слое " + Integer.parseInt(m.group(3)) * 300 + "м";
            result.append(templ).append(".").append("\n");
        }

        // Icing uses the same layout as the turbulence group, with the leading digit 6.
        p = Pattern.compile(" 6(\\d)(\\d{3})(\\d) ");
        m = p.matcher(METAR);
        if (m.find())
        {
            templ = "Обледенение: ";
            if (m.group(1).contains("0"))
                templ += "Отсутствует.";
            if (m.group(1).contains("1"))
                templ += "Слабое";
            if (m.group(1).contains("2"))
                templ += "Слабое в облаках";
            if (m.group(1).contains("3"))
                templ += "Слабое в осадках";
            if (m.group(1).contains("4"))
                templ += "Умеренное";
            if (m.group(1).contains("5"))
                templ += "Умеренное  в облаках";
            if (m.group(1).contains("6"))
                templ += "Умеренное в осадках";
            if (m.group(1).contains("7"))
                templ += "Сильное";
            if (m.group(1).contains("8"))
                templ += "Сильное в облаках";
            if (m.group(1).contains("9"))
                templ += "Сильное в осадках";
            if (!m.group(2).contains("000"))
                templ += ", от " + Integer.parseInt(m.group(2)) * 30 + "м";
            if (m.group(3).contains("0"))
                templ += ", до верхней границы облаков";
            else
            	templ += ", в слое " + Integer.parseInt(m.group(3)) * 300 + "м";
            
            result.append(templ).append(".").append("\n");
        }

        String forecast = "";
        // Max/min forecast temperature with an optional day. " TX25/1514Z " gives +25 °C on day 15
        // at 14:00 UTC. The local hour adds the raw offset in whole hours, so half-hour zones lose
        // their half hour.
        p = Pattern.compile(" T([XN])(M?)(\\d{2})/(\\d{2}?)(\\d{2})Z ");
        m = p.matcher(METAR);
        start = 1;
        while (m.find(start - 1))
        {
            start = m.end();
            
            if (m.group(1).contains("X"))
                forecast += "Max";
            if (m.group(1).contains("N"))
                forecast += "Min";
            
            t = Integer.parseInt(m.group(3));
            
            if (m.group(2).contains("M"))
                t *= -1;
            
            forecast += " температура " + (t > 0 ? "+" : "") + t + "°C ожидается " + (m.group(4).length() > 0 ? m.group(4) + "-го числа, " : "") + "в ";
            int hour = Integer.parseInt(m.group(5)) + (TimeZone.getDefault().getRawOffset()/3600000);
            
            // Wraps the hour into 0 to 23, so 22 + 3 becomes 1.
            if (hour > 23)
                hour -= 24;
            
            if (hour < 0)
                hour += 24;
            forecast += m.group(5) + ":00(UTC), " + (hour < 10 ? "0" : "") + hour + ":00(местное). ";
        }
        if (!forecast.isEmpty())
            result.append(forecast).append(".").append("\n");

        // A temperature group with no X or N, decoded the same way as above.
        p = Pattern.compile(" T(M?)(\\d{2})/(\\d{2})(\\d{2})Z ");
        m = p.matcher(METAR);
        if (m.find())
        {
        	t = Integer.parseInt(m.group(2));

            if (m.group(1).contains("M"))
                t *= -1;
            
            templ = "Температура " + (t > 0 ? "+" : "") + t + "°C ожидается " + (m.group(3).length() > 0 ? m.group(3) + "-го числа, " : "") + "в ";
            
            int hour = Integer.parseInt(m.group(4)) + (TimeZone.getDefault().getRawOffset()/3600000);
            
            if (hour > 23)
                hour -= 24;
            if (hour < 0)
                hour += 24;
            templ = templ + m.group(4) + ":00(UTC), " + (hour < 10 ? "0" : "") + hour + ":00(местное)";
            result.append(templ).append(".").append("\n");
        }

        return result.toString();
    }

    /**
     * Decodes the part of a METAR after the pressure group. The text before the first trend word
     * gives recent weather and wind shear, and each trend part up to RMK is decoded through
     * begMETAR. Remarks and runway-state groups are searched across the whole text, and sunrise
     * and sunset are added at the end. The remarks header is printed once, and t2 records that it
     * has been printed.
     */
    private String endMETAR(String METAR)
    {
        StringBuilder result = new StringBuilder();
        String begm;
        String templ;
        int trendPos = -1, rmkPos, start, t, t2;
        
        // By regex precedence the leading space binds only to NOSIG and the trailing space only to
        // INTER, so TEMPO and BECMG match wherever they occur.
        Pattern p = Pattern.compile(" NOSIG|TEMPO|BECMG|INTER ");
        Matcher m = p.matcher(METAR);

        if (m.find())
            trendPos = m.start();
            
        // Without RMK the remark boundary is the end of the text. Without a trend word the trend
        // part is empty, because trendPos then equals rmkPos.
        rmkPos = METAR.indexOf(" RMK ");

        if (rmkPos < 0)
            rmkPos = METAR.length();
        
        if (trendPos < 0)
            trendPos = rmkPos;
        // Padding with spaces lets the space-bounded patterns find the first and last groups of
        // this part.
        String main = " " + METAR.substring(0, trendPos) + " ";
        
        // Recent weather is the RE-prefixed run of weather letters, or NSW, worded through F.WX.
        p = Pattern.compile(" RE([^EJKNQW0-9/][-+ABCDFGHILMNOPQRSTUVYZ ]+) ");
        m = p.matcher(main);
        
        if (m.find())
            begm = m.group(1);
        else
        	if (main.contains(" NSW "))
        		begm = "NSW";
        	else
        		begm = "";
        
        if ((begm != null) && (!begm.isEmpty()))
            result.append(res.getString(R.string.wx_RE)).append(" ").append(F.WX(begm,res)).append("\n");

        // For " WS R24L " the qualifier is empty, the runway is 24 and the side is L, which gives
        // wind shear on runway 24, left.
        p = Pattern.compile(" WS\\s?([ALPGTKOF]{0,4})\\s?R?W?Y?(\\d{0,2})([RL]{0,2}) ");
        m = p.matcher(main);
        if (m.find())
        {
            begm = "";
            if (m.group(1).contains("ALL"))
                begm = " на всех ВПП";
            if (m.group(1).contains("LDG"))
                begm = " при посадке";
            if (m.group(1).contains("TKOF"))
                begm = " на взлете";
            
            String side = "";
            if (m.group(3).contains("R"))
                side = " правая";
            if (m.group(3).contains("L"))
                side = " левая";
            if (m.group(3).contains("C"))
                side = " центральная";
            if (m.group(3).contains("RR"))
                side = " правее правой";
            if (m.group(3).contains("LL"))
                side = " левее левой";
            
            templ = "Сдвиг ветра"+begm;
            begm = m.group(2);
            
            if (begm.length() > 0)
                templ += " на ВПП" + begm;
            
            result.append(templ).append(side).append(".").append("\n");
        }

        if (METAR.contains("DENEB"))
            result.append("Проводятся работы по рассеиванию тумана.").append("\n");

        begm = "";
        
        // When a trend word comes after RMK, trendPos exceeds rmkPos and substring throws. The
        // trend part then stays empty and no trend is decoded.
        try
        {
            begm = METAR.substring(trendPos, rmkPos);
        }
        catch (Exception e)
        {
        }

        // Each trend word starts a line and is followed by the decoding of its own text.
        p = Pattern.compile(" NOSIG|TEMPO|BECMG|INTER");
        m = p.matcher(begm);
        start = 1;
        while (m.find(start - 1))
        {
            start = m.end();
            templ = "";
            if (m.group(0).contains("NOSIG"))
                templ = "В ближайшие 2 часа значительных изменений погоды не ожидается.";
            if (m.group(0).contains("TEMPO"))
                templ = "Ожидается временами: ";
            if (m.group(0).contains("BECMG"))
                templ = "Ожидается устойчиво: ";
            if (m.group(0).contains("INTER"))
                templ = "Ожидается краткосрочно: ";

            // The text runs from the end of this keyword to the next keyword, padded with spaces.
            // In " TEMPO 3000 BR BECMG 9999 " the TEMPO part is " 3000 BR " and the BECMG part "
            // 9999 ".
            String rest = begm.substring(start);
            Matcher m1 = Pattern.compile(" NOSIG|TEMPO|BECMG|INTER").matcher(rest);
            String part = " " + rest.substring(0, m1.find() ? m1.start() : rest.length()) + " ";
            // Accepts FM, AT or TL followed by hour and minute. " FM1230 " gives "c 12:30(UTC),
            // 15:30" in a UTC+3 zone, using the whole-hour offset.
            Matcher m2 = Pattern.compile(" ([FMATL]{2})(\\d{2})(\\d{2}) ").matcher(part);
            if (m2.find())
            {
                if (m2.group(1).contains("FM"))
                    templ += "c ";
                if (m2.group(1).contains("AT"))
                    templ += "в ";
                if (m2.group(1).contains("TL"))
                    templ += "до ";
                
                t = Integer.parseInt(m2.group(2)) + (TimeZone.getDefault().getRawOffset()/3600000);
                
                if (t > 23)
                    t -= 24;
                
                if (t < 0)
                    t += 24;
                
                templ += m2.group(2) + ":" + m2.group(3) + "(UTC), " + (t < 10 ? "0" : "") + t + ":" + m2.group(3) + "(местного):";
            }
            // A validity period ddhh/ddhh, in which only the hours are shown, converted to local
            // time both ways.
            m2 = Pattern.compile(" \\d{2}(\\d{2})/\\d{2}(\\d{2}) ").matcher(part);
            if (m2.find())
            {
                t = Integer.parseInt(m2.group(1)) + (TimeZone.getDefault().getRawOffset()/3600000);
                int hour2 = Integer.parseInt(m2.group(2)) + (TimeZone.getDefault().getRawOffset()/3600000);
                
                if (t > 23)
                    t -= 24;
                
                if (t < 0)
                    t += 24;
                
                if (hour2 > 23)
                    hour2 -= 24;
                
                if (hour2 < 0)
                    hour2 += 24;
                
                templ += "c " + m2.group(1) + ":00(UTC), " + (t < 10 ? "0" : "") + t + ":00(местного) по " + m2.group(2) + ":00(UTC), " + (hour2 < 10 ? "0" : "") + hour2 + ":00(местного):";
            }
            result.append(templ).append("\n").append(begMETAR(part));
        }

        // Friction written as SC055 becomes "0." + 55 = 0.55. A form with a decimal point, such as
        // SC0.4, is printed as written.
        m = Pattern.compile(" SC(0\\.?\\d{1,2}) ").matcher(METAR);
        t2 = 0;
        if (m.find())
        {
            result.append("Примечания, дополнительная информация:\n");
            t2 = 1;
            result.append("Коэффициент сцепления на ВПП = ").append((m.group(1).contains(".") ? m.group(1) : "0." + Integer.parseInt(m.group(1)))).append("\n");
        }      
        
        // Runway state group: runway number, optional side letters, deposit, extent, depth and
        // friction. "88290155" gives all runways, wet, 51 to 100% covered, 1 mm deep, friction
        // 0.55.
        p = Pattern.compile(" R?(\\d{2})([RCL]{0,2})/?([\\dCS/])([LN\\d/])([RDSOC\\d/]{2})([\\d/]{2}) ");
        m = p.matcher(METAR);
        start = 1;
        while (m.find(start - 1))
        {
            // Skips a match whose depth field has exactly one slash, such as "1/". A depth with no
            // slash, or with "//", goes on to decoding.
            if ((!m.group(5).contains("/") || m.group(5).contains("//")) == false)
            {
            	start = m.end();
            	continue;
            }
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            t = Integer.parseInt(m.group(1));
            // Numbers below 37 are used as they are. Higher numbers minus 50 give the right-hand
            // runway, so 74 reads as runway 24 right. 88 and 99 replace the text for all runways
            // or a repeated report.
            begm = t < 37 ? "На ВПП" + (t < 10 ? "0" : "") + t + (m.group(2).length() > 0 ? "" : " (левая?)") : "На ВПП" + (t - 50 < 10 ? "0" : "") + (t - 50) + (m.group(2).length() > 0 ? "" : " правая");
            if (t==88)
                begm = "На всех ВПП ";
            if (t == 99)
                begm = "Информация по ВПП повторяется ";
            if (m.group(2).contains("R"))
                begm += " правая ";
            if (m.group(2).contains("L"))
                begm += " левая ";
            if (m.group(2).contains("C"))
                begm += " центральная ";
            if (m.group(2).contains("RR"))
                begm += " правее правой ";
            if (m.group(2).contains("LL"))
                begm += " левее левой ";
            // The deposit digit picks the surface text. A slash replaces any earlier choice.
            if (m.group(3).contains("0"))
                templ = ", сухо, ";
            else
                templ = "";
            if (m.group(3).contains("1"))
                templ = ", влажно, ";
            if (m.group(3).contains("2"))
                templ = ", мокро (местами вода), ";
            if (m.group(3).contains("3"))
                templ = ", иней (изморозь), ";
            if (m.group(3).contains("4"))
                templ = ", сухой снег, ";
            if (m.group(3).contains("5"))
                templ = ", мокрый снег, ";
            if (m.group(3).contains("6"))
                templ = ", слякоть, ";
            if (m.group(3).contains("7"))
                templ = ", лед, ";
            if (m.group(3).contains("8"))
                templ = ", уплотненный (укатанный) снег, ";
            if (m.group(3).contains("9"))
                templ = ", замерзшая (неровная) поверхность, ";
            if (m.group(3).contains("/"))
                templ = ", условия покрытия не указаны, ";
            if (m.group(4).contains("1"))
                templ += "на 10% ВПП и менее, ";
            if (m.group(4).contains("2"))
                templ += "на 11%-25% ВПП, ";
            if (m.group(4).contains("3"))
                templ += "на 26%-50% ВПП, ";
            if (m.group(4).contains("9"))
                templ += "на 51%-100% ВПП,  ";
            // The no-data extent note is left out for a dry runway.
            if (m.group(4).contains("/") && !templ.contains("сухо"))
                templ += "степень покрытия - нет данных, ";
            
            int thickness = -1;
            String thick;
            // A match containing C (such as CLRD or SNOCLO) or a depth with a slash counts as not
            // measured. Codes 92 to 98 stand for 10 to 40 cm, and 99 marks clearing, which
            // replaces the whole line further down.
            if (!m.group(0).contains("C") && !m.group(5).contains("/"))
            {
                thickness = Integer.parseInt(m.group(5));
                thick = "";
            }
            else
                thick = "толщина покрытия незначительна (не измерена), ";
            
            if (thickness > 0)
                thick = "толщиной покрытия " + thickness + "мм, ";
            if (thickness == 0)
                thick = "толщиной покрытия менее 1мм, ";
            if (thickness == 92)
                thick = "толщиной покрытия 10см, ";
            if (thickness == 93)
                thick = "толщиной покрытия 15см, ";
            if (thickness == 94)
                thick = "толщиной покрытия 20см, ";
            if (thickness == 95)
                thick = "толщиной покрытия 25см, ";
            if (thickness == 96)
                thick = "толщиной покрытия 30см, ";
            if (thickness == 97)
                thick = "толщиной покрытия 35см, ";
            if (thickness == 98)
                thick = "толщиной покрытия 40см, ";
            if (thickness == 99)
                thick = "очистка";
            
            // For a dry runway the depth text is dropped.
            if (!templ.contains("сухо"))
                templ += thick;
            
            int coef = -1;
            String brake;
            // Friction 01 to 90 is read as hundredths, so 55 gives 0.55. Codes 91 to 95 replace
            // that with braking-action wording.
            if (!m.group(0).contains("CLO") && !m.group(6).contains("/"))
            {
            	coef = Integer.parseInt(m.group(6));
            	brake = "";
            }
            else
                brake = "к. сц не определен или ВПП не работает";
            if (coef > 0)
                brake = "к.сц. = 0." + coef + ".";
            if (coef == 91)
                brake = "эффективность торможения плохая (к.сц. = 0.25 и менее).";
            if (coef == 92)
                brake = "эффективность торможения плохая-средняя (к.сц. = 0.26-0.29).";
            if (coef == 93)
                brake = "эффективность торможения средняя (к.сц. = 0.30-0.35).";
            if (coef == 94)
                brake = "эффективность торможения средняя-хорошая (к.сц. = 0.36-0.39).";
            if (coef == 95)
                brake = "эффективность торможения хорошая (к.сц. = 0.40 и более).";
            // Later checks override the assembled line: clearing, cleared, closed, closure of all
            // runways, and snow closure, in that order.
            String line = begm + templ + brake;
            if (line.contains("очистка"))
                line = begm + ", производится очистка или иные работы (ВПП не работает).";
            if (m.group(0).contains("CLRD"))
                line = begm + ", чисто, " + brake;
            if (m.group(0).contains("CLSD") || m.group(0).contains("//////"))
                line = begm + ", закрыта (не работает).";
            if (line.contains("всех ВПП") && (m.group(0).contains("CLSD") || m.group(0).contains("//////")))
                line = "Все ВПП закрыты (аэродром не работает).";
            if (m.group(0).contains("SNOCLO"))
                line = begm + ", закрыта по снегу (не работает).";
            if (line.contains("всех ВПП") && m.group(0).contains("SNOCLO"))
                line = "Все ВПП закрыты по снегу (аэродром не работает).";
            
            result.append(line).append("\n");
            start = m.end();
        }
        
        p = Pattern.compile(" QBB(\\d{3}) ");
        m = p.matcher(METAR);
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            // QBB is printed as written, in metres, with no conversion.
            result.append("Точная высота нижней границы облачности: ").append(m.group(1)).append("м.").append("\n");
        }
            
        // QFE in millimetres of mercury, with optional hectopascals. " QFE745/0993 " gives 745 and
        // 993.
        p = Pattern.compile(" QFE(\\d{3})/?(\\d?\\d?\\d?\\d?) ");
        m = p.matcher(METAR);
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            begm = "Давление QFE (P порога ВПП): " + m.group(1) + "мм рт.ст";
            
            result.append(begm + (m.group(2).length() > 0 ? ", " + Integer.parseInt(m.group(2)) + "гПа" : "")).append(".").append("\n");
        }
            
        if (METAR.contains("OBST OBSC"))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            result.append("Искусственные препятствия в районе аэродрома закрыты облаками.").append("\n");
        }
        
        if (METAR.contains("MAST OBSC"))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            result.append("Мачты (антенны) в районе аэродрома закрыты облаками.").append("\n");
        }
        
        if (METAR.contains("MAST PT OBSC"))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            result.append("Мачты (антенны) в районе аэродрома частично закрыты облаками.").append("\n");
        }
            
        if (METAR.contains("MT OBSC"))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            result.append("Горы в районе аэродрома закрыты облаками.").append("\n");
        }
            
        if (METAR.contains("MT OP"))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            result.append("Горы в районе аэродрома открыты.").append("\n");
        }
            
        // This text also contains "OBST OBSC", so the artificial-obstacles line above is printed
        // as well.
        if (METAR.contains("MT OBST OBSC"))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
            }
            result.append("Горы и искусственные препятствия в районе аэродрома закрыты облаками.").append("\n");
        }
            
        m = Pattern.compile(" SLP(\\d{3}) ").matcher(METAR);
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            // SLP gives tenths of hPa without the leading 9 or 10. For example, SLP132 gives
            // 1013.2 and SLP982 gives 998.2.
            double slp = Double.parseDouble(m.group(1)) / 10;
            // The 50 threshold picks the hundreds, so 13.2 becomes 1013.2 and 98.2 becomes 998.2.
            result.append("Давление приведенное к уровню моря: ").append(slp + (slp >= 50 ? 900 : 1000)).append("гПа.").append("\n");
        }
            
        // Peak wind dddff(f)/(hh)mm. " PK WND 28045/1522 " gives 280°, 45 kt at 15:22 UTC. Without
        // an hour, only the minutes of the current hour are given.
        m = Pattern.compile(" PK WND (\\d{3})(\\d{2,3})/(\\d{0,2})(\\d{2}) ").matcher(METAR);
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            if (m.group(3).length() > 0)
            {
                t = Integer.parseInt(m.group(3)) + (TimeZone.getDefault().getRawOffset()/3600000);
                
                if (t > 23)
                    t -= 24;
                
                if (t < 0)
                    t += 24;
                
                begm = m.group(3) + ":" + m.group(4) + "(UTC), " + (t < 10 ? "0" : "") + t + ":" + m.group(4) + "(местного)";
            }
            else
                begm = m.group(4) + "мин. текущего часа";
            result.append("Максимальное значение силы ветра наблюдалось в ").append(begm).append(" ").append(m.group(1)).append("° - ").append(m.group(2)).append("kt");
        }
            
        // Exact temperature and dew point in tenths, where the digit 1 before a value means
        // negative. " T01561011 " gives +15.6 °C and -1.1 °C.
        m = Pattern.compile(" T([01])(\\d{3})([01])(\\d{3}) ").matcher(METAR);
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            double value = Double.parseDouble(m.group(2))/10;
            
            if (m.group(1).contains("1"))
                value *= -1;
            
            begm = (value > 0 ? "+" : "") + F.Round(value, 10) + "°C, точка росы ";
            value = Double.parseDouble(m.group(4))/10;
            
            if (m.group(3).contains("1"))
                value *= -1;
            
            result.append("Точная температура (измеряется ежечасно): ").append(begm).append(value > 0 ? "+" : "").append(F.Round(value, 10)).append("°C.").append("\n");
        }
            
        // Six-hour maximum in tenths with a sign digit, so " 10156 " gives +15.6 °C. Any
        // five-digit token that starts with 10 or 11 matches.
        m = Pattern.compile(" 1([01])(\\d{3}) ").matcher(METAR);
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            double value = Double.parseDouble(m.group(2)) / 10;
            
            if (m.group(1).contains("1"))
                value *= -1;
            
            result.append("Максимальная температура за крайние 6 часов: ").append(value > 0 ? "+" : "").append(F.Round(value, 10)).append("°C.").append("\n");
        }
            
        // The six-hour minimum uses the same layout with the leading digit 2.
        m = Pattern.compile(" 2([01])(\\d{3}) ").matcher(METAR);
        
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            double value = Double.parseDouble(m.group(2)) / 10;
            
            if (m.group(1).contains("1"))
                value *= -1;
            
            result.append("Минимальная температура за крайние 6 часов: ").append(value > 0 ? "+" : "").append(F.Round(value, 10)).append("°C.").append("\n");
        }
            
        // Pressure tendency 5appp: a is the tendency code and ppp the change in tenths of hPa, so
        // " 52015 " gives code 2 and 1.5 hPa. Code 0 replaces the sentence start, and the other
        // codes are appended to it.
        m = Pattern.compile(" 5(\\d)(\\d{3}) ").matcher(METAR);
        
        if (m.find())
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
                t2 = 1;
            }
            begm = "Тенденция атмосферного давления: Р за крайние 3 часа в сумме ";

            if (m.group(1).contains("0"))
                begm = "Тенденция атмосферного давления: Р за крайние 3 часа в сумме " + "увеличилось или не изменилось (росло, затем убывало)";
            if (m.group(1).contains("1"))
                begm += "увеличилось (росло, затем рост замедлился или прекратился)";
            if (m.group(1).contains("2"))
                begm += "увеличилось (росло стабильно или неустойчиво)";
            if (m.group(1).contains("3"))
                begm += "увеличилось (убывало или было устойчиво, затем начало расти или росло и растет быстрее)";
            if (m.group(1).contains("4"))
                begm += "не изменилось";
            if (m.group(1).contains("5"))
                begm += "уменьшилось или не изменилось (убывало, затем росло)";
            if (m.group(1).contains("6"))
                begm += "уменьшилось (убывало, затем убывание замедлилось или прекратилось)";
            if (m.group(1).contains("7"))
                begm += "уменьшилось (убывало стабильно или неустойчиво)";
            if (m.group(1).contains("8"))
                begm += "уменьшилось (убывало стабильно или росло, затем начало убывать или убывало и убывает быстрее)";
            result.append(begm).append(" на ").append(F.Round(Double.parseDouble(m.group(2)) / 10, 10)).append("гПа.").append("\n");
        }
            
        // Each colour code must be a whole token, so " YLO " does not match "YLO1" or "YLO2".
        if (METAR.contains(" RED "))
            result.append("Код - красный: Ннго = 200ft и/или видимость менее 800м.").append("\n");
            
        if (METAR.contains(" AMB "))
            result.append("Код - оранжевый: Ннго = 200ft-300ft и/или видимость 800м-1600м.").append("\n");
            
        if (METAR.contains(" YLO "))
            result.append("Код - желтый: Ннго = 300ft-700ft и/или видимость менее 1.6км-3.7км.").append("\n");
            
        if (METAR.contains(" YLO2 "))
            result.append("Код - желтый-2: Ннго = 300ft-500ft и/или видимость 1.6км-2.5км.").append("\n");
            
        if (METAR.contains(" YLO1 "))
            result.append("Код - желтый-1: Ннго = 500ft-700ft и/или видимость менее 2.5км-3.7км.").append("\n");
            
        if (METAR.contains(" GRN "))
            result.append("Код - зеленый: Ннго = 700ft-1500ft и/или видимость 3.7км-5км.").append("\n");
            
        if (METAR.contains(" WHI "))
            result.append("Код - белый: Ннго = 1500ft-2500ft и/или видимость 5км-8км.").append("\n");
            
        if (METAR.contains(" BLU "))
            result.append("Код - синий: Ннго = 2500ft и выше и/или видимость 8км и более.").append("\n");
            
        // Sun times are added only with a non-empty wp.Sign and the rasMETAR option.
        if (!wp.Sign.isEmpty() && IxsaVio.Options.getBoolean("rasMETAR", true))
        {
            if (t2 == 0)
            {
                result.append("Примечания, дополнительная информация:\n");
            }
            try
            {
            	// Calendar months start at 0, hence the +1. The last argument is the hour offset:
            	// 0 for UTC, the raw zone offset for local time, and the parsed wp.Freq for the
            	// airfield. Only the text before the first comma of each result is used.
            	String[] str = F.Voshod(wp.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), 0.0).split(",");
            	SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
                begm = "Восход (" + format.format(Calendar.getInstance().getTime()) + ") - " + str[0] + "(UTC), ";
            	
            	begm += F.Voshod(wp.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), (double)TimeZone.getDefault().getRawOffset()/3600000).split(",")[0] + "(местное)";
                if (wp.Freq.length() > 0)
                    begm += ", " + F.Voshod(wp.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), F.parseTime(wp.Freq)).split(",")[0] + "(аэродром)";
                str = F.Zahod(wp.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), 0.0).split(",");
                begm += ".\n" + "Заход (" + format.format(Calendar.getInstance().getTime()) + ") - " + str[0] + "(UTC), ";
                begm += F.Zahod(wp.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), (double)TimeZone.getDefault().getRawOffset()/3600000).split(",")[0] + "(местное)";
                
                if (wp.Freq.length() > 0)
                    begm += ", " + F.Zahod(wp.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), F.parseTime(wp.Freq)).split(",")[0] + "(аэродром)";
                begm += ".\n";
            }
            catch (Exception e)
            {
            	// Any exception in the sun calculation replaces all the sun text with a single
            	// error line.
            	begm = "Расчет восхода/захода Солнца - ошибка!";
            }
            result.append(begm);
        }
        return result.toString();
    }

    /**
     * Decodes one TAF segment. A DDHHMMZ issue time starts the forecast header, and a cancelled
     * forecast returns after that header alone. Otherwise the change type, probability, FM time
     * and validity period are put into one "expected" line, and the remaining groups go through
     * begMETAR.
     */
    private String etTAF(String group)
    {
        StringBuilder result = new StringBuilder();
        String issueType;
        String converted;
        Pattern p;
        Matcher m;
        double utc, loc, air;
        
        // Starts as the whole segment. After an issue time is found it becomes the text after that
        // time, so the later searches do not see the header again.
        String begm2 = group;    
        
        p = Pattern.compile(" (\\d{2})(\\d{2})(\\d{2})Z ");
        m = p.matcher(begm2);

        if (m.find())
        {
            // перевод в локальное время!!!
            utc = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3)) / 60;
        	// Fractional hours, as in begMETAR, so half-hour zones are kept for the issue time.
        	loc = utc + (TimeZone.getDefault().getRawOffset()/3600000F);

            while (loc > 24)
                loc -= 24;
            while (loc < 0)
                loc += 24;

            // With no Freq value the airfield time equals UTC, and it is printed only when Freq is
            // set.
            air = utc + (wp.Freq.isEmpty() ? 0 : F.parseTime(wp.Freq));
            while (air > 24)
                air -= 24;
            while (air < 0)
                air += 24;

            if (group.contains(" AMD "))
                issueType = "(скорректированный) ";
            else if (group.contains(" COR "))
                issueType = "(исправленный) ";
            else
                issueType = "";
            // A cancelled forecast returns straight away, without the "\n" used by the other
            // branch and without decoding any other group.
            if (group.contains(" CNL"))
            {
                converted = "Прогноз " + issueType + "отменен в " + m.group(1) + "-е число, время: " + m.group(2) + ":" + m.group(3) + "(UTC), " + F.TimeToStr(loc,2,true) + "(местное)";
                if (!wp.Freq.isEmpty())
                    converted += ", " + F.TimeToStr(air,2,true) + "(аэродром)";
                return converted;
            }
            else
            {
                converted = "Прогноз " + issueType + "за " + m.group(1) + "-е число, время: " + m.group(2) + ":" + m.group(3) + "(UTC), " + F.TimeToStr(loc,2,true) + "(местное)";
                if (!wp.Freq.isEmpty())
                    converted += ", " + F.TimeToStr(air,2,true) + "(аэродром)";
                result.append(converted + ".\n");
                begm2 = group.substring(m.end());
            }
        }
        
        // BECMG replaces the start, while TEMPO and INTER add words to it. A segment holding both
        // BECMG and TEMPO therefore gets both words.
        converted = "Ожидается ";

        if (begm2.contains("BECMG"))
            converted = "Ожидается " + "устойчиво ";
        if (begm2.contains("TEMPO"))
            converted += "временами ";
        if (begm2.contains("INTER"))
            converted += "краткосрочно ";

        p = Pattern.compile("PROB(\\d{2}) ");
        m = p.matcher(begm2);
        if (m.find())
            converted += "с вероятностью " + Integer.parseInt(m.group(1)) + "% ";

        // From day, hour and minute. " FM121230 " gives day 12, 12:30 UTC, and 15:30 local in a
        // UTC+3 zone.
        p = Pattern.compile("FM(\\d{2})(\\d{2})(\\d{2}) ");
        m = p.matcher(begm2);
        if (m.find())
        {
            utc = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3)) / 60;
            loc = utc + (TimeZone.getDefault().getRawOffset()/3600000F);

            while (loc > 24)
                loc -= 24;
            while (loc < 0)
                loc += 24;
                
            converted += "с " + m.group(1) + "-го числа, " + m.group(2) + ":" + m.group(3) + "(UTC), " + F.TimeToStr(loc,2,true) + "(местного)";
            if (!wp.Freq.isEmpty())
            {
                air = utc + F.parseTime(wp.Freq);
                    
                while (air > 24)
                    air -= 24;
                while (air < 0)
                    air += 24;
                converted += ", " + F.TimeToStr(air,2,true) + "(аэродром)";
            }
            converted += ":";
        }

        // No leading space is required, so any ddhh/ddhh in the segment matches. " 1306/1312 "
        // gives day 13 from 06:00 to 12:00 UTC, which is 9.0 to 15.0 local in UTC+3.
        p = Pattern.compile("(\\d{2})(\\d{2})/(\\d{2})(\\d{2}) ");
        m = p.matcher(begm2);
        if (m.find())
        {
            // The group has no minutes, so utc holds whole hours only.
            utc = Double.parseDouble(m.group(2));
            loc = utc + (TimeZone.getDefault().getRawOffset()/3600000F);

            while (loc > 24)
                loc -= 24;
            while (loc < 0)
                loc += 24;

            converted += "с " + m.group(1) + "-го числа, " + m.group(2) + ":00(UTC), " + F.TimeToStr(loc,2,true) + "(местного)";
            if (!wp.Freq.isEmpty())
            {
                air = utc + F.parseTime(wp.Freq);

                while (air > 24)
                    air -= 24;
                while (air < 0)
                    air += 24;

                converted += ", " + F.TimeToStr(air,2,true) + "(аэродром)";
            }
            utc = Double.parseDouble(m.group(4));
            loc = utc + (TimeZone.getDefault().getRawOffset()/3600000F);

            while (loc > 24)
                loc -= 24;
            while (loc < 0)
                loc += 24;

            converted += " по " + m.group(3) + "-е число, " + m.group(4) + ":00(UTC), " + F.TimeToStr(loc,2,true) + "(местного)";
            if (!wp.Freq.isEmpty())
            {
                air = utc + F.parseTime(wp.Freq);
                    
                while (air > 24)
                    air -= 24;
                while (air < 0)
                    air += 24;
                
                converted += ", " + F.TimeToStr(air,2,true) + "(аэродром)";
            }
        }
        // The rest of the segment, with a trailing space added, is decoded as ordinary weather
        // groups.
        result.append(converted + ".\n" + begMETAR(begm2 + " "));
        return result.toString();
    }

    /**
     * Cuts a normalized TAF at change keywords and decodes each piece with etTAF. The pattern
     * matches TEMPO, BECMG, PROB followed by a digit, and FM followed by three digits.
     */
    private String TAF(String mTAF)
    {
        StringBuilder result = new StringBuilder();
        StringBuilder begm = new StringBuilder();
        int pos = 0;

        Pattern p = Pattern.compile("[TBFP][EMR][MC\\dO][PM\\dB][OG\\d]");
        Matcher m = p.matcher(mTAF);

        while (m.find())
        {
            // a change group closer than 15 characters is merged into the next one
            if (m.start() - pos < 15)
            {
                // "PROB30 TEMPO 1215/1218 ..." shows the effect: TEMPO is 7 characters after
                // PROB30, so "PROB30 " is kept. It is emitted together with the TEMPO text at the
                // next distant keyword, where begm is appended to instead of reset.
                begm.setLength(0);
                begm.append(mTAF.substring(pos, m.start()));
                pos = m.start();
            }
            else
            {
                // The text since the last cut completes the segment. It is decoded and the next
                // segment starts at this keyword.
                begm.append(mTAF.substring(pos, m.start()));
                result.append(etTAF(begm.toString()));
                begm.setLength(0);
                pos = m.start();
            }
        }
        // The last segment stops one character short of the end, dropping the trailing space that
        // the callers added. etTAF adds a space again before calling begMETAR.
        begm.append(mTAF.substring(pos, mTAF.length() - 1));
        result.append(etTAF(begm.toString()));
        return result.toString();
    }
}
