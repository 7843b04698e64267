/*
 * Extracts every entry of a zip archive into a target folder, creating directories as needed and
 * overwriting files that already exist. Each entry's canonical path must start with the target's
 * canonical path, or extraction stops with an IOException. Any IOException, including that one,
 * leaves the method as an UncheckedIOException.
 */
package webapp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
* Unpacks a downloaded jar (native libraries) into the application folder
*/
public class Unzip
{
	public static void unzip(String dir, String zipFile)
	{
		try (ZipFile zip = new ZipFile(zipFile))
		{
			// The trailing separator keeps a sibling folder such as dir2 from passing the prefix
			// check for dir.
			String base = new File(dir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> e = zip.entries();
			while ( e.hasMoreElements() )
			{
				ZipEntry entry = e.nextElement();
				File fl = new File(dir, entry.getName());
				if (!fl.getCanonicalPath().startsWith(base))
					throw new IOException("Invalid entry name: " + entry.getName());
				if (entry.isDirectory())
				{
					fl.mkdirs();
					continue;
				}
				fl.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry))
				{
					Files.copy(in, fl.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		catch(IOException exc)
		{
			throw new UncheckedIOException(exc);
		}
	}
}
