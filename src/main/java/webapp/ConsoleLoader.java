/*
 * Runs the loader without a window: it accepts every download, ignores progress and ends the
 * process when loading is canceled.
 */
package webapp;

import java.net.URL;

public class ConsoleLoader implements AppEvents
{
	WebApplication app;
	
	public ConsoleLoader(String url_path) throws Exception
	{
		// The URL constructor rejects a malformed address before any loading begins.
		URL url_xml = new URL(url_path);
		// The working directory, with a trailing separator, becomes the local root for jars and
		// %APP_DIR.
		String app_dir = System.getProperty("user.dir")+System.getProperty("file.separator");
		app = new WebApplication(this, url_path, app_dir); 
	}

	public void jarLoading(String name, long bytes_loaded, long jar_size_bytes)
	{
		
	}

	
	public void progress(long kb_loaded, long kb_total)
	{
		
	}

	public void jarLoaded(String name)
	{
		
		
	}

	public void applicationLoaded()
	{
		// WebApplication starts the application itself
	}

	public boolean confirmJarDownload(JarContainer jars)
	{
		return true;
	}

	public void applicationCanceled()
	{
		System.exit(0);
	}

	public static void main(String[] args) throws Exception
	{
	
		// The first argument is the descriptor URL.
		new ConsoleLoader(args[0]);
	}
}
