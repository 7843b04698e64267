/*
 * Runs the console loader and WebApplication against a local TestPortal. A descriptor URL goes in,
 * the jars are fetched into a folder, the natives are unpacked, and the App in the application jar
 * is started; App appends its arguments to ran.txt. Tests point user.dir at a temporary folder and
 * expect the output there. stop restores user.dir and shuts the portal down after each test.
 */
package webapp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleLoaderTest
{
	@TempDir
	Path dir;
	TestPortal portal;
	/**
	 * Read when the test instance is created, before a test changes the property, so stop can put
	 * it back.
	 */
	String userDir = System.getProperty("user.dir");

	@AfterEach
	void stop()
	{
		System.setProperty("user.dir", userDir);
		portal.stop();
	}

	@Test
	void downloadsOnceUnpacksNativesAndStartsTheApplicationEachRun() throws Exception
	{
		portal = new TestPortal("/app.xml");
		Path folder = dir.resolve("my games");
		System.setProperty("user.dir", folder.toString());
		ConsoleLoader.main(new String[] { portal.url("/app.xml") });
		assertEquals("one two\n", TestPortal.ran(folder, 1));
		assertEquals("native", Files.readString(folder.resolve("lib/native.txt")));
		ConsoleLoader.main(new String[] { portal.url("/app.xml") });
		assertEquals("one two\none two\n", TestPortal.ran(folder, 2));
		// The second run uses the jars already on disk, so each jar is requested only once across
		// both runs.
		assertEquals(1, portal.hits(TestPortal.APP_JAR));
		assertEquals(1, portal.hits(TestPortal.NATIVES_JAR));
	}

	@Test
	void startDoesNotFailInAFolderWithADriveLetter() throws Exception
	{
		portal = new TestPortal("/app.xml");
		Path drive = Path.of("C:\\games");
		System.setProperty("user.dir", drive.toString());
		try
		{
			// here ':' splits the class path, so the application itself cannot run
			ConsoleLoader.main(new String[] { portal.url("/app.xml") });
		}
		finally
		{
			// Reverse order puts children before their parents, so each directory is empty by the
			// time it is deleted.
			Files.walk(drive).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	@Test
	void keepsJarsAlreadyThereAndDeletesStrayOnes() throws Exception
	{
		portal = new TestPortal("/app.xml");
		Files.write(dir.resolve(TestPortal.APP_JAR), portal.files.get("/jars/" + TestPortal.APP_JAR));
		Files.writeString(dir.resolve("old_webapp_version_1.jar"), "stale");
		// A one-element array lets the anonymous listener store a value; 1 is the natives jar's
		// declared size alone, because the app jar already present is not counted.
		long[] kb = { -1 };
		List<String> loaded = new ArrayList<>();
		new WebApplication(new WebAppEventAdapter() {
			public boolean confirmJarDownload(JarContainer jars)
			{
				kb[0] = jars.totalKb();
				return true;
			}

			public void jarLoaded(String name)
			{
				loaded.add(name);
			}
		}, portal.url("/app.xml"), dir + File.separator);
		assertEquals(1, kb[0]);
		assertEquals(List.of("lib-natives"), loaded);
		// Zero requests shows that the app jar written beforehand was kept rather than fetched
		// again.
		assertEquals(0, portal.hits(TestPortal.APP_JAR));
		assertFalse(Files.exists(dir.resolve("old_webapp_version_1.jar")));
		TestPortal.ran(dir, 1);
	}

	@Test
	void missingOrMalformedDescriptorOrJarNameFails() throws Exception
	{
		portal = new TestPortal("/app.xml");
		assertThrows(FileNotFoundException.class, () -> new ConsoleLoader(portal.url("/missing.xml")));
		assertThrows(MalformedURLException.class, () -> new ConsoleLoader("no url"));
		portal.files.put("/evil.xml", "<application><jars><jar name='../x.jar' size='1'/></jars></application>".getBytes());
		IOException exc = assertThrows(IOException.class, () -> new WebApplication(new WebAppEventAdapter(), portal.url("/evil.xml"), dir.toString()));
		// A jar name containing .. is refused with exactly this message.
		assertEquals("Invalid jar name: ../x.jar", exc.getMessage());
	}
}
