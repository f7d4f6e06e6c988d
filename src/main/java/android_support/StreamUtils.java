/*
 * Provides stream and string helpers: a quote-aware splitter, a stream copier, a reader that opens
 * the first zip entry, and a whole-stream reader. The methods share no state apart from the log
 * tag.
 */
package android_support;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class StreamUtils
{
    /**
     * The tag is taken from DatabaseHelper, so log lines from here appear under that class name.
     */
    private final static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Quote characters toggle quoted mode and stay in the output, and delimiters inside quotes are
     * kept. Empty fields are dropped, but whitespace-only fields become "" after trimming. For
     * example, "a,,b" gives [a, b], "a, ,b" gives [a, "", b], and a,"b,c" gives [a, "b,c"] with
     * the quotes kept.
     */
    public static List<String> splitRespectingQuotes(String str, char delim)
    {
        List<String> result = new ArrayList<String>();
        StringBuilder b = new StringBuilder();
        char[] chars = str.toCharArray();

        boolean quoted = false;
        for (int i=0; i<str.length(); i++) {
            if (chars[i] == '\"') {
                if (!quoted) {
                    quoted = true;
                } else {
                    quoted = false;
                }
            }
            if (chars[i] == delim && !quoted) {
                if (b.length() > 0) {
                    result.add(b.toString().trim());
                    b = new StringBuilder();
                }
            } else {
                b.append(chars[i]);
            }
        }

        if (b.length() > 0) {
            result.add(b.toString().trim());
        }

        return result;
    }
    /**
     * Copies until read returns 0 or -1, then flushes and closes both streams, also when the copy
     * fails, so callers must not use either stream afterwards.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        int read = 0;
        byte[] buffer = new byte[1024];
        try {
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            // The nested finally closes the input stream even when closing the output stream
            // throws.
            try {
                outputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * On success the returned stream is positioned at the first entry, so reads yield that entry's
     * bytes. With no entry it returns null, and the caller still owns the original stream.
     */
    public static ZipInputStream openFirstZipEntry(InputStream inputStream) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        if (zipEntry != null) {
            Log.w(TAG, "extracting file: '" + zipEntry.getName() + "'...");
            return zipInputStream;
        }
        return null;
    }

    public static String readAll(InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token in the platform default charset. Empty input makes next() throw
        // NoSuchElementException.
        return new Scanner(inputStream).useDelimiter("\\A").next();
    }
}
