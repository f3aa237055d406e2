/*
 * Small helpers for slash-joined paths, used for asset and disk paths, plus recursive delete,
 * stream copy and reading a text file.
 */
package de.valvono.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Empty segments are dropped; for example, joinPath("", "fonts", "a.ttf") gives "fonts/a.ttf".
     * A null segment throws NullPointerException inside the joiner.
     */
    public static String joinPath(String... paths) {
        SeparatedJoiner joiner = new SeparatedJoiner();
        return joiner.setSeparator("/").join(paths);
    }

    /**
     * Children are deleted before their directory. The first failed delete throws and leaves the
     * remaining entries in place.
     */
    public static void deleteRecursively(File d) throws FileNotFoundException {
        if (d.isDirectory()) {
            for (File c : d.listFiles()){
                deleteRecursively(c);
            }
        }
        if (!d.delete()) {
            throw new FileNotFoundException("Could not delete file=" + d.getAbsolutePath());
        }
    }

    /**
     * Copies in 1 KiB chunks until read returns -1. The output is flushed even on failure, but
     * neither stream is closed, so the caller owns both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[1024];

            while (true) {
                int byteCount = inputStream.read(buffer);
                if (byteCount == -1) {
                    break;
                }

                outputStream.write(buffer, 0, byteCount);
            }
        }
        finally {
            if (outputStream != null) {
                outputStream.flush();
            }
        }
    }

    /**
     * readLine drops line ends and lines are appended with no separator, so a file holding "a\nb"
     * reads back as "ab". Bytes are decoded with the platform default charset.
     */
    public static String readText(File f) throws IOException {
        if (f == null) {
            throw new FileNotFoundException("file was not found");
        }
        String fullString = null;

        FileInputStream inputStream = new FileInputStream(f);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            reader.close();
        }

        fullString = sb.toString();

        return fullString;
    }
}
