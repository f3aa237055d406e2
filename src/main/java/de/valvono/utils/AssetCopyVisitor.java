/*
 * Copies asset files from the app's AssetManager into a directory on disk, skipping any file whose
 * existing copy already has the same content. AssetDirectoryWalker calls it as a visitor, once per
 * asset directory, with paths relative to the walk root. For each call, visit first creates the
 * matching directories under the destination. It then compares each file by size and MD5 digest
 * and copies only the files that differ. Failures are printed or logged, and the copy goes on with
 * the next file.
 */
package de.valvono.utils;

import android.content.res.AssetManager;
import android.util.Log;

import de.valvono.AppContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class AssetCopyVisitor implements AssetDirectoryWalker.AssetVisitor {
    private String destinationPath;
    private AssetManager assetManager;

    /**
     * The AssetManager is fetched once from the app context here, so that context must already be
     * set when the visitor is built.
     */
    public AssetCopyVisitor(String destinationPath) {
        this.destinationPath = destinationPath;
        assetManager = AppContextUtils.getAppContext().getAssets();
    }

    /**
     * Returns true only when the destination exists, its length equals the asset stream's
     * available() count, and the MD5 digests of both streams match. Any exception gives false,
     * which makes visit copy the file again.
     */
    private boolean hasSameContent(String assetFile, File destinationFile) {
        if (!destinationFile.exists()) {
            return false;
        }
        try {
            InputStream targetStream = assetManager.open(assetFile);
            long targetFileSize = targetStream.available();
            long copySize = destinationFile.length();
            // This cheap length check runs first, so a size mismatch means a recopy without
            // reading either stream.
            if (targetFileSize != copySize) {
                targetStream.close();
                return false;
            }
            FileInputStream copyStream = new FileInputStream(destinationFile);
            DigestInputStream targetDigestInputStream = new DigestInputStream(targetStream, MessageDigest.getInstance("MD5"));
            DigestInputStream copyDigestInputStream = new DigestInputStream(copyStream, MessageDigest.getInstance("MD5"));
            // Both whole files are hashed, so a change anywhere in them counts.
            targetDigestInputStream.on(true);
            copyDigestInputStream.on(true);
            int bufferSize = 128 * 1024;
            byte[] buffer = new byte[bufferSize];

            int readBytes = 0;
            long copied = 0;
            // Reading through the DigestInputStream is what feeds the digest. The loop ends once
            // read returns -1 at end of stream.
            do {
                if (targetFileSize - copied < bufferSize) {
                    targetDigestInputStream.on(true);
                }
                readBytes = targetDigestInputStream.read(buffer);
                copied += (readBytes > 0) ? readBytes : 0;
            } while (readBytes > 0);

            copied = 0;
            do {
                if (copySize - copied < bufferSize) {
                    copyDigestInputStream.on(true);
                }
                readBytes = copyDigestInputStream.read(buffer);
                copied += (readBytes > 0) ? readBytes : 0;
            } while (readBytes > 0);

            // digest() completes each hash. The two arrays are then compared byte by byte.
            byte[] assetChecksum = targetDigestInputStream.getMessageDigest().digest();
            byte[] localChecksum = copyDigestInputStream.getMessageDigest().digest();
            boolean result = Arrays.equals(assetChecksum, localChecksum);
            targetStream.close();
            copyStream.close();
            return result;
        }
        catch (Exception e){ // IOException, NoSuchAlgorithException or any other exception
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void visit(String rootPath, List<String> directories, List<String> files) {
        // The destination root is ensured on every visit call, even when the walker reports no
        // entries.
        if (!new File(destinationPath).exists()) {
                new File(destinationPath).mkdirs();
        }
        // Directory names are relative to the walk root, so the tree under destinationPath mirrors
        // the asset tree. mkdirs also creates any missing parents.
        for (String directory : directories) {
            File newDirectory = new File(destinationPath, directory);
            if (!newDirectory.exists()) {
                newDirectory.mkdirs();
            }
        }
        for (String file : files) {
            File destinationFile = new File(destinationPath, file);
            // The asset side is read at root plus relative name, and the disk side at destination
            // plus relative name. For example, rootPath "web" and file "css/a.css" compare asset
            // "web/css/a.css" with destinationPath/css/a.css.
            if (hasSameContent(FileUtils.joinPath(rootPath, file), destinationFile)) {
                continue;
            }
            if (!destinationFile.exists()) {
                try {
                    destinationFile.createNewFile();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = assetManager.open(FileUtils.joinPath(rootPath, file));
                // Append is false, so an existing longer file is truncated rather than left with
                // stale trailing bytes.
                outputStream = new FileOutputStream(destinationFile, false);
                String debugText = "Copying file from '" + FileUtils.joinPath(rootPath, file) + "' to '" + FileUtils.joinPath(destinationPath, file) + "'";
                FileUtils.copyStream(inputStream, outputStream);
            }
            catch (IOException exception) {
                // A failed copy can leave the destination partly written. A later visit compares
                // it again and recopies it if it still differs.
                Log.e("DSAssetsCopyVisitor", "Failure while copying file " + file + " : ''" + exception.getMessage() + "'");
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException exception) {
                        Log.e("DSAssetsCopyVisitor", "catched exception while closing input stream");
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException exception) {
                        Log.e("DSAssetsCopyVisitor", "catched exception while closing output stream");
                    }
                }
            }
        }
    }
}
