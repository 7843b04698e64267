/*
 * Holds the descriptor's jars keyed by file name, so a second jar with the same name replaces the
 * first, and enumeration follows Hashtable order, not descriptor order.
 */
package webapp;

import java.util.Enumeration;
import java.util.Hashtable;

public class JarContainer
{
	Hashtable jars = new Hashtable();
	
	public JarContainer()
	{
		
	}
	
	/**
	 * Sums only jars not yet present, e.g. sizes 300 and 700 with the first present give 700.
	 */
	public int totalKb()
	{
		int res=0;
		
		Enumeration e = jars.elements();
		while ( e.hasMoreElements())
		{
			Jar jar = (Jar) e.nextElement();
			if ( !jar.isLoaded )
			{
				res =(int) (res + jar.kb_size);	
			}

		}
		
		return res;
	}
	
	public int size()
	{
		return this.jars.size();
	}
	
	public String toString()
	{
		Enumeration e = getJars();
		String jar_str="";
		while ( e.hasMoreElements() )
		{
			Jar j = (Jar) e.nextElement();
			jar_str+=j.name+" ";
		}
		return jar_str;
	}
	
	public Enumeration getJars()
	{
		return jars.elements();
	}
	
	public Jar getJar(String name)
	{
		return (Jar) jars.get(name);
	}
	
	public void addJar(Jar j)
	{
		jars.put(j.name, j);
	}
}
