/*
 * Drives the running program end to end. start() writes a workspace of settings, folders and
 * solid-colour icons, launches MainJFrame, and finds the frame and the component named panelGlass.
 * Each test then posts clicks, keys or wheel moves to the Swing event thread and checks the
 * result. Buttons are told apart by the colour at their centre. The cells list maps each visible
 * button to its index in the current folder: waitLoaded rebuilds it and learn extends it as pages
 * change. idle() lets queued events run before each check, and every wait is a bounded polling
 * loop.
 */
package fr.sd.prog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Each test starts the program with MainJFrame on a workspace whose root holds the sub-folders a,
 * b (browses to ../media), p (plays media/clip.txt) and z (plays a missing file), the hidden folder
 * media, and two items: 0 opens media/m1, a 3 x 2 grid of 11 empty cells, and 1 plays
 * media/movie.txt.
 */
public class InterfaceYadisTest {
	/**
	 * Icon colours as plain 24-bit RGB, compared against painted pixels masked to their low 24
	 * bits.
	 */
	private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, ORANGE = 0xFF8000,
			YELLOW = 0xFFFF00, CYAN = 0x00FFFF, MAGENTA = 0xFF00FF;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Caps each test at 60 seconds, so a window that never appears fails the test rather than
	 * hanging it.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	/**
	 * The program's showing JFrame, found by start().
	 */
	private JFrame frame;
	/**
	 * While this component is visible, the tests treat the program as still loading.
	 */
	private Component glass;
	/**
	 * Buttons of the current folder in cell order; a button's index is the cell number that
	 * assertSelected checks.
	 */
	private List<MyJButtonInterface> cells = new ArrayList<MyJButtonInterface>();

	@Test
	public void startShowsFoldersThenItemsInTheContentBox() throws Exception {
		open();
		List<MyJButtonInterface> page = buttons();
		assertEquals(6, page.size());
		// The box 960, 540, 960 x 540 in 1920 x 1080 units is expected at a sixth of its size,
		// 160, 90, 160 x 90.
		assertEquals(new Rectangle(160, 90, 160, 90), page.get(0).getParent().getBounds());
		for (int i = 0; i < 6; i++)
			assertEquals(new Rectangle(i % 3 * 53, i / 3 * 45, 53, 45), page.get(i).getBounds());
		// The order of the four folders isn't fixed here, only that they fill the first four
		// cells; the two items follow in cells 4 and 5.
		assertEquals(new HashSet<Integer>(Arrays.asList(RED, GREEN, BLUE, ORANGE)),
				new HashSet<Integer>(Arrays.asList(color(page.get(0)), color(page.get(1)), color(page.get(2)), color(page.get(3)))));
		assertEquals(YELLOW, color(page.get(4)));
		assertEquals(CYAN, color(page.get(5)));
	}

	@Test
	public void clicksEnterFolders() throws Exception {
		open();
		click(button(RED));
		// Folder a holds only the sub-folder x, so one button is expected.
		assertEquals(1, buttons().size());
		key(KeyEvent.VK_ESCAPE);
		waitLoaded();
		click(button(GREEN));
		// The target of b's media_url holds the two sub-folders m1 and m2, matching the two
		// buttons expected.
		assertEquals(2, buttons().size());
		key(KeyEvent.VK_ESCAPE);
		waitLoaded();
		// Cell 4 is item 0; its 11 empty folders fill a first page of six.
		click(cells.get(4));
		assertEquals(6, buttons().size());
	}

