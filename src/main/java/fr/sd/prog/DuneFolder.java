/*
 * Parses a folder's settings file once, in the constructor, into a key-to-value map, and answers
 * each setting through typed getters that fall back to a default when the key is absent. Top-level
 * settings are looked up by exact key. Per-item settings share an "item.N." prefix: the
 * constructor counts the consecutive item numbers from 0, and each item getter returns one array
 * entry per counted item. Strings default to empty and scale factors to 1.0; grid and box sizes
 * have their own fixed defaults.
 */
package fr.sd.prog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one folder, read from its dune_folder.txt: one "key = value" a line, blank
 * lines and lines starting with '#' skipped. A folder without the file gets every default.
 */
public class DuneFolder {
	/**
	 * Holds each key with its last value: a key repeated in the file keeps the later value, since
	 * put replaces the earlier one.
	 */
	private Map<String, String> values = new HashMap<String, String>();
	/**
	 * Number of consecutive items from 0, fixed by the constructor; it sizes every array the item
	 * getters return.
	 */
	private int itemCount;

	public DuneFolder(String folderPath) {
		File file = new File(folderPath, "dune_folder.txt");
		// A missing file, or a path that names a directory, leaves the map empty, so every getter
		// returns its default.
		if (file.isFile()) {
			try {
				// readAllLines returns only after the whole file is read, so a failure, including
				// bytes that aren't valid UTF-8, stores no pair at all.
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					line = line.trim();
					int equal = line.indexOf('=');
					// The '#' test runs after trimming, so an indented comment is skipped too;
					// equal > 0 drops lines with no '=' or with an empty key; splitting at the
					// first '=' lets a value hold '=': "a = b=c" stores key "a" with value "b=c".
					if (!line.startsWith("#") && equal > 0)
						values.put(line.substring(0, equal).trim(), line.substring(equal + 1).trim());
				}
			} catch (IOException e) {
				// The error is only printed; construction still completes, with an empty map.
				e.printStackTrace();
			}
		}
		// Items are numbered from 0 without gaps: the first number with no key ends them.
		boolean found = true;
		// Each pass checks every key for the prefix "item.N.", where N is the current count; with
		// items 0, 1, 2 and 4, the passes match 0, 1 and 2, fail at 3 and stop with itemCount 3,
		// so item 4 is never read. The trailing dot keeps "item.1." from matching
		// "item.10.caption".
		while (found) {
			found = false;
			for (String key : values.keySet())
				found |= key.startsWith("item." + itemCount + ".");
			if (found)
				itemCount++;
		}
	}

	private String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	private int getInt(String key, int defaultValue) {
		String value = values.get(key);
		// A present value that isn't a plain integer makes parseInt throw NumberFormatException to
		// the caller; values were already trimmed when stored.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	private float getFloat(String key) {
		String value = values.get(key);
		// Each float setting read here is a scale factor, so an absent one reads as 1.0; a
		// malformed value throws NumberFormatException.
		return value == null ? 1.0f : Float.parseFloat(value);
	}

	private String[] getItemStrings(String key) {
		// Entry i holds item i's value for this key, or the empty string when the item lacks it,
		// so arrays from different getters stay index-aligned.
		String[] result = new String[itemCount];
		for (int i = 0; i < itemCount; i++)
			result[i] = getString("item." + i + "." + key);
		return result;
	}

	private float[] getItemFloats(String key) {
		float[] result = new float[itemCount];
		for (int i = 0; i < itemCount; i++)
			result[i] = getFloat("item." + i + "." + key);
		return result;
	}

	public String getBackgroundPath() {
		return getString("background_path");
	}

	public int getNumCols() {
		return getInt("num_cols", 4);
	}

	public int getNumRows() {
		return getInt("num_rows", 3);
	}

	/**
	 * {x, y, width, height} in 1920x1080 units; the whole screen where a value is absent.
	 */
	public int[] getContentBox() {
		// Each coordinate defaults on its own: with only content_box_y = 100 and content_box_width
		// = 800 set, the box is {0, 100, 800, 1080}.
		return new int[] { getInt("content_box_x", 0), getInt("content_box_y", 0),
				getInt("content_box_width", 1920), getInt("content_box_height", 1080) };
	}

	public String getPaintIconSelectionBox() {
		return getString("paint_icon_selection_box");
	}

	public String getAllChildrenPaintIconSelectionBox() {
		return getString("all_children.paint_icon_selection_box");
	}

	public String[] getSystemFiles() {
		String value = getString("system_files");
		// An absent or empty setting yields an empty array; split alone would give one empty name.
		if (value.isEmpty())
			return new String[0];
		// Splits on commas and trims each piece: " .hidden, icons ,x" gives .hidden, icons and x;
		// an empty piece between two commas stays as an empty name.
		String[] names = value.split(",");
		for (int i = 0; i < names.length; i++)
			names[i] = names[i].trim();
		return names;
	}

	public String[] getItemCaption() {
		return getItemStrings("caption");
	}

	public String[] getItemMediaUrl() {
		return getItemStrings("media_url");
	}

	public String[] getItemIconPath() {
		return getItemStrings("icon_path");
	}

	public String[] getItemIconSelPath() {
		return getItemStrings("icon_sel_path");
	}

	public float[] getItemIconScaleFactor() {
		return getItemFloats("icon_scale_factor");
	}

	public float[] getItemIconSelScaleFactor() {
		return getItemFloats("icon_sel_scale_factor");
	}

	public String getIconPath() {
		return getString("icon_path");
	}

	public String getIconSelPath() {
		return getString("icon_sel_path");
	}

	public float getIconScaleFactor() {
		return getFloat("icon_scale_factor");
	}

	public float getIconSelScaleFactor() {
		return getFloat("icon_sel_scale_factor");
	}

	public String getMediaUrl() {
		return getString("media_url");
	}

	public String getMediaAction() {
		return getString("media_action");
	}
}
