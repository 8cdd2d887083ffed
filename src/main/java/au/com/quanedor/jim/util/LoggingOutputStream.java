/*
 * Wraps an output stream and counts the bytes written, keeping a stack of saved counts so the
 * count can be made relative to a marked point and later restored.
 */
package au.com.quanedor.jim.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

@SuppressWarnings("unchecked")
public class LoggingOutputStream extends OutputStream {
    private Stack _offsetStack = new Stack();
    private long _writeCount = 0;
    private OutputStream _impl;

    public LoggingOutputStream(OutputStream impl) {
        _impl = impl;
    }

    /**
     * Inherited bulk writes call this once per byte, so every byte is counted.
     */
    public void write(int b) throws IOException {
        _writeCount += 1;
        _impl.write(b);
    }

    public String getStreamPosition() {
        return Long.toString(_writeCount) + _offsetStack.toString();
    }

    /**
     * After 100 bytes, a push and 20 more bytes, getStreamPosition gives 20[100], and popOffset
     * restores 120; each pop needs an earlier push.
     */
    public void pushOffset() {
        _offsetStack.push(new Long(_writeCount));
        _writeCount = 0;
    }

    public void popOffset() {
        _writeCount += ((Long)_offsetStack.pop()).longValue();
    }

    public void close() throws IOException {
        _impl.close();
        super.close();
    }

    public void flush() throws IOException {
        _impl.flush();
        super.flush();
    }

}
