package com.telvozo.service;

import com.telvozo.beans.OrderOnLine;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * Client du serveur de commande en ligne.
 */
public class OrderOnLineService {

    /**
     * Static, so it is shared by every instance. setServerUrl must run before the first request.
     * Until then the request cannot be built, and the failure is only logged.
     */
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
     * AppVarUtils.QUEUED_ONLINE_ORDERS par id. Le serveur les marque alors synchronisees.
     * GET {online.url}/orders?restaurant=id&amp;date=yyyy-MM-dd : tableau JSON des commandes.
     */
    public void updateUnsynchronizedOrders(Date date) {
        // A new formatter on each call, because SimpleDateFormat must not be shared between
        // threads. 10 May 2024 gives date=2024-05-10.
        String url = serverUrl + "/orders?restaurant=" + restaurantId + "&date=" + new SimpleDateFormat("yyyy-MM-dd").format(date);
        try {
            // The status code is not checked. A body that is not a JSON array throws and ends up
            // in the outer catch.
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                    HttpResponse.BodyHandlers.ofString());
            JSONArray orders = new JSONArray(response.body());
            for (int i = 0; i < orders.length(); i++) {
                // une commande illisible n'empeche pas les suivantes, deja marquees synchronisees par le serveur
                try {
                    OrderOnLine order = new OrderOnLine(orders.getJSONObject(i));
                    // Keyed by id, so an order already queued with the same id is replaced.
                    AppVarUtils.QUEUED_ONLINE_ORDERS.put(order.getId(), order);
                } catch (Exception ex) {
                    LogToFile.log("sever", "commande en ligne illisible : " + orders.get(i), ex);
                }
            }
        } catch (Exception ex) {
            // On any failure the queue keeps what it already held.
            LogToFile.log("sever", "commandes en ligne : " + url, ex);
        }
    }
}
