/*
 * A descriptor-listed jar with its name, kilobyte size and whether it is present locally.
 */
package webapp;

public class Jar
{
	String name="";
	public long kb_size;
	public boolean isLoaded=false;
	
	public Jar(String name, long size)
	{
		this.name = name;
		this. kb_size = size;
	}
}
