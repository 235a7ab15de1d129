// Tient lieu (stand-in) du serveur de commande en ligne du restaurant : garde en memoire les commandes
// postees en JSON et sert a la caisse, pour un restaurant et un jour, celles qui ne sont pas encore
// synchronisees ; une commande servie une fois est synchronisee.
// Lancement : java stubs/OnlineOrderServer.java 8090
//   POST /orders?restaurant=1&date=2025-01-20   corps : la commande en JSON (gardee telle quelle)
//   GET  /orders?restaurant=1&date=2025-01-20   tableau JSON des commandes non synchronisees
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OnlineOrderServer {

    static class Commande {
        String cle;
        String json;
        boolean synchronisee;
    }

    static final List<Commande> commandes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // un seul thread (executeur par defaut) : les requetes passent l'une apres l'autre
        server.createContext("/orders", OnlineOrderServer::traiter);
        server.start();
        System.out.println("Serveur de commande en ligne (stand-in) sur http://127.0.0.1:" + args[0]);
    }

    static void traiter(HttpExchange exchange) throws IOException {
        String restaurant = "", date = "";
        String query = exchange.getRequestURI().getQuery();
        for (String param : (query == null ? "" : query).split("&")) {
            if (param.startsWith("restaurant=")) {
                restaurant = param.substring(11);
            } else if (param.startsWith("date=")) {
                date = param.substring(5);
            }
        }
        String cle = restaurant + "|" + date;
        String reponse;
        if ("POST".equals(exchange.getRequestMethod())) {
            Commande commande = new Commande();
            commande.cle = cle;
            commande.json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            commandes.add(commande);
            reponse = "ok";
            System.out.println("Commande recue : restaurant " + restaurant + ", jour " + date);
        } else {
            List<String> jour = new ArrayList<>();
            for (Commande commande : commandes) {
                if (commande.cle.equals(cle) && !commande.synchronisee) {
                    commande.synchronisee = true;
                    jour.add(commande.json);
                }
            }
            reponse = "[" + String.join(",", jour) + "]";
            System.out.println(jour.size() + " commande(s) envoyee(s) a la caisse : restaurant " + restaurant + ", jour " + date);
        }
        byte[] octets = reponse.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, octets.length);
        exchange.getResponseBody().write(octets);
        exchange.close();
    }
}
