/*
 * Walks a file tree as a lazy iterator over a stack of FileNode objects. The constructor seeds the
 * stack with one node for the start path, and computeNext keeps asking the top node for its next
 * file, popping nodes that are exhausted and pushing a new directory node whenever a child
 * directory comes back. The kind of directory node depends on the walk direction.
 */
package io.filewalk;

import iteration.StatefulIterator;

import java.io.File;
import java.util.ArrayDeque;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.FileWalkDirection;

public final class FileTreeIterator extends StatefulIterator {
    public final DeviceProfile options;
    public final ArrayDeque stack;

    public FileTreeIterator(DeviceProfile deviceProfile) {
        this.options = deviceProfile;
        ArrayDeque arrayDeque = new ArrayDeque();
        this.stack = arrayDeque;
        // A start path that is neither a directory nor a file, such as one that does not exist,
        // ends the walk at once.
        if (((File) deviceProfile.start).isDirectory()) {
            arrayDeque.push(createNode((File) deviceProfile.start));
        } else if (((File) deviceProfile.start).isFile()) {
            arrayDeque.push(new FileLeafNode((File) deviceProfile.start));
        } else {
            // Nothing to walk: done
            this.state = 2;
        }
    }

    public final DirectoryNode createNode(File file) {
        int ordinal = ((FileWalkDirection) this.options.direction).ordinal();
        // Ordinal 0 of FileWalkDirection builds a TextMetrics node and ordinal 1 a ClickHandler
        // node.
        if (ordinal == 0) {
            return new TextMetrics(this, file);
        }
        if (ordinal == 1) {
            return new ClickHandler(this, file);
        }
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public final void computeNext() {
        File file;
        while (true) {
            ArrayDeque arrayDeque = this.stack;
            FileNode fileNode = (FileNode) arrayDeque.peek();
            if (fileNode == null) {
                file = null;
                break;
            }
            file = fileNode.nextFile();
            if (file == null) {
                arrayDeque.pop();
                continue;
            }
            // A file equal to the node's own file, or any non-directory, is the result; any other
            // directory gets its own node pushed, and the loop asks that node next.
            if (file.equals(fileNode.file) || !file.isDirectory()) {
                break;
            }
            int size = arrayDeque.size();
            if (size >= Integer.MAX_VALUE) {
                break;
            }
            arrayDeque.push(createNode(file));
        }
        // State 1 means a value is ready in nextValue, and state 2 means the walk has ended.
        if (file != null) {
            this.nextValue = file;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }
}
