/*
 * Замена недоступных серверов погоды и картинок (серверы METAR/TAF, ogimet.com, www.avia-meteo.ru) для
 * тестовых запусков: маленький HTTP-сервер JDK (com.sun.net.httpserver), который на запрос
 * http://HOST/PATH?... отдаёт файл DIR/HOST/PATH (строка запроса не учитывается), иначе 404.
 * Имена хостов направляются на 127.0.0.1 файлом hosts (-Djdk.net.hosts.file), адреса в коде не меняются.
 * Запуск вручную: java webstub.FileServer DIR [PORT]
 */
package webstub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {
	public static HttpServer start(final File dir, int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", ex -> {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
			File f = new File(new File(dir, String.valueOf(host)), ex.getRequestURI().getPath());
			boolean ok = f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath());
			byte[] b = ok ? Files.readAllBytes(f.toPath()) : new byte[0];
			ex.sendResponseHeaders(ok ? 200 : 404, ok ? b.length : -1);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		s.start();
		return s;
	}

	public static void main(String[] a) throws IOException {
		start(new File(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 80);
	}
}