	@Test
	public void escapeAndMiddleClickGoBackThenLeave() throws Exception {
		open();
		final MyJButtonInterface b = button(GREEN);
		int opened = cells.indexOf(b);
		// The click and the Escape are posted in one event-thread task, so the Escape arrives
		// before loading ends, and it must be ignored.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
				press(KeyEvent.VK_ESCAPE);
			}
		});
		idle();
		waitLoaded();
		assertEquals("Escape while loading is ignored", 2, buttons().size());
		key(KeyEvent.VK_ESCAPE);
		waitLoaded();
		// Leaving a folder puts the focus back on the cell that was opened.
		assertSelected(opened);
		click(cells.get(4));
		final MyJButtonInterface inside = buttons().get(0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A synthetic middle-button release on a cell inside m1 is expected to go back, as
				// Escape does.
				inside.dispatchEvent(new MouseEvent(inside, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON2_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON2));
			}
		});
		idle();
		waitLoaded();
		assertSelected(4);
		// Back at the root with cell 4 focused, the cell shows item 0's selected icon, and its
		// corner pixel is the white selection box.
		assertEquals(MAGENTA, color(cells.get(4)));
		assertEquals(0xFFFFFF, paint(cells.get(4)).getRGB(0, 0) & 0xFFFFFF);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				press(KeyEvent.VK_ESCAPE);
			}
		});
		// Escape at the root brings up a confirmation dialog; answering yes is expected to dispose
		// of the frame.
		close(JOptionPane.YES_OPTION);
		// Disposal may lag behind the answer, so this polls for up to 100 idle rounds.
		for (int i = 0; i < 100 && frame.isDisplayable(); i++)
			idle();
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void playHandsTheFileToTheDefaultApplication() throws Exception {
		// Runs only where the XDG config and data directories are set, because it installs a fake
		// default application there.
		String config = System.getenv("XDG_CONFIG_HOME"), data = System.getenv("XDG_DATA_HOME");
		assumeTrue(config != null && data != null);
		File played = new File(data, "played"), script = new File(data, "record.sh");
		// Makes a script the default handler for plain text and octet streams; the script appends
		// each path it receives to the played file.
		write(new File(config, "mimeapps.list"), "[Default Applications]\ntext/plain=recorder.desktop\napplication/octet-stream=recorder.desktop\n");
		write(new File(data, "applications/recorder.desktop"), "[Desktop Entry]\nType=Application\nName=Recorder\nExec="
				+ script.getAbsolutePath() + " %f\nMimeType=text/plain;application/octet-stream;\n");
		write(script, "#!/bin/sh\necho \"$1\" >> " + played.getAbsolutePath() + "\n");
		script.setExecutable(true);
		played.delete();
		open();
		click(cells.get(5));
		click(button(BLUE));
		File media = new File(tmp.getRoot(), "interface/media");
		List<String> expected = Arrays.asList(new File(media, "movie.txt").getPath(), new File(media, "clip.txt").getPath());
		// Item 1 and folder p each hand over one file, and the two launches may finish in either
		// order, hence the polling for two lines and the set comparison.
		for (int i = 0; i < 200 && (!played.exists() || Files.readAllLines(played.toPath()).size() < 2); i++)
			idle();
		assertEquals(new HashSet<String>(expected), new HashSet<String>(Files.readAllLines(played.toPath())));
		click(button(ORANGE));
		// Folder z points at a file that doesn't exist, and a message naming none.txt is expected.
		assertTrue(close(JOptionPane.OK_OPTION).contains("none.txt"));
		// After a pause the played file still holds two lines, so nothing was launched for the
		// missing file.
		Thread.sleep(500);
		assertEquals(2, Files.readAllLines(played.toPath()).size());
	}

	@Test
	public void arrowKeysWrapRowsAndPageTheGrid() throws Exception {
		open();
		click(cells.get(4));
		// In m1's 3 x 2 grid from cell 0: Right twice moves along the row, a third Right wraps to
		// the next row's first cell, 3, Left goes back to 2, and Down moves one row, to 5.
		int[] keys = { KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN };
		int[] cellsAfter = { 1, 2, 3, 2, 5 };
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			assertSelected(cellsAfter[i]);
		}
		// Down from cell 5 selects 8 and pages the grid by one row, so the first visible button
		// becomes cell 3.
		key(KeyEvent.VK_DOWN);
		assertSelected(8);
		assertSame(cells.get(3), buttons().get(0));
		// Down from 8 is expected to stop on the last cell, 10; the page then shows cells 6 to 10,
		// which is five buttons.
		key(KeyEvent.VK_DOWN);
		assertSelected(10);
		assertEquals(5, buttons().size());
	}

	@Test
	public void wheelPagesTheSelection() throws Exception {
		open();
		click(cells.get(4));
		int[] notches = { 1, 1, -1, -1 };
		int[] cellsAfter = { 6, 10, 4, 0 };
		for (int i = 0; i < notches.length; i++) {
			final int notch = notches[i];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Container lp = frame.getContentPane();
					// Each event carries one notch, down (1) or up (-1), with a scroll amount of
					// 3, and is dispatched straight to the content pane.
					lp.dispatchEvent(new MouseWheelEvent(lp, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
							MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, notch));
				}
			});
			assertSelected(cellsAfter[i]);
		}
	}

	@Test
	public void f11SwitchesTheWindowDecoration() throws Exception {
		open();
		// The frame starts undecorated; each F11 flips that, and the frame must still be showing
		// afterwards.
		key(KeyEvent.VK_F11);
		assertFalse(frame.isUndecorated());
		assertTrue(frame.isShowing());
		key(KeyEvent.VK_F11);
		assertTrue(frame.isUndecorated());
		assertTrue(frame.isShowing());
	}

	@Test
	public void contentFollowsTheWindowSize() throws Exception {
		open();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.setSize(640, 480);
			}
		});
		Container content = buttons().get(0).getParent();
		// At 640 x 480, the 1920 x 1080 area scales by a third to 640 x 360 and is centred 60
		// pixels down, so the box 960, 540, 960 x 540 is expected at 320, 180 + 60, 320 x 180.
		Rectangle expected = new Rectangle(320, 60 + 180, 320, 180);
		// Layout follows the resize on later events, so this polls until the bounds match.
		for (int i = 0; i < 100 && !content.getBounds().equals(expected); i++)
			idle();
		assertEquals(expected, content.getBounds());
	}

	@Test
	public void missingBackgroundFallsBackToSilver() throws Exception {
		// Doesn't wait for loading: the missing image is expected to raise a message dialog, which
		// has to be dismissed first.
		start("missing.png");
		assertTrue(close(JOptionPane.OK_OPTION).contains("missing.png"));
		waitLoaded();
		// Pixel 2, 2 of the content pane is expected to be the silver fill 0xC0C0C0.
		assertEquals(0xC0C0C0, paint(frame.getContentPane()).getRGB(2, 2) & 0xFFFFFF);
	}

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window window : Window.getWindows())
					window.dispose();
			}
		});
	}

	private void open() throws Exception {
		start("bg.png");
		waitLoaded();
	}

	private void start(String background) throws Exception {
		File root = new File(tmp.getRoot(), "interface");
		// Root settings: a 3 x 2 grid, a content box on the lower-right quarter of 1920 x 1080,
		// the media folder listed in system_files, and two items with icons, of which item 0 also
		// has a selected icon.
		write(new File(root, "dune_folder.txt"), "background_path = " + background
				+ "\nnum_cols=3\nnum_rows = 2\ncontent_box_x = 960\ncontent_box_y=540\ncontent_box_width=960\ncontent_box_height=540\nsystem_files = media\n"
				+ "item.0.caption = Films\nitem.0.media_url = ../interface/media/m1\nitem.0.icon_path = i0.png\nitem.0.icon_sel_path = i0sel.png\n"
				+ "item.1.caption = Play\nitem.1.media_url = ../interface/media/movie.txt\nitem.1.icon_path = i1.png\n");
		write(new File(root, "media/m1/dune_folder.txt"), "num_cols = 3\nnum_rows = 2\n");
		// Eleven sub-folders make m1 span two pages of six cells.
		for (int i = 0; i < 11; i++)
			new File(root, "media/m1/" + i).mkdirs();
		icon(new File(root, "bg.png"), 0);
		icon(new File(root, "i0.png"), YELLOW);
		icon(new File(root, "i1.png"), CYAN);
		icon(new File(root, "i0sel.png"), MAGENTA);
		folder(root, "a", RED, "");
		folder(root, "b", GREEN, "media_url = ../media\nmedia_action = browse\n");
		folder(root, "p", BLUE, "media_url = ../interface/media/clip.txt\nmedia_action = play\n");
		folder(root, "z", ORANGE, "media_url = ../interface/media/none.txt\nmedia_action = play\n");
		new File(root, "a/x").mkdirs();
		new File(root, "media/m2").mkdirs();
		write(new File(root, "media/movie.txt"), "movie\n");
		write(new File(root, "media/clip.txt"), "clip\n");
		MainJFrame.main(new String[] { tmp.getRoot().getPath() });
		// main only queues the frame's creation and returns at once, so this polls the open frames
		// until a JFrame is showing.
		for (int i = 0; i < 200 && frame == null; i++) {
			idle();
			for (Frame f : Frame.getFrames())
				if (f instanceof JFrame && f.isShowing())
					frame = (JFrame) f;
		}
		// waitLoaded reads this component's visibility, so it must be found once the frame is up.
		glass = find(frame, "panelGlass");
	}

	private void folder(File root, String name, int rgb, String settings) throws IOException {
		// Each folder gets a solid-colour icon, so its button can be found by colour.
		write(new File(root, name + "/dune_folder.txt"), "icon_path = icon.png\n" + settings);
		icon(new File(root, name + "/icon.png"), rgb);
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void icon(File file, int rgb) throws IOException {
		// TYPE_INT_RGB has no alpha, so every written icon is fully opaque.
		BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 9; y++)
				image.setRGB(x, y, rgb);
		ImageIO.write(image, "png", file);
	}

	private static Component find(Container container, String name) {
		for (Component c : container.getComponents()) {
			// Depth-first search by component name, returning the first match or null.
			Component found = name.equals(c.getName()) ? c : c instanceof Container ? find((Container) c, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The buttons of the visible page, in grid order. */
	private List<MyJButtonInterface> buttons() {
		List<MyJButtonInterface> page = new ArrayList<MyJButtonInterface>();
		// Looks one level down from each child of the content pane, which is where the grid's
		// buttons are expected.
		for (Component c : frame.getContentPane().getComponents())
			if (c instanceof Container)
				for (Component b : ((Container) c).getComponents())
					if (b instanceof MyJButtonInterface)
						page.add((MyJButtonInterface) b);
		return page;
	}

	/** Learns the cell number of each button newly paged in: a page starts on a known row. */
	private void learn() {
		List<MyJButtonInterface> page = buttons();
		int first = cells.size();
		// Scanning from the end, the last assignment comes from the lowest-position known button,
		// so first is that button's cell number minus its position; with no known button, first
		// stays at cells.size(). Example: after Down pages to cells 3 to 8, known cell 3 at
		// position 0 gives first = 3, and positions 3 to 5 append cells 6, 7 and 8.
		for (int i = page.size() - 1; i >= 0; i--)
			if (cells.contains(page.get(i)))
				first = cells.indexOf(page.get(i)) - i;
		// Only appends the next missing number, so the list never skips a cell.
		for (int i = 0; i < page.size(); i++)
			if (first + i == cells.size())
				cells.add(page.get(i));
	}

	private MyJButtonInterface button(int rgb) throws Exception {
		// Returns the first button whose centre shows the colour, or null.
		for (MyJButtonInterface b : buttons())
			if (color(b) == rgb)
				return b;
		return null;
	}

	private static BufferedImage paint(final Component c) throws Exception {
		// Paints off screen, on the event thread, into a new ARGB image the size of the component.
		final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.paint(image.getGraphics());
			}
		});
		return image;
	}

	private static int color(MyJButtonInterface b) throws Exception {
		// The centre pixel is clear of the two-pixel selection box that paintComponent draws at
		// the edges.
		return paint(b).getRGB(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	private void click(final MyJButtonInterface b) throws Exception {
		// doClick runs on the event thread; idle then lets the click's queued work start before
		// waitLoaded polls the glass.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		idle();
		waitLoaded();
	}

	private void press(int code) {
		// Must run on the event thread; it sends only a KEY_PRESSED event, with no typed or
		// released event, to whichever component has the focus.
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	private void key(final int code) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				press(code);
			}
		});
		idle();
	}

	private static void idle() throws Exception {
		// The sleep gives other threads time to post their tasks; the empty invokeAndWait then
		// returns only after every event queued before it has run.
		Thread.sleep(20);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits until the loading glass panel is gone, and learns the first page's cells. */
	private void waitLoaded() throws Exception {
		// Polls for up to 200 rounds of at least 20 ms each, so at least four seconds, for the
		// glass to hide.
		for (int i = 0; i < 200 && glass.isVisible(); i++)
			idle();
		assertFalse(glass.isVisible());
		// One more round lets events queued as loading ends run before the cells are read.
		idle();
		// Clearing first makes the first visible page count from cell 0.
		cells.clear();
		learn();
	}

	private void assertSelected(int cell) throws Exception {
		// The focus may move on a later event, and the move may page the grid, so newly shown
		// buttons are learned while waiting.
		for (int i = 0; i < 100 && cells.indexOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()) != cell; i++) {
			idle();
			learn();
		}
		assertEquals(cell, cells.indexOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
	}

	/** Closes the dialog that the program shows with the given answer, and gives its message. */
	private static String close(final int answer) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					// Takes the dialog's first content component to be its JOptionPane.
					final JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							// Setting the value on the event thread ends the modal dialog with
							// that answer.
							pane.setValue(answer);
						}
					});
					return String.valueOf(pane.getMessage());
				}
			}
			idle();
		}
		throw new AssertionError("no dialog");
	}
}
