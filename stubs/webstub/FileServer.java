/*
 * Тестовый файловый сервер (только для тестов, в приложение не входит) вместо недоступных серверов:
 * погоды (METAR/TAF meteo.example, wx.example, ogimet.com, https www.avia-meteo.ru), карт SkyVector
 * (t.skyvector.com), плиток (a/b/c.tile.openstreetmap.org, tiles.example, ak.dynamic.t0.tiles.virtualearth.net,
 * mt0.google.com, a.basemaps.cartocdn.com, 203.0.113.95.example, topomapper.example, gosgiscentr.example,
 * arcgis.example, phk.example, mvl.example, bai.example, topo-msr.example, yandex.example), списка метеокарт
 * (downloads.example) и навигационных данных (navdata.example). Маленький сервер JDK (com.sun.net.httpserver HttpServer, HttpsServer), который
 * на запрос http(s)://HOST/PATH?... отдаёт файл DIR/HOST/PATH (строка запроса не учитывается, для
 * папки - index.html), иначе 404. Имена хостов направляются на 127.0.0.1 файлом hosts
 * (-Djdk.net.hosts.file), адреса в коде не меняются; сертификат HTTPS берётся из хранилища PKCS12,
 * которому доверяет запуск (-Djavax.net.ssl.trustStore).
 * Запуск вручную: java webstub.FileServer DIR [PORT [KEYSTORE.p12 PASSWORD]]
 */
package webstub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer {
	public static HttpServer start(File dir, int port) throws Exception {
		return start(dir, port, null, null);
	}

	/** p12 == null - HTTP, иначе HTTPS с ключом из p12 */
	public static HttpServer start(final File dir, int port, File p12, String pass) throws Exception {
		InetSocketAddress a = new InetSocketAddress("127.0.0.1", port);
		HttpServer s;
		if (p12 == null) s = HttpServer.create(a, 0);
		else {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(p12)) {
				ks.load(in, pass.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s = HttpsServer.create(a, 0);
			((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(ssl));
		}
		s.createContext("/", ex -> {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
			File f = new File(new File(dir, String.valueOf(host)), ex.getRequestURI().getPath());
			if (f.isDirectory()) f = new File(f, "index.html");
			boolean ok = f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath());
			byte[] b = ok ? Files.readAllBytes(f.toPath()) : new byte[0];
			// No Content-Type header is ever set, so clients get only a status and a length,
			// unlike the real tile and weather hosts, which label their replies.
			ex.sendResponseHeaders(ok ? 200 : 404, ok ? b.length : -1);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		s.start();
		return s;
	}

	public static void main(String[] a) throws Exception {
		start(new File(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 80, a.length > 3 ? new File(a[2]) : null, a.length > 3 ? a[3] : null);
	}
}
