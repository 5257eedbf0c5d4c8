import static binary.fsi.JarLoaderTest.runTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Starts the program as a separate process in a new working folder under target/, as a user
 * does, with no input.
 */
public class LauncherTest {

	private static final String CLASSES = new File("target/classes").getAbsolutePath();

	/**
	 * Runs "java -cp classPath Launcher" in the folder and returns what it prints.
	 */
	private String start(File folder, String classPath) throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		Process launcher = new ProcessBuilder(java, "-cp", classPath, "Launcher").directory(folder).redirectErrorStream(true).start();
		launcher.getOutputStream().close();
		String output = new String(launcher.getInputStream().readAllBytes());
		assertEquals(0, launcher.waitFor());
		return output;
	}

	/**
	 * A service jar in ./services, whose class no class path holds, is launched with the address
	 * from AddressInfo.txt and reads its own resource through the loader. Both text files end with
	 * a line break, as text files normally do.
	 */
	@Test
	public void startLaunchesService() throws Exception {
		File folder = Files.createTempDirectory(Paths.get("target"), "start").toFile();
		File build = new File(folder, "build");
		File services = new File(folder, "services");
		File source = new File(folder, "Greeter.java");
		services.mkdir();
		Files.writeString(source.toPath(), "public class Greeter implements binary.updater.AppLauncher {\n"
			+ "	private binary.fsi.JarLoader loader;\n"
			+ "	public void setLoader(binary.fsi.JarLoader loader) { this.loader = loader; }\n"
			+ "	public void launchApp() throws java.io.IOException {\n"
			+ "		System.out.println(\"service saw \" + binary.DBConnect.IPInfo.getWebServerIPAddress() + binary.DBConnect.IPInfo.getServletName() + \".\");\n"
			+ "		System.out.println(\"service read \" + new String(loader.getResource(\"greeting.txt\").openStream().readAllBytes()));\n"
			+ "	}\n"
			+ "}\n");
		runTool("javac", "-cp", CLASSES, "-d", build.getPath(), source.getPath());
		Files.writeString(new File(build, "greeting.txt").toPath(), "its own greeting");
		Files.writeString(new File(build, "service_class.txt").toPath(), "Greeter\n");
		runTool("jar", "cf", new File(services, "greeter.jar").getPath(), "-C", build.getPath(), ".");
		Files.writeString(new File(services, "AddressInfo.txt").toPath(), "testhost,/servlet/Plugin\n");
		runTool("jar", "cf", new File(folder, "FamilyNet.jar").getPath(), "-C", CLASSES, ".");

		String output = start(folder, "FamilyNet.jar");
		assertTrue(output, output.contains("service saw testhost/servlet/Plugin."));
		assertTrue(output, output.contains("service read its own greeting"));
		assertTrue(output, output.contains("executing final line of main class"));
	}

	/**
	 * Without FamilyNet.jar the program still ends, and the exception is in "error log.txt".
	 */
	@Test
	public void missingJarIsLogged() throws Exception {
		File folder = Files.createTempDirectory(Paths.get("target"), "nojar").toFile();
		String output = start(folder, CLASSES);
		assertTrue(output, output.contains("executing final line of main class"));
		String log = Files.readString(new File(folder, "error log.txt").toPath());
		assertTrue(log, log.contains("FamilyNet.jar"));
	}
}
