// Stand-in for the PDF viewer library, whose native renderer cannot load here: it keeps the
// document it was given and draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PDFView extends View {
    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(final File file) {
        return new Configurator() {
            byte[] read() throws IOException {
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                return bytes;
            }
        };
    }

    public Configurator fromBytes(final byte[] bytes) {
        return new Configurator() {
            byte[] read() {
                return bytes;
            }
        };
    }

    public abstract class Configurator {
        abstract byte[] read() throws IOException;

        /**
         * Reads the bytes synchronously and renders nothing; the library's load decodes the
         * document in the background, then renders its pages.
         */
        public void load() {
            try {
                document = read();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
