/*
 * Holds the header block of a customer ticket in final fields: the company identity as one
 * MarqueNFC, then the date, title, ticket number text and the header and footer texts. All of them
 * are read back through getters with no further processing.
 */
package com.telvozo.pos.ticket;

import java.util.Date;

/**
 * Entete d'un ticket client : societe, date, titre, numero, entete et pied de page.
 */
public class EnteteInfo {

    private final MarqueNFC marque;
    private final Date date;
    private final String title;
    private final String ticketId;
    private final String header;
    private final String footer;

    public EnteteInfo(String caisse, String numCaisse, String version, int reprint, String company, String adresse1,
            String zipCode, String city, String country, String siret, String codeNAF, String intraTVA, Date date,
            String title, int linesCount, String ticketId, String header, String footer, String status,
            String comment) {
        // The eight company arguments, from company to intraTVA, are packed into one MarqueNFC
        // here, so callers read them through getMarque rather than through separate getters.
        this.marque = new MarqueNFC(company, adresse1, zipCode, city, country, siret, codeNAF, intraTVA);
        this.date = date;
        this.title = title;
        this.ticketId = ticketId;
        this.header = header;
        this.footer = footer;
    }

    public MarqueNFC getMarque() {
        return marque;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }
}
