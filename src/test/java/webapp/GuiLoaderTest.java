/*
 * Drives the Swing loader through its dialogs. Each test starts WebAppStarter with a title, the
 * folder name app, a descriptor URL and window arguments, then finds the GuiLoader window with
 * that title. It answers the option panes by pressing buttons found by their localized text.
 * waitFor polls every 50 ms, up to 300 tries or about 15 s, until its callable returns something
 * non-null and not false. A security manager installed once for the class turns System.exit into a
 * countdown of the exited latch, so tests can observe the exit while the JVM keeps running.
 */
package webapp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.jalvero.webapp.OB3DStarter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiLoaderTest
{
	/**
	 * Static because the security manager's checkExit cannot reach a test instance; start gives
	 * each test a fresh latch.
	 */
	static CountDownLatch exited;
	@TempDir
	Path home;
	Path dir;
	TestPortal portal;
	String userHome = System.getProperty("user.home");
	String userDir = System.getProperty("user.dir");

	@BeforeAll
	static void trapExit()
	{
		System.setSecurityManager(new SecurityManager() {
			// Granting every other permission leaves exit as the only call the manager intercepts.
			public void checkPermission(Permission perm)
			{
			}

			public void checkExit(int status)
			{
				exited.countDown();
				// Throwing stops the exit, and ThreadDeath unwinds the calling thread without
				// being reported as an uncaught error.
				throw new ThreadDeath();
			}
		});
	}

	@AfterAll
	static void allowExit()
	{
		System.setSecurityManager(null);
	}

	@BeforeEach
	void start() throws Exception
	{
		// The folder named app under the temporary home is where each test expects downloads and
		// ran.txt.
		exited = new CountDownLatch(1);
		System.setProperty("user.home", home.toString());
		System.setProperty("user.dir", home.toString());
		dir = home.resolve("app");
		portal = new TestPortal("/app.xml");
	}

	@AfterEach
	void stop()
	{
		System.setProperty("user.home", userHome);
		System.setProperty("user.dir", userDir);
		portal.stop();
	}

	GuiLoader startLoader(String title, String path) throws Exception
	{
		WebAppStarter.main(new String[] { title, "app", portal.url(path), "/ob3d.jpg", "450", "300" });
		for (Window w : Window.getWindows())
			if (w instanceof GuiLoader && title.equals(((GuiLoader) w).getTitle()))
				return (GuiLoader) w;
		throw new AssertionError("no window " + title);
	}

	static <T> T waitFor(Callable<T> found) throws Exception
	{
		for (int i = 0; i < 300; i++, Thread.sleep(50))
		{
			T t = found.call();
			// Boolean results count only when true, so a condition can be waited on as well as a
			// lookup.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}

	static JOptionPane dialog(String title) throws Exception
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				// a dialog being shown holds the tree lock until it has queued the event that resets its answer
				synchronized (w.getTreeLock())
				{
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			return null;
		});
	}

	static void press(Container c, String text) throws Exception
	{
		JButton b = waitFor(() -> button(c, text));
		// The click runs on the event dispatch thread, where Swing components must be touched.
		SwingUtilities.invokeLater(b::doClick);
	}

	static void answer(String title, String option) throws Exception
	{
		JOptionPane pane = dialog(title);
		// Button text comes from the look and feel defaults; for example, yes reads
		// OptionPane.yesButtonText, so the match works in any locale.
		press(pane, UIManager.getString("OptionPane." + option + "ButtonText", pane.getLocale()));
	}

	static JButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			// The search is depth first through nested containers and returns the first match.
			JButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	void yesShowsProgressDownloadsAndStarts() throws Exception
	{
		// An unreleased latch holds every jar response, so the download stays open long enough to
		// see the progress bar and the Cancel button.
		portal.hold = new CountDownLatch(1);
		GuiLoader loader = startLoader("Yes", "/app.xml");
		answer("Extension download", "yes");
		waitFor(() -> loader.isShowing() && loader.bar != null && button(loader.getContentPane(), "Cancel").getWidth() > 0);
		portal.hold.countDown();
		assertEquals("one two\n", TestPortal.ran(dir, 1));
		assertFalse(loader.isDisplayable());
		// 3 kb is the sum of the declared jar sizes, 2 plus 1.
		assertTrue(loader.bar.getString().matches("\\d+ kb / 3 kb"), loader.bar.getString());
		assertTrue(loader.messageLabel.getText().matches("Updating library (app|lib-natives) \\d+ %"), loader.messageLabel.getText());
		assertTrue(Files.exists(dir.resolve("lib/native.txt")));
	}

	@Test
	void noDownloadsNothingAndExits() throws Exception
	{
		startLoader("No", "/app.xml");
		answer("Extension download", "no");
		assertTrue(exited.await(10, TimeUnit.SECONDS));
		assertEquals(0, portal.hits(TestPortal.APP_JAR) + portal.hits(TestPortal.NATIVES_JAR));
	}

	@Test
	void cancelDuringDownloadExits() throws Exception
	{
		portal.hold = new CountDownLatch(1);
		GuiLoader loader = startLoader("Cancel", "/app.xml");
		answer("Extension download", "yes");
		press(loader.getContentPane(), "Cancel");
		// Cancelling first asks for confirmation in a Warning dialog; answering yes leads to the
		// exit.
		answer("Warning", "yes");
		assertTrue(exited.await(10, TimeUnit.SECONDS));
		assertFalse(loader.isDisplayable());
		// Releasing the held jars lets the pending responses finish; the test then still waits for
		// one run of App in dir.
		portal.hold.countDown();
		TestPortal.ran(dir, 1);
	}

	@Test
	void missingDescriptorShowsTheError() throws Exception
	{
		GuiLoader loader = startLoader("Missing", "/missing.xml");
		JOptionPane pane = dialog("Message");
		// The error dialog's message is the URL that could not be read.
		assertEquals(portal.url("/missing.xml"), pane.getMessage());
		answer("Message", "ok");
		waitFor(() -> !loader.isDisplayable());
	}

	@Test
	void nothingMissingStartsDirectly() throws Exception
	{
		// Writing both jars beforehand leaves nothing to download, so no dialog should appear.
		Files.createDirectories(dir);
		for (String jar : new String[] { TestPortal.APP_JAR, TestPortal.NATIVES_JAR })
			Files.write(dir.resolve(jar), portal.files.get("/jars/" + jar));
		GuiLoader loader = startLoader("Ready", "/app.xml");
		TestPortal.ran(dir, 1);
		assertFalse(loader.isShowing());
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing(), w.toString());
		assertEquals(0, portal.hits(TestPortal.APP_JAR) + portal.hits(TestPortal.NATIVES_JAR));
	}

	void startThroughProxy(String path, Runnable main) throws Exception
	{
		portal.files.put(path, portal.files.get("/app.xml"));
		// The proxy settings send the starters' requests to the portal whatever host they name,
		// and the portal answers by path alone, so the descriptor is copied to the path each
		// starter asks for.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + portal.server.getAddress().getPort());
		try
		{
			main.run();
			answer("Extension download", "yes");
		}
		finally
		{
			// Cleared in finally so that later tests connect directly even if answering fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	void ob3dWebStarterLoadsIntoItsHomeFolder() throws Exception
	{
		startThroughProxy("/ob3dapp_debug/application.jsp", () -> OB3DWebStarter.main(null));
		TestPortal.ran(home.resolve(".onlineboxing3d"), 1);
	}

	@Test
	void ob3dStarterLoadsIntoDownloadedInItsWorkingFolder() throws Exception
	{
		startThroughProxy("/version1.7", () -> OB3DStarter.main(null));
		TestPortal.ran(home.resolve("downloaded"), 1);
	}
}
