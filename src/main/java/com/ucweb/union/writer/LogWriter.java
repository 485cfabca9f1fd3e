package com.ucweb.union.writer;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.base.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes each batch of log lines to a new file in its directory, so that a file once uploaded can
 * be deleted without losing lines written later. File names start with fileName.
 */
public class LogWriter {
    public final String directory;
    public final String fileName;
    private int counter;

    public LogWriter(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    /** The lines are written as they are; each already ends with its line separator. */
    public void write(List<String> lines) throws IOException {
        // An empty batch creates no file.
        if (lines.isEmpty()) {
            return;
        }
        // The counter keeps names unique when two batches fall in the same millisecond, for
        // example name_T_0 and then name_T_1.
        final File file = new File(this.directory, this.fileName + "_" + System.currentTimeMillis() + "_" + this.counter++);
        final Writer out = new OutputStreamWriter(new FileOutputStream(file), StringUtils.UTF_8);
        try {
            for (String line : lines) {
                out.write(line);
            }
        } finally {
            // Runs even if a write throws. Closing flushes the buffered text; the write's
            // exception still propagates.
            BannerAdListener.closeQuietly(out);
        }
    }

    public static class NameFilter implements FilenameFilter {
        private final String fileName;

        public NameFilter(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Prefix match only, so any other name that starts with fileName also passes.
            return name.startsWith(this.fileName);
        }
    }
}
