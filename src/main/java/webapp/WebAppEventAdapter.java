/*
 * Gives every event an empty body so a listener can override only what it needs. Its download
 * confirmation returns false, declining updates.
 */
package webapp;

public class WebAppEventAdapter implements AppEvents
{
	public void progress(long kb_loaded, long kb_total)
	{
		
	}

	public void jarLoading(String name, long bytes_loaded, long jar_size_bytes)
	{
		
	}

	public void applicationCanceled()
	{
		
	}

	public void jarLoaded(String name)
	{
		
	}

	public boolean confirmJarDownload(JarContainer jars)
	{
		return false;
	}

	public void applicationLoaded()
	{
		
	}

}
