/*
 * Writes a settings file into a temporary folder and checks each getter against it, then checks
 * the defaults of a folder that has no settings file.
 */
package fr.sd.prog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DuneFolderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsSettingsAndDefaults() throws Exception {
		File folder = tmp.newFolder("films");
		// The lines probe the parser's edges: the first line is skipped as a comment although it
		// holds '=', é checks the UTF-8 read, spacing around '=' varies, an unknown key is stored
		// but never asked for, and item 4 follows a gap at 3.
		Files.write(new File(folder, "dune_folder.txt").toPath(), ("# a comment = ignored\n\n"
				+ "background_path = ../bg é.png\nnum_cols=5\ncontent_box_y = 100\ncontent_box_width=800\n"
				+ "paint_icon_selection_box = no\nall_children.paint_icon_selection_box=yes\nunknown_key = 1\n"
				+ "system_files = .hidden, icons ,x\nicon_path = icon.aai\nicon_sel_scale_factor = 1.5\n"
				+ "media_url = ../movies\nmedia_action = browse\n"
				+ "item.0.caption = Films\nitem.0.media_url=../Films\nitem.0.icon_scale_factor = 0.5\n"
				+ "item.1.caption = Play\nitem.1.icon_path = play.png\nitem.1.icon_sel_scale_factor=2\n"
				+ "item.2.media_url = /tmp/a.mkv\nitem.2.icon_sel_path = sel.png\nitem.4.caption = after a gap\n")
				.getBytes(StandardCharsets.UTF_8));
		DuneFolder dune = new DuneFolder(folder.getPath());
		assertEquals("../bg é.png", dune.getBackgroundPath());
		assertEquals(5, dune.getNumCols());
		assertEquals(3, dune.getNumRows());
		// Only y and width are set, so x and height keep their defaults 0 and 1080.
		assertArrayEquals(new int[] { 0, 100, 800, 1080 }, dune.getContentBox());
		assertEquals("no", dune.getPaintIconSelectionBox());
		assertEquals("yes", dune.getAllChildrenPaintIconSelectionBox());
		assertArrayEquals(new String[] { ".hidden", "icons", "x" }, dune.getSystemFiles());
		assertEquals("icon.aai", dune.getIconPath());
		assertEquals("", dune.getIconSelPath());
		assertEquals(1.0f, dune.getIconScaleFactor(), 0);
		assertEquals(1.5f, dune.getIconSelScaleFactor(), 0);
		assertEquals("../movies", dune.getMediaUrl());
		assertEquals("browse", dune.getMediaAction());
		// Three entries, not five: counting stops at the missing item 3, and an item without a
		// caption reads as empty.
		assertArrayEquals(new String[] { "Films", "Play", "" }, dune.getItemCaption());
		assertArrayEquals(new String[] { "../Films", "", "/tmp/a.mkv" }, dune.getItemMediaUrl());
		assertArrayEquals(new String[] { "", "play.png", "" }, dune.getItemIconPath());
		assertArrayEquals(new String[] { "", "", "sel.png" }, dune.getItemIconSelPath());
		// Absent factors read as 1, so only item 0's base factor and item 1's selected factor
		// differ.
		assertArrayEquals(new float[] { 0.5f, 1, 1 }, dune.getItemIconScaleFactor(), 0);
		assertArrayEquals(new float[] { 1, 2, 1 }, dune.getItemIconSelScaleFactor(), 0);

		// A new, empty folder has no settings file, so every value is a default and the item
		// arrays are empty.
		DuneFolder none = new DuneFolder(tmp.newFolder("empty").getPath());
		assertEquals("", none.getBackgroundPath());
		assertEquals(4, none.getNumCols());
		assertArrayEquals(new int[] { 0, 0, 1920, 1080 }, none.getContentBox());
		assertEquals("", none.getPaintIconSelectionBox());
		assertEquals(0, none.getSystemFiles().length);
		assertEquals(0, none.getItemCaption().length);
		assertEquals(0, none.getItemIconScaleFactor().length);
		assertEquals("", none.getMediaUrl());
	}
}
