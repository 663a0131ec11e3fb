package tw.com.pelvotix.a13.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the firmware update server, not part of the app: it serves the files of one
 * folder (stubs/update-server: Update.txt, one firmware file name a line, and those files) over
 * HTTP on 127.0.0.1, with the JDK's com.sun.net.httpserver. The app finds it through the "url"
 * preference (A13.KEY_URL).
 */
public class UpdateServer {

	/** Serves folder on 127.0.0.1 at port (0: any free one); returns the base address. */
	public static String start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(folder) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Folder of stubs/update-server, from the project's root. */
	public static Path folder() {
		return Paths.get("stubs", "update-server").toAbsolutePath();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		System.out.println("Update server at " + start(port, folder()));
	}
}
