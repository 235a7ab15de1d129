/*
 * Builds ESC/POS byte streams with the nested Document builder and sends each one to a network
 * printer over a short-lived socket. Kitchen tickets and labels are counted by a Decreaser: each
 * method adds one job per printer before sending, and each send decrements it whether or not the
 * printer answered. printKitchenTickets also records the ticket id it has taken, which
 * waitKitchenTaken polls so the borne does not replace AppLocal.ticketBorne too early. Customer
 * tickets pass IOException on to their caller, while online order tickets log it.
 */
package com.telvozo.pos.printer;

import com.telvozo.beans.OrderOnLine;
import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.LogToFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Impression ESC/POS sur les imprimantes ticket reseau (host:port). Une imprimante null est l'imprimante
 * ticket principale des parametres.
 */
public class PrinterHelper {

    /**
     * Set only by setMainPrinter, and used whenever send receives a null printer.
     */
    private static PrinterInfo mainPrinter;
    // derniere commande dont le thread d'impression cuisine a pris son ticket (waitKitchenTaken)
    private static volatile String kitchenTicketId;
    // attente de connexion a une imprimante eteinte ou injoignable, en ms
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Imprimante ticket principale (parametre printer.main, "host:port"), donnee au demarrage.
     */
    public static void setMainPrinter(String hostPort) {
        // Without a colon, nothing changes. Example: " printer:9100 " is trimmed to host printer
        // and port 9100; a non-numeric port throws NumberFormatException, and anything after a
        // second colon is ignored.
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
        // Connecting waits at most CONNECT_TIMEOUT, but no timeout is set on the write; the socket
        // is closed once write returns, and any IOException reaches the caller.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(target.getHost(), target.getPort()), CONNECT_TIMEOUT);
            socket.getOutputStream().write(job);
        }
    }

    /**
     * Document ESC/POS (texte en Windows-1252, 42 colonnes).
     */
    static class Document {

        static final int COLUMNS = 42;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * ESC @ resets the printer state, then ESC t selects the character code table used to read
         * the text bytes.
         */
        Document() {
            command(0x1B, 0x40, 0x1B, 0x74, 16);
        }

        /**
         * Each int is written as one byte (its low 8 bits), and this is returned so calls chain.
         */
        Document command(int... codes) {
            for (int code : codes) {
                bytes.write(code);
            }
            return this;
        }

        /**
         * ESC E: 1 turns bold on, 0 turns it off.
         */
        Document bold(boolean on) {
            return command(0x1B, 0x45, on ? 1 : 0);
        }

        // fond noir : impression en inverse
        Document reverse(boolean on) {
            // GS B: 1 turns inversion on, 0 off; the setting stays in effect for later lines until
            // it is turned off.
            return command(0x1D, 0x42, on ? 1 : 0);
        }

        Document center(boolean on) {
            // ESC a: 1 centres and 0 returns to left alignment, and the setting holds for every
            // following line.
            return command(0x1B, 0x61, on ? 1 : 0);
        }

        Document big(boolean on) {
            // GS ! 0x11 doubles both width and height, and 0 returns to normal size; doubled width
            // halves the characters that fit on a line.
            return command(0x1D, 0x21, on ? 0x11 : 0);
        }

        Document text(String text) {
            // Characters that windows-1252 cannot encode are written as its replacement byte, a
            // question mark.
            bytes.writeBytes(text.getBytes(Charset.forName("windows-1252")));
            return this;
        }

        Document line(String text) {
            return text(text + "\n");
        }

        // texte a gauche, valeur a droite
        Document line(String left, String right) {
            // Lengths count chars, so the line fills exactly 42 columns only for single-byte text
            // at normal size. Example: "TOTAL" (5) and "12,50" (5) get 32 spaces; when both sides
            // exceed 41 chars, one space is kept and the printer wraps.
            int space = Math.max(1, COLUMNS - left.length() - right.length());
            return line(left + " ".repeat(space) + right);
        }

        // image en raster (GS v 0), un point noir par pixel sombre
        Document image(BufferedImage image) {
            // Rows are padded to whole bytes: a 203-pixel width needs 26 bytes, the last one
            // holding 3 pixels and 5 white padding bits.
            int widthBytes = (image.getWidth() + 7) / 8;
            // GS v 0 in normal mode, then width in bytes and height in dots, each as low byte then
            // high byte; a height of 300 sends 44 and 1.
            command(0x1D, 0x76, 0x30, 0, widthBytes % 256, widthBytes / 256, image.getHeight() % 256, image.getHeight() / 256);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int xByte = 0; xByte < widthBytes; xByte++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xByte * 8 + bit;
                        if (x < image.getWidth()) {
                            int rgb = image.getRGB(x, y);
                            // A plain average of red, green and blue; the alpha byte is ignored.
                            int luminance = ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
                            if (luminance < 128) {
                                // The leftmost pixel is the most significant bit: bit 0 sets 0x80
                                // and bit 7 sets 0x01.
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
            // ESC d 4 feeds four lines, then GS V 0x42 0 feeds and cuts; the returned bytes hold
            // everything written since the Document was created.
            command(0x1B, 0x64, 4, 0x1D, 0x56, 0x42, 0);
            return bytes.toByteArray();
        }
    }

    public void printKitchenTickets(TicketInfo ticket, String type, List<PrinterInfo> printers,
            List<TicketLineInfo> productToSend, List<TicketLineInfo> productLater, boolean displayQuantity,
            boolean printFond, boolean isSeparate, boolean displayNumOrder, boolean displayNameServeur,
            Decreaser decreaser) {
        // ticket pris : la commande suivante peut remplacer AppLocal.ticketBorne (waitKitchenTaken)
        kitchenTicketId = ticket.getId();
        // Every job is added before the first send, so the Decreaser cannot reach zero and record
        // the end while later printers are pending. Example: with 3 printers and no other jobs,
        // remaining goes 3, 2, 1, 0, and the end is saved after the third send; an empty list adds
        // 0 and sends nothing.
        decreaser.add(printers.size());
        // Every listed printer gets a ticket, even one with no line for it, so the number of sends
        // matches the count added.
        for (PrinterInfo printer : printers) {
            // The header is large and centred, white on black when printFond; the surrounding
            // spaces pad the inverted band.
            Document doc = new Document().center(true).big(true).reverse(printFond).line(" " + type + " ");
            if (displayNumOrder) {
                doc.line(" Commande N° " + ticket.getNumero_order() + " ");
            }
            // Size and inversion are reset before the date; centring is turned off only just
            // before the dashed rule.
            doc.reverse(false).big(false).line(date(ticket.getDate()));
            if (displayNameServeur) {
                // ticket.getUser() must be set whenever displayNameServeur is true.
                doc.line("Serveur : " + ticket.getUser().getName());
            }
            doc.center(false).line("-".repeat(Document.COLUMNS));
            kitchenLines(doc, printer, productToSend, displayQuantity, isSeparate);
            // The take-away section, heading included, is printed only when at least one later
            // line concerns this printer.
            if (productLater.stream().anyMatch(line -> forPrinter(line, printer))) {
                doc.line("").center(true).big(true).reverse(printFond).line(" A Emporter ").reverse(false).big(false).center(false);
                kitchenLines(doc, printer, productLater, displayQuantity, isSeparate);
            }
            send(printer, doc.cut(), decreaser);
        }
    }

    /**
     * Avant qu'une nouvelle commande ne remplace AppLocal.ticketBorne (JRootApp), attend (5 s au plus) que le thread
     * d'impression cuisine de la commande enregistree ait pris son ticket : SummaryOrdercontroller.printKitchen lit
     * AppLocal.ticketBorne sur ce thread jusqu'a l'appel de printKitchenTickets.
     */
    public static void waitKitchenTaken(TicketInfo ticket) {
        // A null ticket, or one with no order number (0 or less), returns at once. Otherwise the
        // loop polls every 10 ms, about 500 times at most, until the print thread has stored this
        // ticket's id or 5 s pass, and then it returns silently.
        long end = System.currentTimeMillis() + 5000;
        while (ticket != null && ticket.getNumero_order() > 0 && !ticket.getId().equals(kitchenTicketId)
                && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(10_000_000L);
        }
    }

    // la ligne va a cette imprimante : son produit ou un produit de son menu
    private static boolean forPrinter(TicketLineInfo line, PrinterInfo printer) {
        // Every menu product is checked, so a menu goes to each printer that any of its products
        // uses. Example: a line on printer 1 with products on -1 and 3 goes to printers 1 and 3.
        boolean found = line.getPrinterID() == printer.getId();
        for (ProductTicket product : line.getListProducts()) {
            found |= printerOf(line, product) == printer.getId();
        }
        return found;
    }

    // un produit de menu sans imprimante suit celle du menu
    private static int printerOf(TicketLineInfo line, ProductTicket product) {
        // Example: a line on printer 2 with a product on -1 gives 2; a product on 5 gives 5.
        return product.getPrinterID() == -1 ? line.getPrinterID() : product.getPrinterID();
    }

    private static void kitchenLines(Document doc, PrinterInfo printer, List<TicketLineInfo> lines,
            boolean displayQuantity, boolean isSeparate) {
        for (TicketLineInfo line : lines) {
            // The continuation marker is printed on every printer, whether or not the surrounding
            // lines concern it.
            if (line.isNext()) {
                doc.center(true).line("----- suite -----").center(false);
            } else if (forPrinter(line, printer)) {
                // The same quantity prefix is repeated on each menu product line below.
                String quantity = displayQuantity ? line.printMultiply() + " x " : "";
                // The line name appears whenever forPrinter matches, even when only one of its
                // menu products goes here, followed by the options of the line's own product (-1).
                doc.bold(true).line(quantity + line.getNameProduct()).bold(false);
                printChoices(doc, line, -1, isSeparate);
                for (ProductTicket product : line.getListProducts()) {
                    // Only the menu products routed to this printer are listed, each with its own
                    // options.
                    if (printerOf(line, product) == printer.getId()) {
                        doc.line("  " + quantity + product.getNameProduct());
                        printChoices(doc, line, product.getIdProduct(), isSeparate);
                    }
                }
            }
        }
    }

    // options du produit (idProduct -1 : celui de la ligne), les grasses en gras, une option "separee" sur sa
    // propre ligne quand isSeparate ; puis ses ingredients retires
    private static void printChoices(Document doc, TicketLineInfo line, int idProduct, boolean isSeparate) {
        // open records whether the inline list has started: the first option gets the "    + "
        // prefix and later ones get ", ". Example: options Ketchup and Mayo give "    + Ketchup,
        // Mayo".
        boolean open = false;
        for (OptionItemOrder option : line.getListSupplements()) {
            if (option.getIdProduct() == idProduct && !(isSeparate && option.isSeparate())) {
                doc.text(open ? ", " : "    + ").bold(option.getIsBold()).text(option.getNameSupplement()).bold(false);
                open = true;
            }
        }
        // The inline list ends with a newline only if something was written.
        if (open) {
            doc.line("");
        }
        // Only when isSeparate: separate options follow the inline ones, one per line.
        for (OptionItemOrder option : line.getListSupplements()) {
            if (option.getIdProduct() == idProduct && isSeparate && option.isSeparate()) {
                doc.bold(option.getIsBold()).line("    + " + option.getNameSupplement()).bold(false);
            }
        }
        // Removed ingredients are matched by the same idProduct as the options.
        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            if (ingredient.getIdProduct() == idProduct) {
                doc.line("    sans " + ingredient.getNameSupplement());
            }
        }
    }

    // envoie un travail decompte par le Decreaser ; une imprimante qui ne repond pas compte en echec
    private static void send(PrinterInfo printer, byte[] job, Decreaser decreaser) {
        // Only IOException counts as a failure: it is logged with the printer name and the count
        // is still decremented, so an unreachable printer does not stop the order's end from being
        // saved.
        boolean sent = false;
        try {
            send(printer, job);
            sent = true;
        } catch (IOException ex) {
            LogToFile.log("sever", "imprimante " + printer.getName() + " : " + ex.getMessage(), ex);
        }
        decreaser.decrease(sent);
    }

    // societe (getMarqueNF) et entete du ticket client
    private static Document entete(EnteteInfo entete) {
        MarqueNFC marque = entete.getMarque();
        // Leaves the document centred, so callers must turn centring off themselves.
        return new Document().center(true).bold(true).line(marque.getCompany()).bold(false)
                .line(marque.getAdresse1()).line(marque.getZipCode() + " " + marque.getCity() + " " + marque.getCountry())
                .line("SIRET " + marque.getSiret() + " - NAF " + marque.getCodeNAF()).line("TVA " + marque.getIntraTVA())
                .line(entete.getHeader()).line("");
    }

    private static String date(Date date) {
        // A new SimpleDateFormat is made for each call because that class is not thread-safe.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }

    /**
     * Un travail par imprimante d'etiquettes : une etiquette (coupee) par ligne dont le produit y imprime, avec la
     * commande, ses ingredients et ses options.
     */
    public void printLabel(TicketInfo ticket, String status, List<PrinterInfo> printers, Decreaser decreaser) {
        // As with kitchen tickets, one job per printer is added before any send.
        decreaser.add(printers.size());
        for (PrinterInfo printer : printers) {
            // All labels for one printer are concatenated into a single job, each a full Document
            // ending with its own cut; a printer with no matching line still receives an empty
            // job.
            ByteArrayOutputStream job = new ByteArrayOutputStream();
            for (TicketLineInfo line : ticket.getLines()) {
                // Routing uses getPrinterLabel, not the kitchen printer id, and menu products get
                // no label of their own.
                if (!line.isNext() && line.getPrinterLabel() == printer.getId()) {
                    Document doc = new Document().center(true).bold(true).big(true)
                            .line(line.printMultiply() + " x " + line.getNameProduct()).big(false).bold(false)
                            .line("Commande N° " + ticket.getNumero_order() + " - " + ticket.getType() + " - " + status)
                            .center(false);
                    // The getListIngredientsIN names are joined with commas, and the line is
                    // skipped when the list is empty.
                    if (!line.getListIngredientsIN().isEmpty()) {
                        doc.line("Ingredients : " + line.getListIngredientsIN().stream().map(SupplementItemInfo::getName)
                                .collect(Collectors.joining(", ")));
                    }
                    // With isSeparate false, every option of the line's own product goes on one
                    // inline list.
                    printChoices(doc, line, -1, false);
                    job.writeBytes(doc.cut());
                }
            }
            send(printer, job.toByteArray(), decreaser);
        }
    }

    /**
     * Ticket client (imprimante null : la principale) : societe, entete, commande, lignes et leurs options payantes,
     * total, pied de page et QR code de la commande.
     */
    public void printTicketBorneCustomer(TicketInfo ticket, EnteteInfo entete, long copies, BufferedImage qrCode,
            PrinterInfo printer) throws IOException {
        // entete leaves centring on, so the title, type and date stay centred until center(false).
        Document doc = entete(entete)
                .big(true).line(entete.getTitle() + " N° " + ticket.getNumero_order()).big(false)
                .line(ticket.getType()).line(date(entete.getDate())).center(false)
                .line("-".repeat(Document.COLUMNS));
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                // Quantity and name on the left, with the line value right-aligned to 42 columns.
                doc.line(line.printMultiply() + " x " + line.getNameProduct(), line.printValue());
                for (OptionItemOrder option : line.getListSupplements()) {
                    // Only priced options are listed; free options and those with a null price are
                    // left off the customer ticket.
                    if (option.getPrice() != null && option.getPrice() > 0) {
                        doc.line("    + " + option.getNameSupplement(), option.printPrice());
                    }
                }
                for (ProductTicket product : line.getListProducts()) {
                    // Every menu product is listed with its own price.
                    doc.line("    " + product.getNameProduct(), product.printPrice());
                }
            }
        }
        doc.line("-".repeat(Document.COLUMNS)).bold(true).line("TOTAL", ticket.printTotal()).bold(false)
                .center(true).line(entete.getFooter()).image(qrCode);
        // The job is built once and sent copies times; 0 or a negative count prints nothing, and
        // the first IOException stops the remaining copies and reaches the caller.
        byte[] job = doc.cut();
        for (long i = 0; i < copies; i++) {
            send(printer, job);
        }
    }

    /**
     * Ticket d'une commande en ligne : entete de la societe, client, lignes du JSON (name, quantity, price
     * unitaire), total et paiement.
     */
    public void printOnLineOrder(OrderOnLine order, EnteteInfo entete, PrinterInfo printer) {
        // The title shows the entete ticket id, not an order number, in large white-on-black type.
        Document doc = entete(entete)
                .big(true).reverse(true).line(" " + entete.getTitle() + " N° " + entete.getTicketId() + " ").reverse(false)
                .line(order.getType()).big(false).center(false).line("")
                .line("Commandée le", date(order.getDateCmd()))
                .line("À servir le", date(order.getDateDelevery()))
                .line("Client", order.getClientName()).line("Tél", order.getClientTel()).line(order.getAdresse())
                .line("-".repeat(Document.COLUMNS));
        // org.json throws JSONException for a missing "lines" array or key, and it is not caught
        // here.
        JSONArray lignes = order.getJsonOrder().getJSONArray("lines");
        for (int i = 0; i < lignes.length(); i++) {
            JSONObject ligne = lignes.getJSONObject(i);
            int quantite = ligne.getInt("quantity");
            // price is per unit, so the right column is quantity times price: 3 x 2.5 gives 7.5
            // before currency formatting.
            doc.line(quantite + " x " + ligne.getString("name"), Formats.CURRENCY.formatValue(quantite * ligne.getDouble("price")));
        }
        doc.line("-".repeat(Document.COLUMNS)).bold(true).line("TOTAL", Formats.CURRENCY.formatValue(order.getTotal())).bold(false)
                .line("Paiement", order.getTypePayment()).line("").center(true).line(entete.getFooter());
        // A printer error is only logged, so the caller is not told that the ticket was not
        // printed.
        try {
            send(printer, doc.cut());
        } catch (IOException ex) {
            LogToFile.log("sever", "impression commande en ligne " + order.getId(), ex);
        }
    }
}
