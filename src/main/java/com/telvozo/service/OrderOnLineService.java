package com.telvozo.service;

import java.util.Date;

/**
 * Client du serveur de commande en ligne.
 */
public class OrderOnLineService {

    private static String serverUrl;

    private final String restaurantId;

    public OrderOnLineService(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * Adresse du serveur de commande en ligne (parametre online.url), donnee au demarrage.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Demande au serveur les commandes du jour non synchronisees du restaurant et les place dans
     * AppVarUtils.QUEUED_ONLINE_ORDERS par id.
     */
    public void updateUnsynchronizedOrders(Date date) {
        throw new UnsupportedOperationException("issue 6: Online orders window");
    }
}
