/*
 * Loads binary.updater.Updater from FamilyNet.jar through a JarLoader, hands it that loader and
 * calls launchApp, with error output, including the stack traces printed below, redirected to
 * "./error log.txt". Afterwards main blocks on one read from standard input before printing its
 * last line.
 */
import binary.fsi.JarLoader;
import binary.updater.AppLauncher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class Launcher {

	public static void main(String[] args) {
		FileOutputStream logFile = null;
		
			try {
				logFile = new FileOutputStream("./error log.txt");
				System.setErr(new PrintStream(logFile));
				try {
					JarLoader myLoader = new JarLoader("FamilyNet.jar");
					AppLauncher myLauncher = (AppLauncher) myLoader.loadClass("binary.updater.Updater").newInstance();
					myLauncher.setLoader(myLoader);
					myLauncher.launchApp();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (ClassNotFoundException cnfe) {
					cnfe.printStackTrace();
				} catch (InstantiationException ie) {
					ie.printStackTrace();
				} catch (IllegalAccessException iae) {
					iae.printStackTrace();
				} catch (Throwable t) {
					System.out.println("Dang!");
					t.printStackTrace();
				} finally{
					logFile.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try{
					// Blocks until a byte arrives on standard input, so the final message prints
					// only after input.
					System.in.read();
				} catch (IOException e) {}
			}

		System.out.println("executing final line of main class");
	}
}
