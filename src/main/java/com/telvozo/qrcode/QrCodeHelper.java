/*
 * Encodes an order ticket's id and order number, joined by a semicolon, into a 200 by 200 pixel QR
 * code image using ZXing.
 */
package com.telvozo.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.image.BufferedImage;

public class QrCodeHelper {

    /**
     * @return le QR code de la commande : "id;numero"
     */
    public static BufferedImage orderToImageQrCode(TicketInfo ticket) throws WriterException {
        // For example, id 12 and order number 5 give the content "12;5".
        String content = ticket.getId() + ";" + ticket.getNumero_order();
        return MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200));
    }
}
