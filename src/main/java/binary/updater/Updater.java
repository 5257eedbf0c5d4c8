package binary.updater;

import binary.DBConnect.IPInfo;
import binary.fsi.JarLoader;

import java.io.File;
import java.io.IOException;

/**
 * Starts the application from ./services: takes the server addresses from AddressInfo.txt, then
 * launches every service jar there through the loader it is given.
 */
public class Updater implements AppLauncher {

	private JarLoader loader;

	/**
	 * Keeps the loader that the services are loaded through.
	 */
	public void setLoader(JarLoader loader){
		this.loader = loader;
	}

	/**
	 * Sets the server addresses, then loads each jar in ./services, creates the class that its
	 * service_class.txt names, hands it the same loader and launches it. With no ./services
	 * folder nothing is launched.
	 */
	public void launchApp() throws IOException, InstantiationException, IllegalAccessException{
		File servicesDirectory = new File("./services");
		String[] fileNames = servicesDirectory.list();
		AppLauncher service;
		IPInfo.setServerAddress();
		if (fileNames == null){
			return;
		}
		for (int i = 0; i < fileNames.length; i++){
			if (fileNames[i].endsWith(".jar")){
				service = (AppLauncher) loader.loadService(servicesDirectory, fileNames[i]).newInstance();
				service.setLoader(loader);
				service.launchApp();
			}
		}
	}
}
