package com.telvozo.beans;

import java.util.Date;

import org.json.JSONObject;

/**
 * Commande passee sur le site de commande en ligne ; garde tout son JSON.
 */
public class OrderOnLine {

    private static final String TODO = "issue 6: Online orders window";

    public OrderOnLine(JSONObject json) {
        throw new UnsupportedOperationException(TODO);
    }

    public int getId() {
        throw new UnsupportedOperationException(TODO);
    }

    public Date getDateCmd() {
        throw new UnsupportedOperationException(TODO);
    }

    public Date getDateDelevery() {
        throw new UnsupportedOperationException(TODO);
    }

    public String getType() {
        throw new UnsupportedOperationException(TODO);
    }

    public String getClientName() {
        throw new UnsupportedOperationException(TODO);
    }

    public String getClientTel() {
        throw new UnsupportedOperationException(TODO);
    }

    public double getTotal() {
        throw new UnsupportedOperationException(TODO);
    }

    public String getTypePayment() {
        throw new UnsupportedOperationException(TODO);
    }

    public String getAdresse() {
        throw new UnsupportedOperationException(TODO);
    }

    public JSONObject getJsonOrder() {
        throw new UnsupportedOperationException(TODO);
    }
}
