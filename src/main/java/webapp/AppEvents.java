/*
 * Callbacks a loader front end receives while the descriptor is read, missing jars are downloaded
 * and the application is launched or canceled.
 */
package webapp;

/**
* Web Application events 
*/
public interface AppEvents
{
	public void jarLoading(String name, long bytes_loaded, long jar_size_bytes);
	public void progress(long kb_loaded, long kb_total);
	public void jarLoaded(String name);
	public void applicationLoaded();
	public boolean confirmJarDownload(JarContainer jars);
	public void applicationCanceled();
}
