package support;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Records what the app sends the game while it is open: the Unity stand-in prints each message as
 * a line "object.method message" on System.out, which this tees.
 */
public final class GameMessages implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

    public GameMessages() {
        System.setOut(new PrintStream(new TeeStream(original, copy), true));
    }

    /** Every line printed since this was opened. */
    public List<String> lines() {
        String text;
        synchronized (copy) {
            text = copy.toString(StandardCharsets.UTF_8);
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) lines.add(line);
        return lines;
    }

    /** The message part of the last "object.method message" line, or null. */
    public String last(String objectAndMethod) {
        String found = null;
        for (String line : lines()) {
            if (line.startsWith(objectAndMethod + " ")) found = line.substring(objectAndMethod.length() + 1);
        }
        return found;
    }

    public int count(String objectAndMethod) {
        int n = 0;
        for (String line : lines()) if (line.startsWith(objectAndMethod + " ")) n++;
        return n;
    }

    @Override
    public void close() {
        System.setOut(original);
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            synchronized (b) {
                b.write(c);
            }
        }

        @Override
        public void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            synchronized (b) {
                b.write(buf, off, len);
            }
        }
    }
}
