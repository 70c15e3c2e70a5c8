// Stand-in for the PDF view library, which no registry serves and which is a renderer: it keeps the
// file it was given and the page it opened at, and draws a plain page. It renders no PDF.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends View {
    private File file;
    //counts from 0
    private int currentPage;
    private final Paint paint = new Paint();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (file != null) {
            paint.setColor(Color.WHITE);
            float w = getWidth() * 0.8f;
            float left = (getWidth() - w) / 2;
            canvas.drawRect(left, 16, left + w, Math.min(getHeight() - 16, 16 + w * 1.414f), paint);
        }
    }

    public class Configurator {
        private final File file;
        //counts from 1
        private int defaultPage = 1;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        /**
         * The listeners passed to onDraw, onLoad and onPageChange are dropped in this stub and
         * never called, unlike the library, which calls them as the document loads, draws and
         * changes page.
         */
        public Configurator onDraw(OnDrawListener listener) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            currentPage = Math.max(defaultPage, 1) - 1;
            invalidate();
        }
    }
}
