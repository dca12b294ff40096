/*
 * Base type for nodes that stand for a directory in the file walk; it adds nothing to FileNode.
 */
package io.filewalk;

import java.io.File;

public abstract class DirectoryNode extends FileNode {
    public DirectoryNode(File file) {
        super(file);
    }
}
