/*
 * Swing front end for the loader. The constructor builds a frame with a message label and starts a
 * thread that constructs WebApplication, which then calls the AppEvents methods here. The frame is
 * only made visible when confirmJarDownload gets a yes, which also adds the progress bar, cancel
 * button and banner. applicationLoaded disposes the frame. An exception from loading is printed,
 * shown in a dialog, and the frame is closed.
 */
package webapp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class GuiLoader extends JFrame implements AppEvents
{
	JLabel messageLabel = new JLabel();
	JProgressBar bar;
	String banner;
	
	public GuiLoader(String title, String web_app_url, String local_app_directory, String banner, int w, int h)
	{
		setTitle(title);
		setSize(w, h);
		setLocation(200,200);
		getContentPane().setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.add(messageLabel);
		getContentPane().add(panel, BorderLayout.NORTH);
		this.banner = banner;
		try
		{
			// Constructing WebApplication parses the descriptor, downloads and launches, so it
			// runs off the caller's thread to keep the constructor from blocking.
			Thread t = new Thread() {
				public void run()
				{
					try
					{
						new WebApplication(GuiLoader.this, web_app_url, local_app_directory);
					}catch(Exception exc)
					{
						System.out.println(exc.getMessage());
						exc.printStackTrace();
						showError(exc.getMessage());
						dispose();
					}
				}
			};
			t.start();
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			showError(e.getMessage());
		}	
	}
	
	public void setMessage(String message)
	{
		this.messageLabel.setText(message);
	}
	
	public void progress(long kb, long total_kb)
	{
		// The bar exists only after the user accepted the download, so earlier calls do nothing.
		if (this.bar != null)
		{
			// The maximum is reset on every update from the total that is passed in.
			bar.setMaximum((int) total_kb);
			bar.setString(kb+" kb / "+total_kb+" kb");
			bar.setValue((int)kb);
		}
		
	}
	
	public void loadingJar(String jar, long loaded_bytes, long total_bytes)
	{
		// Percentage through double division, e.g. 512000 of 1048576 bytes gives 48.8, cast down
		// to 48.
		int pct = (int) ( (double) loaded_bytes/total_bytes*100);
		setMessage("Updating library " + jar+" "+pct+" %");
	}
	
	public void showError(String message)
	{
		JOptionPane.showMessageDialog(this, message);
	}
	
	public void jarLoading(String name, long bytes_loaded, long jar_size_bytes)
	{
		loadingJar(name, bytes_loaded, jar_size_bytes);
	}

	public void jarLoaded(String name)
	{
	}

	public void applicationLoaded()
	{
		this.dispose();
	}

	public boolean confirmJarDownload(JarContainer jars)
	{
		// Divides by 1000, not 1024, e.g. 2500 kb is shown as 2.5 mb.
		float mbs = jars.totalKb() / 1000f;
		String message="There are required updates for " + this.getTitle()+", do you wish to download them ? ( total size "+mbs+" mb )";
		boolean yes = confirm("Extension download",message);
		if (yes)
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension frameSize = this.getSize();
	        // The frame size is clamped to the screen before centering, e.g. an 800 by 600 frame
	        // on a 1920 by 1080 screen is placed at 560, 240.
	        if (frameSize.height > screenSize.height) {
	            frameSize.height = screenSize.height;
	        }
	        if (frameSize.width > screenSize.width) {
	            frameSize.width = screenSize.width;
	        }
	        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
			// The bar's maximum is the kilobytes still missing, matching the total that progress
			// reports.
			buildProgressBar(jars.totalKb());
			this.setVisible(true);
			return true;
		}
		return false;
	}
	
	public void buildProgressBar(int max_count)
	{
		JPanel panel = new JPanel();
		bar = new JProgressBar(0,max_count);
		bar.setStringPainted(true);
		panel.add(bar);
		getContentPane().add(panel, BorderLayout.CENTER);
		

		JPanel south_panel = new JPanel(new BorderLayout());
		JPanel button_panel = new JPanel();
		JButton cancel = new JButton("Cancel");
		button_panel.add(cancel);
		south_panel.add(button_panel, BorderLayout.SOUTH );
		if ( this.banner != null)
		{
			// A leading slash makes getResource look from the class path root instead of this
			// class's package.
			java.net.URL banner_url = GuiLoader.class.getResource(banner.startsWith("/") ? banner : "/" + banner);
			if (banner_url != null)
			{
				ImageIcon icon = new ImageIcon(banner_url);
				JButton btn = new JButton(icon);
				// A disabled button is used only to display the banner image; it has no listener.
				btn.setEnabled(false);
				
				
				south_panel.add(btn);
			}
		}
		this.getContentPane().add(south_panel, BorderLayout.SOUTH);
		 
		cancel.addActionListener(new ActionListener() {
				
			public void actionPerformed(ActionEvent e)
			{
				// Cancel asks again before ending the whole process.
				if (confirm("Warning", "Do you want to exit the game ?"))
					applicationCanceled();
			}		
		});
	}
	
	 public boolean confirm(String title, String message)
	    {
	       int conf = JOptionPane.showConfirmDialog(this, message,title, JOptionPane.YES_NO_OPTION );
	       if ( conf == JOptionPane.YES_OPTION)
	            return true;
	       else
	            return false;
	    }
	
	
	public void applicationCanceled()
	{
		// System.exit ends the JVM, including any download still running on the loader thread.
		this.dispose();
		System.exit(0);
	}
}
