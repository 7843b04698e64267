import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
* Stand-in for the application that the launcher downloads and starts: appends the args it received and the
* java.library.path that the descriptor's wmArgs set to launched.txt in its working folder.
*/
public class StandInApp
{
	public static void main(String[] args) throws Exception
	{
		String line = "args=" + String.join(" ", args) + " java.library.path=" + System.getProperty("java.library.path") + "\n";
		Files.writeString(Path.of("launched.txt"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
