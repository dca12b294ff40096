package io.filewalk;

import java.io.File;

/**
 * Node for a single file: yields that file once.
 */
public final class FileLeafNode extends FileNode {
    /**
     * Set on the first call, so every later call returns null.
     */
    public boolean visited;

    public FileLeafNode(File file) {
        super(file);
    }

    @Override
    public final File nextFile() {
        if (this.visited) {
            return null;
        }
        this.visited = true;
        return this.file;
    }
}
