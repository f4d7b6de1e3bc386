/*
 * Helpers for the app's files: creating its folder tree, reading and writing whole text files,
 * deleting recursively, building tab indents, and loading a route. load_Route_GPX reads either a
 * text file of FWP lines or an XML file with rtept elements into a ROUTE of PPM points. For XML it
 * also reads route settings and, when the matching options are on, replaces the static pin,
 * bearing-line and radar lists on gps_Map. Any parse failure shows a red toast and returns null
 * instead of a route.
 */
package ixsavio.base;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.gps.AREA;
import ixsavio.gps.LABEL;
import ixsavio.gps.PPM;
import ixsavio.gps.RLS;
import ixsavio.gps.ROUTE;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;

/**
 * Stateless static helpers; the only shared state they touch is IxsaVio's path and options and the
 * static lists on gps_Map.
 */
public class Files
    {
      /**
       * Creates the app's root folder and its fixed subfolders. The names are appended straight to
       * pathIxsaVio, so they become subfolders only if that path ends with a separator. The method
       * stops at the first folder it cannot create, so every folder after it in the list is left
       * missing.
       */
      public static void checkFolder() // создать папку если её еще небыло
        {
         File f;

         f=new File(IxsaVio.pathIxsaVio);
         // An existing folder is kept as it is; mkdirs runs only when the path is absent.
         if(!f.exists())
           {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"Routes");
         if(!f.exists())
           {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"Weather");
         if(!f.exists())
           {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"GPSMap");
         if(!f.exists())
           {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"Tracks");
         if(!f.exists())
            {if(!f.mkdirs()) return;}

         // mkdirs would create GPSMap here too, but GPSMap has already been created above, so only
         // Maps is new.
         f=new File(IxsaVio.pathIxsaVio+"GPSMap/Maps");
         if(!f.exists())
            {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"GPSMap/Tiles");
         if(!f.exists())
           {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"GPSMap/Airports");
         if(!f.exists())
           {if(!f.mkdirs()) return;}

         f=new File(IxsaVio.pathIxsaVio+"GPSMap/Icons");
         if(!f.exists())
           f.mkdirs();
        }

      /**
       * Writes the whole text with the default charset of FileWriter, either replacing the file or
       * adding to its end. The file is created if absent, but its parent folder must already
       * exist, for example one made by checkFolder.
       */
      public static void writeFile(File file, String Text, boolean append) throws IOException
        {
         FileWriter writer=new FileWriter(file, append);
         writer.write(Text);
         writer.close();
        }

      /**
       * Shorthand that always overwrites; the same holds for the String-path overload below.
       */
      public static void writeFile(File file, String Text) throws IOException // append==false
        {writeFile(file, Text, false);}

      public static void writeFile(String PathFullName, String Text, boolean append) throws IOException
        {
         File F=new File(PathFullName);
         writeFile(F, Text, append);
        }

      public static void writeFile(String PathFullName, String Text) throws IOException
        {writeFile(PathFullName, Text, false);}

      /**
       * Reads the stream to its end as lines and closes the reader, which also closes the stream.
       * Each line gets a "\n" after it, so "\r\n" endings become "\n" and a final line without a
       * newline gains one. For example, "a\r\nb" returns "a\nb\n", and an empty stream returns an
       * empty string.
       */
      public static String  readStream(InputStream is) throws IOException
        {
         String           line;
         StringBuilder    S=new StringBuilder();
         String           S_Result;
         BufferedReader   reader;

         reader=new BufferedReader(new InputStreamReader(is));
         // readLine strips the line terminator, which is why "\n" is appended back by hand.
         while((line=reader.readLine())!=null)
           S.append(line).append("\n");
         reader.close();
         S_Result=S.toString();

         return S_Result;
        }

      /**
       * The FileInputStream opened here is closed by readStream once it has read to the end.
       */
      public static String readFile(File f_File) throws IOException
        {return readStream(new FileInputStream(f_File));}

      static String readFile(String PathFullName) throws IOException
        {
         File F=new File(PathFullName);
         return readFile(F);
        }

      /**
       * Deletes a file, or deletes a folder after first deleting its contents depth-first, since
       * File.delete only removes empty folders. The result is that of the last delete alone. A
       * child that cannot be removed is not reported directly, but it leaves the folder non-empty,
       * so the folder's delete then returns false. A path that does not exist returns false.
       */
      public static boolean deleteDirOrFile(File dir)// удаление файла или папки со всем содержимым
        {
         String S[];
         int i;

         if (dir.isDirectory())
           {
            // list() returns null if the folder cannot be read; the loop is then skipped and the
            // delete below is still tried.
            S=dir.list();
            if(S!=null)
              for(i=0; i<S.length; i++)
                deleteDirOrFile(new File(dir, S[i]));
            return dir.delete();
           }
         else
           return dir.delete();
        }

      public static boolean deleteDirOrFile(String dir_FullName_Path)
        {
         File D;

         D=new File(dir_FullName_Path);
         return deleteDirOrFile(D);
        }

      /**
       * Builds a run of _NumTab tab characters for indenting text; 0 or a negative count gives an
       * empty string.
       */
      public static String getTab(int _NumTab)
        {
         StringBuilder Tab=new StringBuilder();
         int i;

         for(i=0; i<_NumTab; i++)
           Tab.append("\t");
         return Tab.toString();
        }

      /**
       * Builds a route from fn, choosing the format by extension: a name ending in ".txt" is read
       * as a text file and any other name as XML. Each point starts from the PPM_default_* values
       * in Options, and the file then overrides what it supplies. The method returns null when
       * parsing throws or when no point was read; only the thrown case shows a toast.
       */
      public static ROUTE load_Route_GPX(String fn, Context context)
        {
         ROUTE route;
         Document doc;
         NodeList rtpts, rpts, marks, pins, pelengs;
         double V, H, Gt, Kren, lat, lon;
         boolean visName;
         int tn;
         GeoPoint gp1;

         // The route name is the full path as given, not just the file name.
         route=new ROUTE();
         route.name=fn;
         route.ppms=new ArrayList<>();

         // Read once before the loop so that every point in either format starts from the same
         // defaults.
         V=IxsaVio.Options.getFloat("PPM_default_V", 0);
         H=IxsaVio.Options.getFloat("PPM_default_H", 0);
         Gt=IxsaVio.Options.getFloat("PPM_default_Gt", 0);
         Kren=IxsaVio.Options.getFloat("PPM_default_Kren", 0);
         tn=IxsaVio.Options.getInt("PPM_default_Turn", 0);
         visName=IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false);

         try
           {
            // Text format: only lines that begin with "FWP" in column 0 are used. Each one is
            // split on single spaces into fixed token positions.
            if(fn.endsWith(".txt"))
              {
               String line, H_Str;
               String[] tmp;
               BufferedReader br;
               PPM ppm;

               br=new BufferedReader(new FileReader(new File(fn)));
               while((line=br.readLine())!=null)
                 {
                  if(!line.startsWith("FWP"))
                    continue;

                  // Runs of two to five spaces become one, so columns padded with spaces still
                  // split into the token positions used below.
                  line=line.trim().replaceAll(" {2,5}", " ");
                  if(line.isEmpty())
                    continue;

                  tmp=line.split(" ");

                  ppm=new PPM();
                  ppm.V=V;
                  ppm.H=H;
                  ppm.Gt=Gt;
                  ppm.Kren=Kren;
                  ppm.Turn=tn;
                  ppm.vis_Name=visName;

                  // Degrees plus minutes divided by 60, with the sign taken from the hemisphere
                  // token. For example, tokens "S", "33", "30.0" give 33 + 30/60 = 33.5, which
                  // then becomes -33.5. A line with fewer than eleven tokens throws here or below,
                  // and that drops the whole route through the catch.
                  lat=Double.parseDouble(tmp[5].trim())+Double.parseDouble(tmp[6].trim())/60;
                  if(tmp[4].trim().contains("S"))
                    lat*=-1;
                  lon=Double.parseDouble(tmp[8].trim())+Double.parseDouble(tmp[9].trim())/60;
                  if(tmp[7].trim().contains("W"))
                    lon*=-1;
                  ppm.GP=new GeoPoint(lat, lon);

                  ppm.Name=tmp[3].trim();

                  H_Str=tmp[10];
                  // Integer division drops the last two digits before the value goes to F.FL. For
                  // example, both "35000" and "35099" give 350.
                  ppm.H=F.FL(Integer.parseInt(H_Str)/100);

                  route.ppms.add(ppm);
                 }
               br.close();
              }
            else
              {
               DocumentBuilder builder;
               PPM ppm;
               int i, j;

               // XML format: every rtept element anywhere in the document becomes one point, in
               // document order.
               builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();
               doc=builder.parse(new FileInputStream(fn));

               // Each rtept needs lat and lon attributes. A missing one makes getNamedItem return
               // null, and the NullPointerException aborts the load.
               rtpts=doc.getElementsByTagName("rtept");
               for(i=0; i<rtpts.getLength(); i++)
                 {
                  ppm=new PPM();
                  ppm.V=V;
                  ppm.H=H;
                  ppm.Gt=Gt;
                  ppm.Kren=Kren;
                  ppm.Turn=tn;
                  ppm.vis_Name=visName;

                  // Fields are set from child elements. Names are matched by prefix and
                  // case-sensitively, so the order of the children does not matter. An empty
                  // element has no first child and throws, except for th, text_1 and text_2, which
                  // fall back to an empty string.
                  ppm.GP=new GeoPoint(Double.parseDouble(rtpts.item(i).getAttributes().getNamedItem("lat").getNodeValue()), Double.parseDouble(rtpts.item(i).getAttributes().getNamedItem("lon").getNodeValue()));

                  rpts=rtpts.item(i).getChildNodes();
                  for(j=0; j<rpts.getLength(); j++)
                    {
                     // The speed value is passed to F.toV with the "m/s" and "km/h" arguments, and
                     // the result is rounded with Math.round before it is stored.
                     if(rpts.item(j).getNodeName().startsWith("name"))
                       ppm.Name=rpts.item(j).getFirstChild().getNodeValue().trim();
                     if(rpts.item(j).getNodeName().startsWith("speed"))
                       ppm.V=Math.round(F.toV(Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue()), "m/s", "km/h"));
                     if(rpts.item(j).getNodeName().startsWith("ele"))
                       ppm.H=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("vy"))
                       ppm.Vy=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     // The check is an exact match, so a "dh_pr" element does not land here and is
                     // handled only by the dh_pr branch.
                     if(rpts.item(j).getNodeName().equals("dh"))
                       ppm.dH=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("dd"))
                       ppm.dD=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("vy"))
                       ppm.Vy=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("kren"))
                       ppm.Kren=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("turn"))
                       ppm.Turn=Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("gt"))
                       ppm.Gt=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("t_zad"))
                       ppm.t_zad=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("t_abs"))
                       ppm.t_zad_abs=Boolean.parseBoolean(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("th"))
                       try{ppm.th=rpts.item(j).getFirstChild().getNodeValue().trim();}catch(Exception ex){ppm.th="";}
                     // "gt" and "Gt" are separate branches because matching is case-sensitive.
                     // Both write Gt, but "Gt" is parsed as an integer, so a decimal value there
                     // throws.
                     if(rpts.item(j).getNodeName().startsWith("Gt"))
                       ppm.Gt=Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("vet"))
                       ppm.Vet=Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("u"))
                       ppm.U=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("hr_min"))
                       ppm.Hr_min=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("hr_max"))
                       ppm.Hr_max=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("dh_pr"))
                       ppm.dHpr=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("tar"))
                       ppm.target=Boolean.parseBoolean(rpts.item(j).getFirstChild().getNodeValue());
                     if(rpts.item(j).getNodeName().startsWith("vis"))
                       ppm.vis_Name=Boolean.parseBoolean(rpts.item(j).getFirstChild().getNodeValue());
                     // Each mark child adds one LABEL to the point. The list is created lazily, so
                     // points without marks keep labels as null.
                     if(rpts.item(j).getNodeName().startsWith("mark"))
                       {
                        LABEL label;
                        int xx;

                        marks=rpts.item(j).getChildNodes();
                        if(ppm.labels==null)
                          ppm.labels=new ArrayList<>();
                        label=new LABEL();
                        // 400 acts as a marker for "not given", since no valid coordinate reaches
                        // it. tr_GP is set only when both lat and lon were found.
                        double tr_lat=400, tr_lon=400;

                        for(xx=0; xx<marks.getLength(); xx++)
                          {
                           if(marks.item(xx).getNodeName().startsWith("type"))
                             label.Type=Integer.parseInt(marks.item(xx).getFirstChild().getNodeValue());
                           if(marks.item(xx).getNodeName().startsWith("dist"))
                             label.D=Integer.parseInt(marks.item(xx).getFirstChild().getNodeValue());
                           if(marks.item(xx).getNodeName().startsWith("lat"))
                             tr_lat=Double.parseDouble(marks.item(xx).getFirstChild().getNodeValue());
                           if(marks.item(xx).getNodeName().startsWith("lon"))
                             tr_lon=Double.parseDouble(marks.item(xx).getFirstChild().getNodeValue());
                           if(marks.item(xx).getNodeName().startsWith("posle"))
                             label.posle_PPM=Boolean.parseBoolean(marks.item(xx).getFirstChild().getNodeValue());
                           if(marks.item(xx).getNodeName().startsWith("text_1"))
                             try {label.Text_1=marks.item(xx).getFirstChild().getNodeValue();}catch(Exception ex){label.Text_1="";}
                           if(marks.item(xx).getNodeName().startsWith("text_2"))
                              try {label.Text_2=marks.item(xx).getFirstChild().getNodeValue();}catch(Exception ex){label.Text_2="";}
                           if(marks.item(xx).getNodeName().startsWith("d_time"))
                             label.show_D_Time=Boolean.parseBoolean(marks.item(xx).getFirstChild().getNodeValue());
                          }

                        if(tr_lat<400 && tr_lon<400)
                          label.tr_GP=new GeoPoint(tr_lat, tr_lon);

                        ppm.labels.add(label);
                       }
                    }
                  route.ppms.add(ppm);
                 }

               // The route-level tags below are taken from their first occurrence anywhere in the
               // document. If a tag is absent, the route keeps its own default for that field.
               rpts=doc.getElementsByTagName("lane");
               if(rpts.item(0)!=null)
                 route.polosa=Integer.parseInt(rpts.item(0).getFirstChild().getNodeValue());

               rpts=doc.getElementsByTagName("dx");
               if(rpts.item(0)!=null)
                 route.dx=Integer.parseInt(rpts.item(0).getFirstChild().getNodeValue());

               rpts=doc.getElementsByTagName("dx_type");
               if(rpts.item(0)!=null)
                 route.dx_type=Integer.parseInt(rpts.item(0).getFirstChild().getNodeValue());

               // go_4PT is true when the rou_type text contains "SID".
               rpts=doc.getElementsByTagName("rou_type");
               if(rpts.item(0)!=null)
                 route.go_4PT=(rpts.item(0).getFirstChild().getNodeValue().contains("SID"));

               // For this route type the last point gets dop_GP, found by moving from its GP a
               // distance of Gt along the bearing Kren+180. With no points, get(-1) throws and the
               // load fails.
               if(route.go_4PT)
                 {
                  route.ppms.get(route.ppms.size()-1).dop_GP=route.ppms.get(route.ppms.size()-1).GP.destinationPoint(route.ppms.get(route.ppms.size()-1).Gt, (float) (route.ppms.get(route.ppms.size()-1).Kren+180));
                  // This runs before the "target" index tag is applied further down, so bo_ILS
                  // sees only the last point's own tar value.
                  gps_Map.bo_ILS=route.ppms.get(route.ppms.size()-1).target;
                 }

               // Pins are loaded only when this option is on. The static list is cleared first, so
               // the file replaces any pins already shown, even when it has no pin elements.
               if(IxsaVio.Options.getBoolean("route_Save_ZT", false))
                 {
                  pins=doc.getElementsByTagName("pin");
                  gps_Map.zakrep.clear();

                  for(i=0; i<pins.getLength(); i++)
                    {
                     // The pin name comes from the name attribute. vid_1 to vid_4 map to indices 0
                     // to 3, and lat and lon are written into the pin's GP.
                     ZAKREP zt=new ZAKREP(pins.item(i).getAttributes().getNamedItem("name").getNodeValue());
                     rpts=pins.item(i).getChildNodes();

                     for(j=0; j<rpts.getLength(); j++)
                       {
                        if(rpts.item(j).getNodeName().startsWith("vid_1"))
                          zt.set_Vid(0, Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue()));
                        if(rpts.item(j).getNodeName().startsWith("vid_2"))
                          zt.set_Vid(1, Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue()));
                        if(rpts.item(j).getNodeName().startsWith("vid_3"))
                          zt.set_Vid(2, Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue()));
                        if(rpts.item(j).getNodeName().startsWith("vid_4"))
                          zt.set_Vid(3, Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue()));

                        if(rpts.item(j).getNodeName().startsWith("lat"))
                          zt.GP.setLatitude(Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue()));
                        if(rpts.item(j).getNodeName().startsWith("lon"))
                          zt.GP.setLongitude(Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue()));
                       }
                     gps_Map.zakrep.add(zt);
                    }

                  // The check is an exact class match, so a subclass of gps_Map passed as context
                  // does not trigger the check.
                  if(context.getClass().equals(gps_Map.class))
                    ((gps_Map)context).check_All_Valid_Vids();
                 }

               // Bearing lines replace gps_Map.pelengs in the same way as pins. Each one needs
               // begin and end coordinates; an entry missing any of them is skipped.
               if(IxsaVio.Options.getBoolean("route_Save_Peleng", false))
                 {
                  pelengs=doc.getElementsByTagName("peleng");
                  gps_Map.pelengs.clear();

                  List<GeoPoint> gps=new ArrayList<>();

                  for(i=0; i<pelengs.getLength(); i++)
                    {
                     AREA area=new AREA();
                     area.Name=pelengs.item(i).getAttributes().getNamedItem("name").getNodeValue();
                     rpts=pelengs.item(i).getChildNodes();

                     // 400 is the same "not given" marker used for marks. It is tested against 360
                     // below, so any coordinate left unset skips the entry.
                     double beg_lat=400, beg_lon=400, end_lat=400, end_lon=400;

                     for(j=0; j<rpts.getLength(); j++)
                       {
                        if(rpts.item(j).getNodeName().startsWith("type"))
                          area.Type=rpts.item(j).getFirstChild().getNodeValue();

                        if(rpts.item(j).getNodeName().startsWith("info"))
                          area.Info=rpts.item(j).getFirstChild().getNodeValue();

                        if(rpts.item(j).getNodeName().startsWith("lat_beg"))
                          beg_lat=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                        if(rpts.item(j).getNodeName().startsWith("lon_beg"))
                          beg_lon=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                        if(rpts.item(j).getNodeName().startsWith("lat_end"))
                          end_lat=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                        if(rpts.item(j).getNodeName().startsWith("lon_end"))
                          end_lon=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());

                        if(rpts.item(j).getNodeName().startsWith("color"))
                          area.color=Color.parseColor(rpts.item(j).getFirstChild().getNodeValue());
                        if(rpts.item(j).getNodeName().startsWith("width"))
                          area.width=Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue());
                        if(rpts.item(j).getNodeName().startsWith("show"))
                          area.show=Integer.parseInt(rpts.item(j).getFirstChild().getNodeValue());
                        if(rpts.item(j).getNodeName().startsWith("mark"))
                          area.radius=Double.parseDouble(rpts.item(j).getFirstChild().getNodeValue());
                       }

                     if(beg_lat>360 || end_lat>360 || beg_lon>360 || end_lon>360)
                       continue;

                     // One list is reused for every entry. This works because toArray below copies
                     // the points into a new array before the next entry clears the list.
                     gps.clear();

                     gp1=new GeoPoint(beg_lat, beg_lon);
                     gps.add(gp1);

                     GeoPoint gp2=new GeoPoint(end_lat, end_lon);

                     // промежуточные точки через каждые 10 км
                     int n, dist=gp1.distanceTo(gp2);
                     // Extra points are placed every 10,000 m along the initial bearing from the
                     // start point, strictly before the end. For example, at 25,000 m the points
                     // are start, 10 km, 20 km and end; at exactly 20,000 m they are start, 10 km
                     // and end.
                     double az=gp1.bearingTo(gp2);

                     for(n=10000; n<dist; n+=10000)
                       gps.add(gp1.destinationPoint(n, (float) (az)));

                     gps.add(gp2);
                     area.GPs=gps.toArray(new GeoPoint[0]);
                     gps_Map.pelengs.add(area);
                    }
                 }

               // Radars replace gps_Map.radars, and the list is created if it does not exist yet.
               if(IxsaVio.Options.getBoolean("route_Save_RLS", false))
                 {
                  RLS rls;
                  NodeList ppts;

                  rpts=doc.getElementsByTagName("rls");
                  if(gps_Map.radars!=null)
                    gps_Map.radars.clear();
                  else
                    gps_Map.radars=new ArrayList<>();

                  for(i=0; i<rpts.getLength(); i++)
                    {
                     rls=new RLS(0, 0);
                     ppts=rpts.item(i).getChildNodes();

                     for(j=0; j<ppts.getLength(); j++)
                       {
                        if(ppts.item(j).getNodeName().startsWith("info"))
                          rls.Info=ppts.item(j).getFirstChild().getNodeValue();

                        if(ppts.item(j).getNodeName().startsWith("lat"))
                          rls.set_Lat(Double.parseDouble(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("lon"))
                          rls.set_Lon(Double.parseDouble(ppts.item(j).getFirstChild().getNodeValue()));

                        if(ppts.item(j).getNodeName().startsWith("az_beg"))
                          rls.set_beg_Az(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("az_end"))
                          rls.set_end_Az(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("da"))
                          rls.set_dAz(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));

                        if(ppts.item(j).getNodeName().startsWith("max_r"))
                          rls.set_R(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("dr"))
                          rls.set_dR(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("dm"))
                          rls.set_dM(Boolean.parseBoolean(ppts.item(j).getFirstChild().getNodeValue()));

                        if(ppts.item(j).getNodeName().startsWith("color"))
                          rls.set_color(Color.parseColor(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("width"))
                          rls.set_width(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));
                        if(ppts.item(j).getNodeName().startsWith("show"))
                          rls.set_show(Integer.parseInt(ppts.item(j).getFirstChild().getNodeValue()));
                       }
                     // This is called only after every child value has been set, so it sees the
                     // final settings; the list entry is added after that.
                     rls.create_RLS(rls.Info, "");
                     gps_Map.radars.add(rls);
                    }
                 }

               // The first target element holds a zero-based index into the points, and only that
               // point gets target set.
               rpts=doc.getElementsByTagName("target");
               if(rpts.item(0)!=null)
                 {
                  int n=Integer.parseInt(rpts.item(0).getFirstChild().getNodeValue());
                  // An index outside the list throws and the route is discarded. Any pins, bearing
                  // lines and radars already replaced above stay replaced.
                  route.ppms.get(n).target=true;
                 }
              }
           }
         catch(Exception ex)
           {
            // Any failure in either format ends here. The toast names only the file, not the full
            // path, taken after the last separator.
            myToast.make_Red(context, String.format(context.getString(R.string.err_Load_Route), fn.substring(fn.lastIndexOf(File.separator)+1)), myToast.SHORT).show();
            return null;
           }

         // A file that parsed but gave no points returns null without a toast.
         if(route.ppms.size()>0)
           return route;
         else
           return null;
        }
    }
