/*
 * Tests startup and login of JRootApp on in-memory H2 databases built by TestSupport.newApp. They
 * check that settings reach the AppLocal statics, that the schema is created on the first start
 * only, that a failed login keeps the current user, and that a failed schema build closes its
 * connection. The second test covers the open cash session.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telvozo.TestSupport;
import com.telvozo.basic.BasicException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class JRootAppTest {

    @Test
    void startCreatesSchemaOnceAndLoginFindsTheKioskUser() throws Exception {
        JRootApp app = TestSupport.newApp("color.borne", "192,57,43", "date.end", "4");
        // "192,57,43" as RGB gives c0, 39 and 2b in hex.
        assertEquals("#c0392b", com.telvozo.pos.util.ColorUtils.getColor(AppLocal.color_borne));
        assertEquals(4, AppLocal.dateEnd);
        assertEquals(4, TestSupport.query(app, "SELECT id FROM roles").size());

        // second demarrage sur la meme base : le schema n'est pas recree
        Properties props = new Properties();
        // The same properties point the second app at the same database; 2 people means the seed
        // rows were not inserted twice.
        props.putAll(app.getProperties());
        JRootApp again = new JRootApp(props);
        assertEquals(2, TestSupport.query(again, "SELECT id FROM people").size());

        assertNull(app.login("faux"));
        assertNull(app.getAppUserView().getUser());
        AppUser kiosk = app.login("123666");
        assertEquals("Borne", kiosk.getName());
        assertEquals("1", app.getAppUserView().getUser().getId());
        // A failed login returns null but keeps the last logged-in user.
        assertNull(app.login("faux"));
        assertEquals("Borne", app.getAppUserView().getUser().getName());

        // empreinte SHA-256 d'une base creee avant le sel : toujours lue
        TestSupport.sql(app, "UPDATE people SET password = 'sha256:8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918' WHERE id = '0'");
        // An unsalted "sha256:" digest still verifies, as this login with "admin" shows.
        assertEquals("0", app.login("admin").getId());

        // schema en echec au premier demarrage (une table deja la) : la connexion ouverte est refermee
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:echec", "sa", ""); Statement st = con.createStatement()) {
            // The existing table makes schema creation fail; afterwards only this test's own
            // session may remain open.
            st.execute("CREATE TABLE roles (id INT)");
            assertThrows(BasicException.class, () -> TestSupport.newApp("db.url", "jdbc:h2:mem:echec"));
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
    }

    @Test
    void activeCashSessionIsCreatedOnceAndKept() throws Exception {
        JRootApp app = TestSupport.newApp();
        String cash = app.getActiveCashIndex();
        assertEquals(cash, app.getActiveCashIndex());
        // Closing the session makes the next call create a second one, which stays open.
        TestSupport.sql(app, "UPDATE cash_sessions SET date_end = CURRENT_TIMESTAMP");
        String next = app.getActiveCashIndex();
        assertEquals(2, TestSupport.query(app, "SELECT id FROM cash_sessions").size());
        assertEquals(1, TestSupport.query(app, "SELECT id FROM cash_sessions WHERE date_end IS NULL AND id = '" + next + "'").size());
    }
}
