/*
 * Immutable company identity printed at the top of tickets: name, one address line, zip code,
 * city, country, and the siret, codeNAF and intraTVA values. EnteteInfo builds one from its own
 * constructor arguments, so each ticket header gets its own instance. Values are stored as given,
 * with no trimming or checks, so a null argument comes back unchanged from its getter.
 */
package com.telvozo.pos.ticket;

/**
 * Societe (entete des tickets).
 */
public class MarqueNFC {

    private final String company;
    private final String adresse1;
    private final String zipCode;
    private final String city;
    private final String country;
    private final String siret;
    private final String codeNAF;
    private final String intraTVA;

    public MarqueNFC(String company, String adresse1, String zipCode, String city, String country, String siret,
            String codeNAF, String intraTVA) {
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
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
}
