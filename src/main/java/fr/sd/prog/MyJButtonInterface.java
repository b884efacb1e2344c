package fr.sd.prog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * A cell of the grid: its icon centred and fitted to the button, with no face or border of its
 * own. The button with the focus is the selected cell, drawn with its selected icon and a box.
 */
public class MyJButtonInterface extends JButton {
	private static final long serialVersionUID = 1L;
	private BufferedImage imageIcon, iconSelect;
	private float iconScaleFactor = 1.0f, iconSelScaleFactor = 1.0f;
	private String paintIconSelectionBox = "";

	public MyJButtonInterface() {
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	public void setImageIcon(BufferedImage imageIcon) {
		this.imageIcon = imageIcon;
	}

	public void setIconSelect(BufferedImage iconSelect) {
		this.iconSelect = iconSelect;
	}

	public void setIconScaleFactor(float iconScaleFactor) {
		this.iconScaleFactor = iconScaleFactor;
	}

	public void setIconSelScaleFactor(float iconSelScaleFactor) {
		this.iconSelScaleFactor = iconSelScaleFactor;
	}

	public void setPaintIconSelectionBox(String paintIconSelectionBox) {
		this.paintIconSelectionBox = paintIconSelectionBox;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The look and feel's button listener repaints the button when the focus comes and goes.
		boolean selected = hasFocus();
		BufferedImage image = selected && iconSelect != null ? iconSelect : imageIcon;
		if (image != null) {
			double scale = Math.min(getWidth() / (double) image.getWidth(), getHeight() / (double) image.getHeight())
					* (selected ? iconSelScaleFactor : iconScaleFactor);
			int width = (int) (image.getWidth() * scale), height = (int) (image.getHeight() * scale);
			if (width > 0 && height > 0)
				g.drawImage(ImageUtil.createThumbnail(image, width, height), (getWidth() - width) / 2,
						(getHeight() - height) / 2, null);
		}
		if (selected && !paintIconSelectionBox.equals("no")) {
			g.setColor(Color.WHITE);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		}
	}
}
