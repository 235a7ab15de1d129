/*
 * One customer order: a random UUID id, order number, type, active cash text, date, user, address
 * number and an ordered list of lines. getTotal sums the lines' discounted values on every call,
 * so the total is never stored and follows the current lines. clone gives the copy its own list of
 * line copies, so the copy's lines can be edited without touching the original's.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Commande (ticket) : type "Sur Place" / "A Emporter", lignes, numero de commande.
 */
public class TicketInfo implements Cloneable {

    private String m_sId;
    private int numero_order;
    private String type;
    private String activeCash;
    private Date date;
    private UserInfo user;
    private int address;
    private List<TicketLineInfo> lines;

    public TicketInfo() {
        // A fresh random UUID for each new ticket. clone copies this field, so a clone keeps the
        // same id as its source.
        m_sId = UUID.randomUUID().toString();
        lines = new ArrayList<>();
    }

    @Override
    public TicketInfo clone() {
        try {
            // super.clone copies every field by reference, including date, user and lines. Only
            // the lines list is replaced below, so the Date and the UserInfo stay shared with the
            // source.
            TicketInfo t = (TicketInfo) super.clone();
            t.lines = new ArrayList<>();
            for (TicketLineInfo line : lines) {
                // Each line goes through the copy constructor, so changing price, multiply or a
                // line's own lists in the clone leaves the original alone. The option and product
                // objects inside those lists are still shared.
                t.lines.add(new TicketLineInfo(line));
            }
            return t;
        } catch (CloneNotSupportedException ex) {
            // Cannot occur, since the class implements Cloneable; wrapping it keeps clone free of
            // a checked exception.
            throw new IllegalStateException(ex);
        }
    }

    public String getId() {
        return m_sId;
    }

    public int getNumero_order() {
        return numero_order;
    }

    // donne par DataLogicSales.saveTicketAttente
    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActiveCash() {
        return activeCash;
    }

    public void setActiveCash(String activeCash) {
        this.activeCash = activeCash;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    /**
     * Returns the live list, not a copy: adding or removing through it changes this ticket and its
     * total directly.
     */
    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public TicketLineInfo getLine(int index) {
        return lines.get(index);
    }

    public void addLine(TicketLineInfo line) {
        lines.add(line);
    }

    public int getLinesCount() {
        return lines.size();
    }

    /**
     * @return total TTC des lignes
     */
    public double getTotal() {
        // Starts at 0.0, so a ticket with no lines totals 0. For example, lines worth 10.0 and 4.5
        // give 14.5.
        double total = 0.0;
        for (TicketLineInfo line : lines) {
            total += line.getValue();
        }
        return total;
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }
}
