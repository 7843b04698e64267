/*
 * Runs an in-process HTTP server on a free loopback port. Its one handler serves byte arrays from
 * files by request path, counts requests per path in hits, and answers 404 with no body for paths
 * it lacks. The constructor fills files with the descriptor at the given path and two jars built
 * in memory: one holds App's own class file, the other holds lib/native.txt. Jar requests wait on
 * hold, so a test can pause downloads by replacing it with an unreleased latch; stop releases it
 * before stopping the server. App appends its arguments to ran.txt in the folder named by the out
 * property.
 */
package webapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
* Serves a descriptor and its two jars on 127.0.0.1; the application jar holds App, which the launcher starts
*/
class TestPortal
{
	static final String APP_JAR = "app_webapp_version_2.jar";
	static final String NATIVES_JAR = "lib-natives_webapp_version_2.jar";
	Map<String, byte[]> files = new ConcurrentHashMap<>();
	Map<String, Integer> hits = new ConcurrentHashMap<>();
	CountDownLatch hold = new CountDownLatch(0);
	HttpServer server;

	TestPortal(String descriptorPath) throws Exception
	{
		// Links jre6 in the process's working directory to the running Java home, but only if it
		// is not there yet.
		if (!Files.exists(Path.of("jre6")))
			Files.createSymbolicLink(Path.of("jre6"), Path.of(System.getProperty("java.home")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Counted before the lookup, so requests that end in 404 are counted too.
			hits.merge(path, 1, Integer::sum);
			byte[] data = files.get(path);
			try
			{
				if (path.endsWith(".jar"))
					hold.await(30, TimeUnit.SECONDS);
			}
			catch(InterruptedException exc)
			{
			}
			// A length of -1 tells the server that no body follows.
			exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				if (data != null)
					out.write(data);
			}
		});
		server.start();
		// wmArgs sets out to %APP_DIR, which the tests find replaced by the download folder; the
		// jar sizes 2 and 1 give the 3 kb total.
		files.put(descriptorPath, ("<application name='Test'><main class='webapp.TestPortal$App' wmArgs='-Dout=%APP_DIR' args='one two'/>"
			+ "<docbase url='" + url("/jars") + "'/><jars><jar name='" + APP_JAR + "' size='2'/><jar name='" + NATIVES_JAR
			+ "' size='1'/></jars></application>").getBytes());
		files.put("/jars/" + APP_JAR, zip("webapp/TestPortal$App.class", App.class.getResourceAsStream("TestPortal$App.class").readAllBytes()));
		files.put("/jars/" + NATIVES_JAR, zip("lib/native.txt", "native".getBytes()));
	}

	String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	int hits(String jar)
	{
		return hits.getOrDefault("/jars/" + jar, 0);
	}

	void stop()
	{
		hold.countDown();
		server.stop(0);
	}

	static byte[] zip(String name, byte[] data) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes))
		{
			out.putNextEntry(new ZipEntry(name));
			out.write(data);
		}
		return bytes.toByteArray();
	}

	/** waits until App has run the given number of times in dir, and returns what it wrote */
	static String ran(Path dir, int times) throws Exception
	{
		Path file = dir.resolve("ran.txt");
		// Polls every 100 ms, up to 300 times or about 30 s; each run adds one line, so the line
		// count is the number of runs.
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			if (Files.exists(file) && Files.readAllLines(file).size() >= times)
				return Files.readString(file);
		throw new AssertionError("application did not run " + times + " time(s) in " + dir);
	}

	public static class App
	{
		public static void main(String[] args) throws IOException
		{
			Files.writeString(Path.of(System.getProperty("out"), "ran.txt"), String.join(" ", args) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}
}
