/*
 * Stand-in support: the QR images the stand-in servers hand out, as black-and-white PNGs.
 */
package com.obbedex.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class QrImage {
    private QrImage() {
    }

    /** Answers the exchange with the QR code of text as a PNG. */
    public static void send(HttpExchange exchange, String text) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            ImageIO.write(image, "png", png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream os = exchange.getResponseBody()) {
            png.writeTo(os);
        }
    }
}
