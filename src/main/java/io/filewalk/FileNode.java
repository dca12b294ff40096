package io.filewalk;

import java.io.File;

/**
 * A node of the walked file tree that hands out its files one at a time.
 */
public abstract class FileNode {
    /**
     * FileTreeIterator compares returned files with this to tell a node's own file from a child.
     */
    public final File file;

    public FileNode(File file) {
        this.file = file;
    }

    /**
     * Returns the next file of this node, or null when it has none left.
     */
    public abstract File nextFile();
}
