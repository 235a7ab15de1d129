package com.telvozo.pos.printer;

import com.telvozo.beans.OrderOnLine;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Impression ESC/POS sur les imprimantes ticket reseau (host:port). Une imprimante null est l'imprimante
 * ticket principale des parametres.
 */
public class PrinterHelper {

    private static PrinterInfo mainPrinter;

    /**
     * Imprimante ticket principale (parametre printer.main, "host:port"), donnee au demarrage.
     */
    public static void setMainPrinter(String hostPort) {
        if (hostPort != null && hostPort.contains(":")) {
            String[] parts = hostPort.trim().split(":");
            mainPrinter = new PrinterInfo(0, "principale", parts[0], Integer.parseInt(parts[1]));
        }
    }

    /**
     * Envoie un travail a l'imprimante (null : l'imprimante principale).
     */
    static void send(PrinterInfo printer, byte[] job) throws IOException {
        PrinterInfo target = printer == null ? mainPrinter : printer;
        try (Socket socket = new Socket(target.getHost(), target.getPort())) {
            socket.getOutputStream().write(job);
        }
    }

    /**
     * Document ESC/POS (texte en Windows-1252, 42 colonnes).
     */
    static class Document {

        static final int COLUMNS = 42;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Document() {
            command(0x1B, 0x40, 0x1B, 0x74, 16);
        }

        Document command(int... codes) {
            for (int code : codes) {
                bytes.write(code);
            }
            return this;
        }

        Document bold(boolean on) {
            return command(0x1B, 0x45, on ? 1 : 0);
        }

        // fond noir : impression en inverse
        Document reverse(boolean on) {
            return command(0x1D, 0x42, on ? 1 : 0);
        }

        Document center(boolean on) {
            return command(0x1B, 0x61, on ? 1 : 0);
        }

        Document big(boolean on) {
            return command(0x1D, 0x21, on ? 0x11 : 0);
        }

        Document line(String text) {
            bytes.writeBytes((text + "\n").getBytes(Charset.forName("windows-1252")));
            return this;
        }

        // texte a gauche, valeur a droite
        Document line(String left, String right) {
            int space = Math.max(1, COLUMNS - left.length() - right.length());
            return line(left + " ".repeat(space) + right);
        }

        // image en raster (GS v 0), un point noir par pixel sombre
        Document image(BufferedImage image) {
            int widthBytes = (image.getWidth() + 7) / 8;
            command(0x1D, 0x76, 0x30, 0, widthBytes % 256, widthBytes / 256, image.getHeight() % 256, image.getHeight() / 256);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int xByte = 0; xByte < widthBytes; xByte++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xByte * 8 + bit;
                        if (x < image.getWidth()) {
                            int rgb = image.getRGB(x, y);
                            int luminance = ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
                            if (luminance < 128) {
                                b |= 0x80 >> bit;
                            }
                        }
                    }
                    bytes.write(b);
                }
            }
            return this;
        }

        // avance et coupe le papier
        byte[] cut() {
            command(0x1B, 0x64, 4, 0x1D, 0x56, 0x42, 0);
            return bytes.toByteArray();
        }
    }

    public void printKitchenTickets(TicketInfo ticket, String type, List<PrinterInfo> printers,
            List<TicketLineInfo> productToSend, List<TicketLineInfo> productLater, boolean displayQuantity,
            boolean printFond, boolean isSeparate, boolean displayNumOrder, boolean displayNameServeur,
            Decreaser decreaser) {
        throw new UnsupportedOperationException("issue 4: Order summary, saving and printing");
    }

    public void printLabel(TicketInfo ticket, String status, List<PrinterInfo> printers, Decreaser decreaser) {
        throw new UnsupportedOperationException("issue 4: Order summary, saving and printing");
    }

    public void printTicketBorneCustomer(TicketInfo ticket, EnteteInfo entete, long copies, BufferedImage qrCode,
            PrinterInfo printer) {
        throw new UnsupportedOperationException("issue 4: Order summary, saving and printing");
    }

    public void printOnLineOrder(OrderOnLine order, EnteteInfo entete, PrinterInfo printer) {
        throw new UnsupportedOperationException("issue 6: Online orders window");
    }
}
