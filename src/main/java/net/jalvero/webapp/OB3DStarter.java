/*
 * Starts the GUI loader with a fixed descriptor URL, an 800 by 600 window and a "downloaded"
 * folder under the working directory.
 */
package net.jalvero.webapp;

import webapp.GuiLoader;

public class OB3DStarter
{
	public static void main(String[] args)
	{
		String app_dir = System.getProperty("user.dir") + java.io.File.separator + "downloaded";
		System.out.println("APP DIR  = " + app_dir);
		new GuiLoader("Online Boxing 3D", "http://launcher-host.example/version1.7", app_dir, "ob3d.jpg", 800, 600);
	}
}
