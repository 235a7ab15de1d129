package com.telvozo.pos.printer;

import com.telvozo.beans.OrderOnLine;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.image.BufferedImage;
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
