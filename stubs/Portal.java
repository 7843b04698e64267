import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

/**
* Stand-in for the application portal: serves the files of the working folder by the request's path, whatever
* host the request names, on 127.0.0.1, so that -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT points the
* hosts that the launcher names at it. Answers 404 for what it does not hold.
*/
public class Portal
{
	public static void main(String[] args) throws Exception
	{
		Path root = Path.of("").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (!file.startsWith(root) || !Files.isRegularFile(file))
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] data = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(data);
			}
		});
		server.start();
		System.out.println("Portal serving " + root + " on 127.0.0.1:" + args[0]);
	}
}
