/*
 * Runs WebAppStarter with fixed arguments: title, home folder name, descriptor URL, banner and a
 * 450 by 300 window.
 */
package webapp;

public class OB3DWebStarter {

	public static void main(String[] args) {
		String[] args2 = new String[]{
			"Online Boxing 3D",
			".onlineboxing3d",
			"http://app-portal.example/ob3dapp_debug/application.jsp",
			"/ob3d.jpg",
			"450",
			"300"
		};
		
			
		
		WebAppStarter.main(args2);
		
		

	}

}
