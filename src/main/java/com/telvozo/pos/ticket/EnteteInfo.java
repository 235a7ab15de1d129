package com.telvozo.pos.ticket;

import java.util.Date;

/**
 * Entete d'un ticket client : societe, date, titre, numero, entete et pied de page.
 */
public class EnteteInfo {

    private final String company;
    private final String adresse1;
    private final String zipCode;
    private final String city;
    private final String country;
    private final String siret;
    private final String codeNAF;
    private final String intraTVA;
    private final Date date;
    private final String title;
    private final String ticketId;
    private final String header;
    private final String footer;

    public EnteteInfo(String caisse, String numCaisse, String version, int reprint, String company, String adresse1,
            String zipCode, String city, String country, String siret, String codeNAF, String intraTVA, Date date,
            String title, int linesCount, String ticketId, String header, String footer, String status,
            String comment) {
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
        this.date = date;
        this.title = title;
        this.ticketId = ticketId;
        this.header = header;
        this.footer = footer;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getSiret() {
        return siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public String getIntraTVA() {
        return intraTVA;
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
