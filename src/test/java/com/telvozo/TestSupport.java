/*
 * Helpers shared by the tests. newApp builds an application on its own in-memory H2 database, and
 * sql and query open separate connections to that same database by reusing the app's db.url. onFx
 * runs work on the JavaFX thread and blocks until its result arrives, and executorThreads waits
 * for executor threads to finish. Printer is a loopback socket server that keeps each connection's
 * bytes as one job, which tests read with jobs(count).
 */
package com.telvozo;

import com.telvozo.pos.forms.JRootApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Outils des tests : application sur une base H2 en memoire, execution sur le thread JavaFX, imprimante de test.
 */
public final class TestSupport {

    /**
     * Incremented before use, so the first app gets test1, the next test2, and each app has its
     * own tables.
     */
    private static int databases;

    private TestSupport() {
    }

    /**
     * @param settings paires cle, valeur ajoutees aux parametres
     */
    public static JRootApp newApp(String... settings) throws Exception {
        Properties props = new Properties();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the short-lived connections of sql and query see the app's data.
        props.setProperty("db.url", "jdbc:h2:mem:test" + (++databases) + ";DB_CLOSE_DELAY=-1");
        props.setProperty("db.user", "sa");
        // The test i + 1 < length reads key and value pairs; a trailing key without a value is
        // ignored, so three arguments set only the first pair.
        for (int i = 0; i + 1 < settings.length; i += 2) {
            props.setProperty(settings[i], settings[i + 1]);
        }
        return new JRootApp(props);
    }

    private static Connection connect(JRootApp app) throws Exception {
        // Connects with the app's own URL as user sa with an empty password.
        return DriverManager.getConnection(app.getProperties().getProperty("db.url"), "sa", "");
    }

    public static void sql(JRootApp app, String... statements) throws Exception {
        // All statements share one connection; the first one that fails throws, and the statements
        // after it are not run.
        try (Connection con = connect(app); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /**
     * @return la premiere colonne de chaque ligne de la requete
     */
    public static List<String> query(JRootApp app, String select) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection con = connect(app); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(select)) {
            while (rs.next()) {
                // Each row's first column is read as text, and SQL NULL comes back as null; an
                // empty result gives an empty list.
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    /**
     * Queues the task with Platform.runLater and blocks for up to 30 seconds. A failure in the
     * task comes back wrapped in an ExecutionException, and a timeout throws TimeoutException.
     * Called on the JavaFX thread itself, it would wait on a task queued behind it until the
     * timeout.
     */
    public static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * @return les threads d'executeur ("pool-") encore vivants, apres 10 s au plus d'attente de leur fin
     */
    public static List<String> executorThreads() throws InterruptedException {
        List<String> alive = List.of();
        // Checks up to 100 times, 100 ms apart, so about 10 seconds. The sleep sits in the update
        // clause, so it is skipped when the break leaves the loop.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            // Threads whose names start with "pool-" are those of the default thread factory of
            // java.util.concurrent.Executors.
            alive = Thread.getAllStackTraces().keySet().stream().map(Thread::getName).filter(n -> n.startsWith("pool-")).toList();
            if (alive.isEmpty()) {
                break;
            }
        }
        return alive;
    }

    /**
     * Imprimante reseau de test : garde chaque travail recu sur son port.
     */
    public static class Printer implements AutoCloseable {

        private final ServerSocket server;
        private final List<String> jobs = new ArrayList<>();

        public Printer() throws Exception {
            // Port 0 lets the system pick a free port; the server accepts up to 50 pending
            // connections and listens on the loopback address only.
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                // close() ends the loop: accept then throws, the catch swallows the error, and the
                // test sees the socket closed.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                        ByteArrayOutputStream job = new ByteArrayOutputStream();
                        // A job is everything received until the client closes its side.
                        // ISO-8859-1 maps each byte to one character, so every printer byte
                        // survives as text.
                        in.transferTo(job);
                        synchronized (jobs) {
                            jobs.add(job.toString(StandardCharsets.ISO_8859_1));
                            // Wakes any jobs(count) call waiting on the same list.
                            jobs.notifyAll();
                        }
                    } catch (Exception ex) {
                        // fermee
                    }
                }
            });
            // A daemon thread does not keep the JVM running when close() is never called.
            thread.setDaemon(true);
            thread.start();
        }

        public String hostPort() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        public int getPort() {
            return server.getLocalPort();
        }

        /**
         * @return les travaux recus une fois qu'il y en a au moins count (10 s au plus)
         */
        public List<String> jobs(int count) throws InterruptedException {
            // Waits 200 ms at a time and checks the deadline each time, so it stops after about 10
            // seconds even if fewer than count jobs arrived. It returns a copy, so callers must
            // check the size; jobs(1).get(0) throws when no job came.
            long end = System.currentTimeMillis() + 10000;
            synchronized (jobs) {
                while (jobs.size() < count && System.currentTimeMillis() < end) {
                    jobs.wait(200);
                }
                return new ArrayList<>(jobs);
            }
        }

        @Override
        public void close() throws Exception {
            server.close();
        }
    }
}
