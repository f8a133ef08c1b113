package com.veldetia.cs.util.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <code>RandomAccessFile</code> that reads through a buffer and returns the
 * file line by line.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    private byte[] buffer = new byte[8192];

    private int count = 0;

    private int pos = 0;

    /**
     * Opens the file as <code>RandomAccessFile</code> does.
     */
    public BufferedRandomAccessFile(String path, String mode) throws IOException {
        super(path, mode);
    }

    /**
     * Returns the next line without its line terminator, or null at the end
     * of the file.
     * 
     * @param skipEmpty
     *            skips empty lines when true.
     */
    public String getNextLine(boolean skipEmpty) throws IOException {
        StringBuffer line = new StringBuffer();
        while (true) {
            if (pos == count) {
                count = read(buffer, 0, buffer.length);
                pos = 0;
                if (count <= 0) {
                    count = 0;
                    return line.length() > 0 ? line.toString() : null;
                }
            }
            char c = (char) (buffer[pos++] & 0xff);
            if (c == '\n') {
                if (line.length() > 0 || !skipEmpty) {
                    return line.toString();
                }
            } else if (c != '\r') {
                line.append(c);
            }
        }
    }
}
