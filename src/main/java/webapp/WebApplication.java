/*
 * Installs and starts an application described by an XML descriptor. The constructor runs every
 * step: WebAppLoader fills the fields, checkJars marks jars already on disk and deletes stray
 * ones, and the listener is asked to confirm when anything is missing. loadJars then fetches
 * missing jars from docBase, the listener is told applicationLoaded, and startApp runs the jars in
 * a separate Java process. A refused confirmation calls applicationCanceled and stops there.
 */
package webapp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class WebApplication
{
	  JarContainer jars = new JarContainer();
	  String mainClass="";
	  String javacDir="";
	  String localRoot="";
	  String xmlPath="";
	  String wmArgs="";
	  /**
	   * Unlike the other strings this has no default, so it stays null unless the descriptor's
	   * main element sets it.
	   */
	  String args;
	  String name="";
	  String docBase="";
	  /**
	   * Jar names containing this text are unpacked after download.
	   */
	  String nativeLibMarker = "natives";
	  AppEvents eventsListener;
	  
	  public WebApplication(AppEvents applicationEventsListener, String webApplicationLocationPath, String localRoot) throws Exception
	{
		this.eventsListener = applicationEventsListener;
		this.localRoot = localRoot;
		this.xmlPath = webApplicationLocationPath;
		loadApplication();
	}

	private void loadApplication() throws Exception
	{
		WebAppLoader loader=new WebAppLoader(this);
		loader.load();
		// The folder must exist before checkJars lists it, since listFiles on a missing directory
		// returns null.
		new File( getJarDir() ).mkdirs();
		new File( this.getNativeDir() ).mkdirs();
		
		checkJars();
		// Only missing jars count toward totalKb, so the user is asked only when something must be
		// fetched; a missing jar of size 0 skips the question but is still downloaded.
		if ( jars.totalKb()>0 )
		{
		
			if ( !eventsListener.confirmJarDownload(jars))
			{
				eventsListener.applicationCanceled();
				return;
			}
		} 
	
		loadJars();
		eventsListener.applicationLoaded();
		this.startApp();
	}
	
	/**
	 * Builds the class path from every jar in container order, each as jar folder plus separator
	 * plus name, e.g. "/home/u/.app/" gives "/home/u/.app//a.jar:" on Unix, then starts the
	 * process.
	 */
	public void startApp() throws Exception
	{
		URL url[] = new URL[jars.size()];
		Enumeration e = jars.getJars();
		int i=0;
		String cp = "";
		while ( e.hasMoreElements() )
		{
			Jar jar = (Jar) e.nextElement();
			String jar_url = getJarDir()+File.separator+jar.name;
			
			cp = cp + jar_url + File.pathSeparator;
			
			System.out.println("JAR URL = "+jar_url);
			url[i++] = new File(jar_url).toURI().toURL();
		}
		
		
		// The launcher path is relative.
		String exec = "jre6"+File.separator+"bin"+File.separator+"java ";
		if (this.getWmArgs()!=null)
		{
			exec+= " "+ this.getWmArgs();
		}
		
		// split into arguments before %APP_DIR and the class path go in, as the folder may hold spaces
		List<String> command = new ArrayList<>();
		// Each token of the launcher and wmArgs gets %APP_DIR replaced on its own, so
		// "-Djava.library.path=%APP_DIR" stays one argument even when the folder holds spaces.
		for (Object word : Collections.list(new StringTokenizer(exec)))
			command.add(this.insertVariables(word.toString()));
		
		// The class path is one argument; mainClass is empty when the descriptor had no main
		// element.
		command.addAll(List.of("-classpath", cp, mainClass));
		if (this.args!=null)
			for (Object word : Collections.list(new StringTokenizer(this.args)))
				command.add(word.toString());
		
		System.out.println(String.join(" ", command));
		// Returns right after starting the process, without waiting for it.
		Runtime.getRuntime().exec(command.toArray(new String[0]));
		
	
	}
	
	/**
	 * Replaces every occurrence of %APP_DIR with localRoot.
	 */
	public String insertVariables(String exec)
	{
		
		exec = exec.replace("%APP_DIR", this.localRoot);
		System.out.println("LOCAL ROOT = " + exec);
		
		
		return exec;
	}
	
	public void buildBatch(String exec, String args) throws Exception
	{
	}
	
	public String getDirName(String jar_name)
	{
		// getJarDir and getNativeDir both return localRoot, so either branch gives the same
		// folder.
		if (jar_name.contains(this.nativeLibMarker))
		{
			return getNativeDir();
		}
		else
			return getJarDir();
	}
	
	public String getJarDir()
	{
		return this.localRoot;
	}
	
	public String getNativeDir()
	{
		return this.localRoot;
	}
	
	/**
	 * Resolves a descriptor jar name to a file inside its folder, throwing IOException when the
	 * canonical path escapes it, e.g. "../x.jar".
	 */
	private File localJarFile(String jar_name) throws IOException
	{
		String dir = getDirName(jar_name);
		File fl = new File(dir + File.separator + jar_name);
		String base = new File(dir).getCanonicalPath();
		// The trailing separator stops a sibling such as "/home/u/.app2" from passing the prefix
		// test for "/home/u/.app".
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!fl.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid jar name: " + jar_name);
		return fl;
	}
	
	public void checkJars() throws IOException
	{
		
		
		Enumeration e = jars.getJars();
		
		while ( e.hasMoreElements() )
		{
			Jar jar = (Jar) e.nextElement();
			File fl = localJarFile(jar.name);
			// A file that exists counts as loaded whatever its content or size.
			if ( fl.exists() )
			{
				jar.isLoaded = true;
			}
		
		}
		
		// Any .jar in the folder not named in the descriptor is deleted, e.g. an older
		// "lib_webapp_version_1.jar" once the descriptor lists version 2; .tmp files are not
		// matched.
		File local_dir = new File( getJarDir() );
		File[] filesArr = local_dir.listFiles();
		for(int i=0; i<filesArr.length; i++)
		{
			File fl = filesArr[i];
			if ( fl.getName().endsWith(".jar") )
			{
				if (jars.getJar( fl.getName() ) == null )
				{
					fl.delete();
				}
			}
		}
		
		
		
	}
	
	/**
	 * Fetches each jar not on disk from docBase plus "/" plus its name, writing to name.tmp and
	 * renaming it afterwards, so an interrupted download leaves only the .tmp file and the jar
	 * counts as missing next time.
	 */
	public void loadJars() throws IOException
	{
		Enumeration e = jars.getJars();
		URL url;
		
		long kb_to_download = jars.totalKb();
		long total_loaded_kb = 0;
		
		while ( e.hasMoreElements() )
		{
			Jar jar = (Jar) e.nextElement();
		
				url = new URL(this.docBase + "/" + jar.name);
				File fl = localJarFile(jar.name);
				if ( !fl.exists() )
				{
					System.out.println("DOWNLOADING JAR :"+jar.name);
					InputStream in = new BufferedInputStream(url.openStream());
					String tmp_file_name = getDirName(jar.name)+File.separator+jar.name+".tmp";
			        File tmp_file = new File(tmp_file_name);
					OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp_file));
					 
					byte data[] = new byte[4096];
					 
					 int count;
					 long total_read = 0;
					 String showName = this.removeMarkerFromString(jar.name);
					 
					 try (in; out)
					 {
						 while ((count = in.read(data)) != -1)
						 {
							 out.write(data, 0, count);
							 total_read +=count;
							 // Despite its name this counts bytes; dividing by 1024 turns 2097152
							 // bytes into 2048 kb for progress.
							 total_loaded_kb += count;
							 // Bytes read so far are reported against the expected size in bytes,
							 // kb_size times 1024.
							 eventsListener.jarLoading(showName, total_read, jar.kb_size*1024);
							 eventsListener.progress(total_loaded_kb/1024, kb_to_download);
							 
						 }
						 out.flush();
					 }
					 
					 String finalName = getDirName(jar.name)+File.separator+jar.name;
					 File final_file = new File(finalName);
					 tmp_file.renameTo(final_file);
					 // Native jars are handed over only after they have their final name.
					 checkForUnpack(finalName);
					 eventsListener.jarLoaded(showName);
				}
	}
	
	}
	
	// cuts the version suffix off a jar name for display
	public String removeMarkerFromString(String str)
	{
		// Everything from the marker on is dropped, e.g. "game_webapp_version_3.jar" is shown as
		// "game".
		int index = str.indexOf("_webapp_version_");
		if (index < 0)
			return str;
		String new_str = str.substring(0, index);
		return new_str;
	}
	
	public void checkForUnpack(String fileName)
	{
		System.out.println("CHECKING FOR UNPACK "+fileName);
		// Jars whose name contains the marker are passed with localRoot to Unzip.unzip.
		if ( fileName.contains(nativeLibMarker) )
		{
			System.out.println("UNPACKING "+fileName);
			Unzip.unzip(this.localRoot, fileName);
		}
	}

	public String getWmArgs()
	{
		return wmArgs;
	}

	public void setWmArgs(String wmArgs)
	{
		this.wmArgs = wmArgs;
	}

	public JarContainer getJars()
	{
		return jars;
	}

	public void setJars(JarContainer jars)
	{
		this.jars = jars;
	}

	public String getMainClass()
	{
		return mainClass;
	}

	public void setMainClass(String mainClass)
	{
		this.mainClass = mainClass;
	}

	public String getLocalRoot()
	{
		return localRoot;
	}

	public void setLocalRoot(String localRoot)
	{
		this.localRoot = localRoot;
	}

	public String getXmlPath()
	{
		return xmlPath;
	}

	public void setXmlPath(String xmlPath)
	{
		this.xmlPath = xmlPath;
	}

	public String getArgs()
	{
		return args;
	}

	public void setArgs(String args)
	{
		this.args = args;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDocBase()
	{
		return docBase;
	}

	public void setDocBase(String docBase)
	{
		this.docBase = docBase;
	}

	public AppEvents getEventsListener()
	{
		return eventsListener;
	}

	public void setEventsListener(AppEvents eventsListener)
	{
		this.eventsListener = eventsListener;
	}
	
	
	
}
