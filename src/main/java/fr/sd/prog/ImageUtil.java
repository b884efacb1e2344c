package fr.sd.prog;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtil {
	/**
	 * Reads an icon file: PNG, JPEG, GIF and BMP through ImageIO, and the media player's raw .aai
	 * format (width and height as little-endian 32-bit integers, then blue, green, red and alpha
	 * bytes for each pixel, row by row from the top). Returns null when the file can't be read.
	 */
	public static BufferedImage convertFileIcon(File file) {
		try {
			if (!file.getName().toLowerCase().endsWith(".aai"))
				return ImageIO.read(file);
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				int width = Integer.reverseBytes(in.readInt());
				int height = Integer.reverseBytes(in.readInt());
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				byte[] pixel = new byte[4];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						in.readFully(pixel);
						image.setRGB(x, y, (pixel[3] & 0xFF) << 24 | (pixel[2] & 0xFF) << 16
								| (pixel[1] & 0xFF) << 8 | (pixel[0] & 0xFF));
					}
				}
				return image;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The image scaled smoothly to exactly width x height.
	 */
	public static BufferedImage createThumbnail(BufferedImage image, int width, int height) {
		BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumbnail.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return thumbnail;
	}
}
