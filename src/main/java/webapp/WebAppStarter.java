/*
 * Turns six command-line arguments into a GuiLoader: title, folder name under the user home,
 * descriptor URL, banner resource, width and height.
 */
package webapp;

public class WebAppStarter 
{
	public static void main(String[] args) 
	{		
		String file_separator="/";
		String user_home = System.getProperty("user.home");
		user_home = user_home.replace("\\", "/");

		String app_name = args[0];
		String app_dir_name = args[1];
		String local_app_dir = user_home+file_separator+app_dir_name+file_separator;
		String web_app_xml_url = args[2];
		String banner_file_name = args[3];
		String w = args[4];
		String h = args[5];
		
		// A missing argument or non-numeric size throws before any window appears.
		GuiLoader loader = new GuiLoader(app_name, web_app_xml_url, local_app_dir, banner_file_name, Integer.parseInt(w), Integer.parseInt(h));
	}
	
}
