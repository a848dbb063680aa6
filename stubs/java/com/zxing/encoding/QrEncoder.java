// Stand-in for a QR encoder class of the bundled ZXing demo package (com.zxing.encoding): the same
// QR bitmap as EncodingHandler.createQRCode.
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

public final class QrEncoder {

    public static Bitmap encode(String content, int size, int logoSize) throws WriterException {
        return EncodingHandler.createQRCode(content, size, logoSize);
    }
}
