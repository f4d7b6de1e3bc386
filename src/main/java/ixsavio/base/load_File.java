/*
 * Downloads a list of URLs to matching local paths on the loader's background thread, unpacks each
 * downloaded ".zip" into its own folder and then deletes the archive. Progress and a final summary
 * go as Messages to frag_Dialog_Load_Files.handler. When the first URL contains "maps.aopa.ru",
 * the lists are rebuilt instead: link_aopa downloads an archive and reads the doc.kml unpacked
 * from it. It follows that file's first href to a second archive, then appends the hrefs found
 * under known names in its doc.kml, and an export URL is added last. The static volatile flag work
 * is set true by each new loader and checked between and inside downloads to stop early.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class load_File extends AsyncTaskLoader<String> {

	/** флаг 'work': при значении 'false' закачка и распаковка прекращаются */
	public static volatile boolean work;

	/**
	 * Localized error text, appended after each path that failed.
	 */
	private String st_err;
	/**
	 * Parallel lists: the URL at index i is saved to the path at index i, and the loop runs over
	 * the size of the file list.
	 */
	private ArrayList<String> al_url_paths, al_file_paths;

	public load_File(Context context, Bundle param_bundle) {
		super(context);

		st_err = context.getString(R.string.st_Error);

		if (param_bundle != null) {
			al_url_paths = param_bundle.getStringArrayList("urls");
			al_file_paths = param_bundle.getStringArrayList("files");
		}

		// The flag is static, so constructing a loader re-enables work after an earlier
		// cancellation.
		work = true;
	}

	@Override
	public String loadInBackground() {

		StringBuilder sb_result = new StringBuilder();

		// Only the first URL decides whether the lists are rebuilt by link_aopa.
		if (al_url_paths.get(0).contains("maps.aopa.ru")) {

			al_file_paths.clear();
			al_url_paths.clear();

			// A failed link step is recorded, but the export URL is still added and downloaded.
			if (!link_aopa()) sb_result.append("aopa_base_link").append(" - ").append(st_err).append("\n");

			al_url_paths.add("http://maps.aopa.ru/export/exportFormRequest/?exportType=standart&exportAll[]=airport&exportAll[]=vert&exportFormat=xml&api_key=YOUR_API_KEY");
			al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml");
		}

		// Checked after the link step, so a cancellation during it returns before the main loop.
		if (!work) {

			// "break" is used only when no error line was recorded; errors take precedence in the
			// result.
			if (sb_result.length() < 1) sb_result.append("break");
			endLoad(sb_result.toString().trim());

			return sb_result.toString().trim();
		}

		String url;
		String path;

		for (int i = 0; i < al_file_paths.size(); i++) {

			url = al_url_paths.get(i);
			path = al_file_paths.get(i);
			// load_file returns true on failure or cancellation; i + 1 is the 1-based file number
			// shown in progress.
			if (load_file(url, path, i + 1)) sb_result.append(al_file_paths.get(i)).append(" - ").append(st_err).append("\n");

			if (!work) {

				if (sb_result.length() < 1) sb_result.append("break");
				endLoad(sb_result.toString().trim());

				return sb_result.toString().trim();
			}
		}

		// With two failures, the result is "pathA - err\npathB - err", trimmed; "ok" appears only
		// when there are none.
		if (sb_result.length() < 1) sb_result.append("ok");
		endLoad(sb_result.toString().trim());

		return sb_result.toString().trim();
	}

	/**
	 * Returns true once the first href is found and its archive and doc.kml are read, even if none
	 * of the named entries match afterwards.
	 */
	private boolean link_aopa() {

		String path_load = IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_ivprf.zip";
		// The kmz is saved under a ".zip" name so load_file unpacks it next to itself, which is
		// where doc.kml is then read from.
		if (load_file("http://aopa.ru/assets/files/ivprf.kmz", path_load, 1)) return false;

		String doc;
		try {
			doc = Files.readFile(IxsaVio.pathIxsaVio + "NavData/maps_aopa/doc.kml");
		} catch (IOException ignored) {
			return false;
		}
		// The lazy .+? with DOTALL takes the URL of the first href only; group 1 excludes the
		// tags.
		Matcher ma_ = Pattern.compile("<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
		if (ma_.find()) {

			path_load = IxsaVio.pathIxsaVio + "NavData/maps_aopa/base_links/link.zip";
			if (load_file(ma_.group(1), path_load, 1)) return false;
			
			try {
				doc = Files.readFile(IxsaVio.pathIxsaVio + "NavData/maps_aopa/base_links/doc.kml");
			} catch (IOException ignored) {
				return false;
			}
			// Each pattern takes the nearest href after the given name, even across lines; a name
			// that is missing is skipped.
			ma_ = Pattern.compile("<name>NOTAM</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				// Entries are appended in this order, which sets the download order in
				// loadInBackground.
				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/NOTAM/notam.zip");
			}
			ma_ = Pattern.compile("<name>Зоны и районы</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_uvd/areas_uvd.zip");
			}
			ma_ = Pattern.compile("<name>Запретные зоны</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_p/areas_p.zip");
			}
			ma_ = Pattern.compile("<name>Опасные зоны</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_d/areas_d.zip");
			}
			ma_ = Pattern.compile("<name>Зоны ограничения полётов</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_r/areas_r.zip");
			}
			ma_ = Pattern.compile("<name>Воздушные трассы</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_vt/vt_p.zip");
			}
			ma_ = Pattern.compile("<name>Местные воздушные линии</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_mvl/mvl_p.zip");
			}
			ma_ = Pattern.compile("<name>Радиосредства и VRP</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_rnt/rnt_p.zip");
			}
			ma_ = Pattern.compile("<name>Искусственные препятствия</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(doc);
			if (ma_.find()) {

				al_url_paths.add(ma_.group(1));
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_obst/obst_p.zip");

				// The obstacle entry adds a second, fixed download into the same folder.
				al_url_paths.add("http://navdata.example/download/obst_regions.zip");
				al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_obst/obst_regions.zip");
			}
			
			return true;
		}
		else return false;
	}

	/** скачивает файл (zip распаковывается рядом и удаляется); возвращает 'true' при ошибке или прерывании */
	private boolean load_file(String url, String path, int idx) {

		HttpURLConnection urlConnection;

		InputStream inputStream;
		File file;
		FileOutputStream fileOutputStream;

		int totalSize;
		byte[] buffer;
		int length_read;
		int total_read = 0;

		try {
			URL url_obj = new URL(url);
			urlConnection = (HttpURLConnection) url_obj.openConnection();
			// Requesting identity encoding keeps the body uncompressed, so the length and byte
			// counts describe the file as written.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			// 180000 ms is three minutes for both connecting and each read.
			urlConnection.setConnectTimeout(180000);
			urlConnection.setReadTimeout(180000);
			urlConnection.connect();

			int code = urlConnection.getResponseCode();
			// Only one redirect is followed here; a second redirect response is read as the body.
			if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER) {

				String newUrl = urlConnection.getHeaderField("Location");
				urlConnection.disconnect();

				url_obj = new URL(newUrl);
				urlConnection = (HttpURLConnection) url_obj.openConnection();
				urlConnection.setRequestProperty("Accept-Encoding", "identity");
				urlConnection.setConnectTimeout(180000);
				urlConnection.setReadTimeout(180000);
				urlConnection.connect();
			}

			// The length is in bytes and is shown as KB, so 5,000,000 bytes gives tot_1 = 4882.
			totalSize = urlConnection.getContentLength();
			inputStream = urlConnection.getInputStream();

			file = new File(path);
			File fold = file.getParentFile();
			// The parent folder must exist or be created; a path with no parent counts as a
			// failure.
			if (fold != null && !fold.exists()) {

				if (!fold.mkdirs()) return true;
			} else if (fold == null) return true;

			fileOutputStream = new FileOutputStream(file);

			// A type 0 message starts a new progress item: the name, the current and total KB, and
			// the file number out of the total count.
			if (frag_Dialog_Load_Files.handler != null) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("type", 0);
				data.putString("msg", file.getName());
				data.putInt("cur_1", 0);
				data.putInt("tot_1", totalSize / 1024);
				data.putInt("cur_2", idx);
				data.putInt("tot_2", al_file_paths.size());
				msg.setData(data);
				frag_Dialog_Load_Files.handler.sendMessage(msg);
			}

			buffer = new byte[8192];

			// With a non-empty buffer, read returns at least 1 byte or -1 at the end of the
			// stream, so > 0 ends the loop only at the end.
			while ((length_read = inputStream.read(buffer)) > 0) {

				fileOutputStream.write(buffer, 0, length_read);
				total_read += length_read;

				// A type 1 message updates only the current KB and is sent after every buffer.
				if (frag_Dialog_Load_Files.handler != null) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("type", 1);
					data.putInt("cur_1", total_read / 1024);
					msg.setData(data);
					frag_Dialog_Load_Files.handler.sendMessage(msg);
				}

				// On cancellation the partial file stays on disk and the call reports failure.
				if (!work) {

					inputStream.close();
					fileOutputStream.close();
					urlConnection.disconnect();

					return true;
				}
			}
			inputStream.close();
			fileOutputStream.close();
			urlConnection.disconnect();

			// Only names ending in ".zip" are unpacked; any other file is done here.
			if (file.getName().endsWith(".zip")) {

				// ZipFile is used only to count entries for the tot_2 field of the progress
				// messages.
				ZipFile zipFile_Temp = new ZipFile(file);
				int zip_files_count = zipFile_Temp.size();
				InputStream inputStream_Zip = new FileInputStream(file);
				ZipInputStream zipIS = new ZipInputStream(new BufferedInputStream(inputStream_Zip));
				ZipEntry zipEntry;

				int ze_count = 0;
				FileOutputStream fileOutputStream_Zip;
				int uncompressedSize;
				byte[] buffer_Zip;
				String path_Zip;
				int zipTotal_read;

				buffer_Zip = new byte[8192];

				while ((zipEntry = zipIS.getNextEntry()) != null) {

					// The entry name is placed under the archive's parent folder.
					path_Zip = File.separator + zipEntry.getName();
					// getSize returns -1 when the size is unknown, which gives tot_1 = 0.
					uncompressedSize = (int) zipEntry.getSize();

					if (frag_Dialog_Load_Files.handler != null) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("type", 0);
						data.putString("msg", "unzip: " + path_Zip);
						data.putInt("cur_1", 0);
						data.putInt("tot_1", uncompressedSize / 1024);
						data.putInt("cur_2", ++ze_count);
						data.putInt("tot_2", zip_files_count);
						msg.setData(data);
						frag_Dialog_Load_Files.handler.sendMessage(msg);
					}

					// запись разрешена только внутри папки распаковки
					String dir_Zip = file.getParentFile().getCanonicalPath() + File.separator;
					// The resolved path must lie under the archive's folder; an entry such as
					// "../x" stops the whole unpack as a failure and leaves the archive in place.
					if (!new File(file.getParent() + path_Zip).getCanonicalPath().startsWith(dir_Zip)) {
						zipIS.close();
						return true;
					}

					if (!zipEntry.isDirectory()) {

						fileOutputStream_Zip = new FileOutputStream(file.getParent() + path_Zip);
						zipTotal_read = 0;

						// read returns -1 at the end of the current entry, not of the archive.
						while ((length_read = zipIS.read(buffer_Zip)) != -1) {

							fileOutputStream_Zip.write(buffer_Zip, 0, length_read);
							zipTotal_read = zipTotal_read + length_read;

							if (frag_Dialog_Load_Files.handler != null) {
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putInt("type", 1);
								data.putInt("cur_1", zipTotal_read / 1024);
								msg.setData(data);
								frag_Dialog_Load_Files.handler.sendMessage(msg);
							}

							if (!work) {

								fileOutputStream_Zip.close();
								zipIS.closeEntry();
								zipIS.close();

								return !file.delete();
							}
						}
						fileOutputStream_Zip.close();
						zipIS.closeEntry();
					} else {

						File newDir = new File(file.getParent() + path_Zip);
						if (!newDir.exists()) {

							if (!newDir.mkdirs()) return true;
						}
					}
				}
				zipIS.close();

				// After all entries are written, the result depends on deleting the archive: a
				// failed delete counts as an error.
				return !file.delete();
			}
		} catch (IOException ignored) {
			return true;
		}

		// Reached only for a non-zip file that downloaded completely.
		return false;
	}

	/**
	 * Sends the end flag and summary string; when no handler is set, nothing is sent.
	 */
	private void endLoad(String s) {

		if (frag_Dialog_Load_Files.handler != null) {

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean("end", true);
			data.putString("end_data", s);
			msg.setData(data);
			frag_Dialog_Load_Files.handler.sendMessage(msg);
		}
	}
}
