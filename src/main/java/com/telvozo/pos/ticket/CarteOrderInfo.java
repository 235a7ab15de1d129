/*
 * Immutable record of one course of a menu: id, name, index_carte and ref_web, all set once by the
 * constructor and only read back. ProductTicket, OptionItemOrder and ItemOrderInfo carry an
 * index_carte field too.
 */
package com.telvozo.pos.ticket;

/**
 * Plat (etape) d'un menu.
 */
public class CarteOrderInfo {

    private final int id;
    private final String name;
    private final int index_carte;
    private final String ref_web;

    public CarteOrderInfo(int id, String name, int indexCarte, String refWeb) {
        this.id = id;
        this.name = name;
        this.index_carte = indexCarte;
        this.ref_web = refWeb;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public String getRef_web() {
        return ref_web;
    }
}
