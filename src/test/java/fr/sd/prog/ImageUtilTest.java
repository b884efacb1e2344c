/*
 * Checks that a hand-built .aai icon decodes to the expected pixels, and that a truncated file
 * gives null.
 */
package fr.sd.prog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsAaiIcons() throws Exception {
		// 2x2 pixels, each blue, green, red, alpha.
		byte[] aai = { 2, 0, 0, 0, 2, 0, 0, 0,
				0x10, 0x20, 0x30, (byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0x80,
				(byte) 0xFF, 0, 0, 0x40, 1, 2, 3, 0 };
		File file = tmp.newFile("icon.aai");
		Files.write(file.toPath(), aai);
		BufferedImage image = ImageUtil.convertFileIcon(file);
		assertEquals(2, image.getWidth());
		assertEquals(2, image.getHeight());
		// Bytes 10 20 30 FF, read as blue, green, red and alpha, become ARGB 0xFF302010, which
		// shows the channel reordering.
		assertEquals(0xFF302010, image.getRGB(0, 0));
		assertEquals(0x80FF0000, image.getRGB(1, 0));
		assertEquals(0x400000FF, image.getRGB(0, 1));
		// Only the colour bits are compared for this fully transparent pixel.
		assertEquals(0x00030201, image.getRGB(1, 1) & 0xFFFFFF);

		// Twelve bytes hold the 8-byte header and a single 4-byte pixel, so reading the second
		// pixel hits the end of the file and the method returns null.
		Files.write(file.toPath(), Arrays.copyOf(aai, 12));
		assertNull(ImageUtil.convertFileIcon(file));
	}
}
