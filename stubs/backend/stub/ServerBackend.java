// Stand-in for the centre's backend, which can't be had: an HTTP server on this machine that
// answers zipdownload.php?rootpath=NAME with a zip, made at each request, of the content folder
// NAME kept beside this file's folder (stubs/NAME). The app's address stays as written:
// usaComeProxy() sets http.proxyHost and http.proxyPort so the JVM sends it here.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServerBackend {
	private final HttpServer server;

	public ServerBackend(final File radice) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange scambio) throws IOException {
				String query = scambio.getRequestURI().getQuery();
				File cartella = new File(radice, query == null ? "" : query.replaceFirst("^rootpath=", ""));
				if (!scambio.getRequestURI().getPath().endsWith("/zipdownload.php") || query == null
						|| !query.startsWith("rootpath=") || !cartella.isDirectory()) {
					scambio.sendResponseHeaders(404, -1);
					scambio.close();
					return;
				}
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(zip);
				aggiungi(zos, cartella, "");
				zos.close();
				scambio.getResponseHeaders().set("Content-Type", "application/zip");
				scambio.sendResponseHeaders(200, zip.size());
				OutputStream out = scambio.getResponseBody();
				zip.writeTo(out);
				out.close();
			}
		});
	}

	private static void aggiungi(ZipOutputStream zos, File cartella, String prefisso) throws IOException {
		for (File f : cartella.listFiles()) {
			if (f.isDirectory()) {
				aggiungi(zos, f, prefisso + f.getName() + "/");
			} else {
				zos.putNextEntry(new ZipEntry(prefisso + f.getName()));
				zos.write(Files.readAllBytes(f.toPath()));
				zos.closeEntry();
			}
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void usaComeProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
