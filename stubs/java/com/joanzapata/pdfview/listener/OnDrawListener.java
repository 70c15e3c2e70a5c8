// Stand-in for the PDF view library's listener type (see PDFView): the app only passes it on.
package com.joanzapata.pdfview.listener;

public interface OnDrawListener {
}
