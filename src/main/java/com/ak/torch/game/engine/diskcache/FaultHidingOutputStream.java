/*
 * Wraps an entry's output stream so that each IOException from write, flush or close is swallowed
 * and recorded on the editor's hasErrors flag, which Editor.commit checks to discard the edit.
 */
package com.ak.torch.game.engine.diskcache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class FaultHidingOutputStream extends FilterOutputStream {

    private Editor editor;

    FaultHidingOutputStream(Editor editor, OutputStream outputStream) {
        super(outputStream);
        this.editor = editor;
    }

    public final void write(int i) {
        try {
            this.out.write(i);
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    /**
     * Forwards the whole range in one call instead of FilterOutputStream's default byte-by-byte
     * path.
     */
    public final void write(byte[] buffer, int offset, int length) {
        try {
            this.out.write(buffer, offset, length);
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    /**
     * A failing close also marks the edit as failed.
     */
    public final void close() {
        try {
            this.out.close();
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    public final void flush() {
        try {
            this.out.flush();
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

}
