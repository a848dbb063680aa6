// Stand-in for the QR encoding helper of the bundled ZXing demo package (com.zxing.encoding): encodes
// text as a QR code with ZXing core and draws it into a Bitmap.
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class EncodingHandler {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * A size x size pixel QR code of str. The callers lay their avatar over the middle of the code,
     * so the middle logoSize x logoSize square is left white and the code uses the highest error
     * correction, which still reads with that square missing.
     */
    public static Bitmap createQRCode(String str, int size, int logoSize) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int logoLeft = (width - logoSize) / 2;
        int logoTop = (height - logoSize) / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean logo = logoSize > 0 && x >= logoLeft && x < logoLeft + logoSize
                        && y >= logoTop && y < logoTop + logoSize;
                pixels[y * width + x] = !logo && matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
