package binary.updater;

import binary.fsi.JarLoader;

import java.io.IOException;

/**
 * A part of the application that the launcher starts: it is handed the loader that loaded it,
 * then launched.
 */
public interface AppLauncher {

	/**
	 * Keeps the loader through which this part reaches its classes and resources.
	 */
	public void setLoader(JarLoader loader);

	/**
	 * Starts this part of the application.
	 */
	public void launchApp() throws IOException, InstantiationException, IllegalAccessException;
}
