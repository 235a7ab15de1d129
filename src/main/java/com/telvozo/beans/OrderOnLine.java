package com.telvozo.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Commande passee sur le site de commande en ligne ; garde tout son JSON.
 * Champs lus : id, date_cmd et date_delivery ("yyyy-MM-dd HH:mm"), type, client_name, client_tel, adresse,
 * total, type_payment, removed, status, lines (name, quantity, price : lues a l'impression).
 */
public class OrderOnLine {

    private final JSONObject jsonOrder;
    private final Date dateCmd;
    private final Date dateDelevery;

    public OrderOnLine(JSONObject json) throws ParseException {
        // A new formatter is made per order because SimpleDateFormat is not thread-safe. Dates
        // carry no seconds, and another layout throws ParseException, so no order is built.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.jsonOrder = json;
        // getString throws JSONException when date_cmd or date_delivery is missing.
        this.dateCmd = format.parse(json.getString("date_cmd"));
        this.dateDelevery = format.parse(json.getString("date_delivery"));
    }

    public int getId() {
        return jsonOrder.getInt("id");
    }

    public Date getDateCmd() {
        return dateCmd;
    }

    public Date getDateDelevery() {
        return dateDelevery;
    }

    public String getType() {
        return jsonOrder.getString("type");
    }

    public String getClientName() {
        // The opt getters return "" when a key is absent, while id, type and total use get and
        // throw instead.
        return jsonOrder.optString("client_name");
    }

    public String getClientTel() {
        return jsonOrder.optString("client_tel");
    }

    public double getTotal() {
        return jsonOrder.getDouble("total");
    }

    public String getTypePayment() {
        return jsonOrder.optString("type_payment");
    }

    public String getAdresse() {
        return jsonOrder.optString("adresse");
    }

    public JSONObject getJsonOrder() {
        return jsonOrder;
    }
}
