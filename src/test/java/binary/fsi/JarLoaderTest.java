package binary.fsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.spi.ToolProvider;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks that JarLoader gives whole entries and working resources from a jar written under
 * target/.
 */
public class JarLoaderTest {

	private static String jarName;

	/**
	 * Runs a JDK tool such as javac or jar and fails the test if it does not succeed.
	 */
	public static void runTool(String name, String... arguments) {
		assertEquals(0, ToolProvider.findFirst(name).get().run(System.out, System.err, arguments));
	}

	/**
	 * Writes a jar holding a noisy 300x300 PNG, far over 64 KiB once deflated, and a short text.
	 */
	@BeforeClass
	public static void writeJar() throws Exception {
		File entries = Files.createTempDirectory(Paths.get("target"), "entries").toFile();
		BufferedImage noise = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(noise, "png", new File(entries, "noise.png"));
		Files.writeString(new File(entries, "note.txt").toPath(), "a note");
		jarName = "target/" + entries.getName() + ".jar";
		runTool("jar", "cf", jarName, "-C", entries.getPath(), ".");
	}

	/**
	 * A large image is read to its end, so it decodes at its full width.
	 */
	@Test
	public void largeImageLoadsWhole() throws Exception {
		ImageIcon icon = new ImageIcon(new JarLoader(jarName).getImage("noise.png"));
		assertEquals(MediaTracker.COMPLETE, icon.getImageLoadStatus());
		assertEquals(300, icon.getIconWidth());
	}

	/**
	 * The URL from getResource opens the entry inside the jar, as getResourceAsStream does.
	 */
	@Test
	public void resourcesGiveEntryBytes() throws Exception {
		JarLoader loader = new JarLoader(jarName);
		assertEquals("a note", new String(loader.getResource("note.txt").openStream().readAllBytes()));
		assertEquals("a note", new String(loader.getResourceAsStream("note.txt").readAllBytes()));
	}

	/**
	 * A class that nothing holds is null, and so is every entry once the jars are closed.
	 */
	@Test
	public void missingGivesNull() throws Exception {
		JarLoader loader = new JarLoader(jarName);
		assertNull(loader.loadClass("no.such.Missing", false));
		loader.closeJars();
		assertNull(loader.getResourceAsStream("note.txt"));
	}
}
