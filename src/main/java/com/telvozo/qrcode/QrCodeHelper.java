package com.telvozo.qrcode;

import com.telvozo.pos.ticket.TicketInfo;

import java.awt.image.BufferedImage;

public class QrCodeHelper {

    /**
     * @return le QR code de la commande
     */
    public static BufferedImage orderToImageQrCode(TicketInfo ticket) {
        throw new UnsupportedOperationException("issue 4: Order summary, saving and printing");
    }
}
