/*
 * Holds an entry's name and path as given, read back through two getters.
 */
package fr.sd.prog;

public class FileInfo {
	private String name, path;

	public FileInfo(String name, String parentPath, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
