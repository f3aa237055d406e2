/*
 * Walks an asset directory tree depth first from a fixed root and hands each directory's listing
 * to a visitor. Entries are split into subdirectories and files by whether listing them returns
 * anything. The visitor sees a directory before its children, so the children's parents already
 * exist by the time they are visited.
 */
package de.valvono.utils;

import android.content.res.AssetManager;

import de.valvono.AppContextUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AssetDirectoryWalker {
    public interface AssetVisitor {
        void visit(String rootPath, List<String> directories, List<String> files);
    }

    private String rootPath;
    private AssetVisitor visitor;
    AssetManager assets;

    public AssetDirectoryWalker(String rootPath) {
        this.rootPath = rootPath;
        assets = AppContextUtils.getAppContext().getAssets();
    }

    /**
     * path is relative to rootPath; "" means the root itself.
     */
    private void walkDirectory(String path) {
        try {
            String[] files = assets.list(FileUtils.joinPath(rootPath, path));
            List<String> directories = new LinkedList<>();
            List<String> regularFiles = new LinkedList<>();
            for (String file : files) {
                String p = FileUtils.joinPath(rootPath, path, file);
                // An entry counts as a directory only when listing it yields entries, so an empty
                // asset directory is reported as a file.
                if (assets.list(p).length == 0) {
                    regularFiles.add(FileUtils.joinPath(path, file));
                }
                else {
                    directories.add(FileUtils.joinPath(path, file));
                }
            }

            visitor.visit(rootPath, directories, regularFiles);
            for (String directory : directories) {
                walkDirectory(directory);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The visitor is kept in a field for the recursive calls, so one walker runs one walk at a
     * time.
     */
    public void walk(AssetVisitor visitor) {
        this.visitor = visitor;
        walkDirectory("");
    }
}
