/*
 * Tests drive the Swing user-management panel through the same clicks and fields a user would use,
 * and check the result on screen, in the notifications and in the database. Each test starts with
 * open, which builds a fresh app, adds the manager 'm', logs in and activates the panel. Private
 * controls are reached by reflection through field and click. All Swing work runs through onEdt. A
 * dialog opened by a click blocks that click until it is closed, so the answers for it must be
 * queued with answer before the click.
 */
package com.telvozo.pos.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.TestSupport;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.Hashcypher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserPanelTest {

    private JRootApp app;
    private UserPanel panel;

    /** Ouvre la gestion des utilisateurs comme le programme, connecte avec ce mot de passe. */
    private void open(String password, String... settings) throws Exception {
        // A new app and database for each call, so a second open in the same test starts from
        // scratch with the other password.
        app = TestSupport.newApp(settings);
        // Role '1' shows as Manager: a role id is its position in the full list (0 Super
        // administrateur, 1 Manager, 2 Caissier, 3 Serveur).
        TestSupport.sql(app, "INSERT INTO people (id, name, password, email, role) VALUES ('m', 'Marc', '"
                + Hashcypher.hashString("m") + "', 'marc@resto.fr', '1')");
        // The logged-in user decides which users and roles the panel lists below.
        app.login(password);
        onEdt(() -> {
            panel = (UserPanel) app.getBean(UserPanel.class.getName());
            panel.activate();
        });
        // Disposes notifications left by earlier tests, so the next notice() returns only this
        // test's messages.
        notice(); // notifications des tests precedents
    }

    @AfterEach
    void resetLicence() {
        // The licence is static and outlives the app, so without this reset "venteDetail" would
        // also hide role 3 in later tests.
        AppLocal.licence = null;
    }

    @Test
    void superAdminSeesEveryUserAndRoleOthersNot() throws Exception {
        open("admin");
        // The order of btnsUser matters later: as admin, index 1 is Borne and index 2 is Marc; as
        // Marc, index 0 is Borne.
        assertEquals(List.of("Administrateur", "Borne", "Marc"), names());
        assertEquals(List.of("Super administrateur", "Manager", "Caissier", "Serveur"), roles());
        assertEquals("0", panel.userCurrent.getId());

        // A manager sees neither the super administrator nor that role.
        open("m");
        assertEquals(List.of("Borne", "Marc"), names());
        assertEquals(List.of("Manager", "Caissier", "Serveur"), roles());
    }

    @Test
    void licenceVenteDetailHidesRole3AndTransfer() throws Exception {
        open("admin", "licence", "venteDetail");
        assertEquals(List.of("Super administrateur", "Manager", "Caissier"), roles());
        assertFalse(this.<Component>field("jCheckBoxTransfert").isVisible());
    }

    @Test
    void selectingAUserShowsItsForm() throws Exception {
        open("admin");
        // With no password, the "delete password" button is hidden, which is the last field of
        // form(). Permissions 2 and 5 tick the third and sixth boxes.
        TestSupport.sql(app, "UPDATE people SET password = NULL WHERE id = 'm'",
                "INSERT INTO people_permissions VALUES ('m', '2'), ('m', '5')");
        onEdt(() -> {
            // Reloads the buttons and form from the database after the SQL above.
            panel.activate();
            panel.btnsUser.get(2).doClick();
        });
        assertEquals("Marc|marc@resto.fr|Manager|[false, false, true, false, false, true]|false", form());

        onEdt(() -> panel.btnsUser.get(1).doClick());
        assertEquals("Borne||Caissier|[false, true, false, false, false, false]|true", form());

        // permissions illisibles : l'erreur est dite et Enregistrer ne les efface pas
        TestSupport.sql(app, "ALTER TABLE permissions RENAME TO droits");
        onEdt(() -> {
            panel.btnsUser.get(2).doClick();
            click("jSave");
        });
        assertEquals("une erreur est servenu.", notice());
        TestSupport.sql(app, "ALTER TABLE droits RENAME TO permissions");
        assertEquals(List.of("2", "5"), permissions("m"));
    }

    @Test
    void addUserWithRoleDefaultsOrRefuseIncompleteForm() throws Exception {
        open("admin");
        // The new user becomes userCurrent. updated_by is the logged-in admin (id "0"). A Manager
        // gets all six permissions 0 to 5, a Caissier only "1".
        assertEquals("Utilisateur Ajout\u00e9.", add("Julie", "Manager"));
        assertEquals(List.of("Administrateur", "Borne", "Julie", "Marc"), names());
        assertEquals("Julie", panel.userCurrent.getName());
        String id = panel.userCurrent.getId();
        assertEquals(List.of("0"), TestSupport.query(app, "SELECT updated_by FROM people WHERE id = '" + id + "'"));
        assertEquals(List.of("0", "1", "2", "3", "4", "5"), permissions(id));

        add("Paul", "Caissier");
        assertEquals(List.of("1"), permissions(panel.userCurrent.getId()));

        // An empty name, or no role (indexOf(null) is -1, which clears the selection), is refused.
        // The count of 5 is the three starting users plus Julie and Paul.
        assertEquals("merci de pr\u00e9ciser tous les champs.", add("", "Caissier"));
        assertEquals("merci de pr\u00e9ciser tous les champs.", add("Zoe", null));
        assertEquals(5, TestSupport.query(app, "SELECT id FROM people").size());
    }

    @Test
    void editOtherUserOrYourselfKeepingYourRole() throws Exception {
        // As Marc, index 0 is Borne (id '1'). The email is stored trimmed, role index 2 among
        // Manager/Caissier/Serveur stores role 3, and ticking Cancel adds permission 3 to Borne's
        // existing 1.
        open("m");
        onEdt(() -> {
            panel.btnsUser.get(0).doClick();
            this.<JTextField>field("m_jName").setText("Borne 2");
            this.<JTextField>field("emailText").setText(" borne@resto.fr ");
            this.<AbstractButton>field("jCheckBoxCancel").setSelected(true);
            this.<JComboBox<?>>field("m_jRole").setSelectedIndex(2);
            click("jSave");
        });
        assertEquals("Utilisateur modifi\u00e9.", notice());
        assertEquals(List.of("Borne 2|borne@resto.fr|3|m"),
                TestSupport.query(app, "SELECT name || '|' || email || '|' || role || '|' || updated_by FROM people WHERE id = '1'"));
        assertEquals(List.of("1", "3"), permissions("1"));
        assertEquals("Borne 2", panel.userCurrent.getName());

        // Index 1 is Marc himself; picking Caissier still leaves his stored role at 1.
        onEdt(() -> {
            panel.btnsUser.get(1).doClick();
            this.<JComboBox<?>>field("m_jRole").setSelectedIndex(1);
            click("jSave");
        });
        assertEquals(List.of("1"), TestSupport.query(app, "SELECT role FROM people WHERE id = 'm'"));
    }

    @Test
    void deleteRefusesTheLastManagerElseAsksThenDeletes() throws Exception {
        open("admin");
        onEdt(() -> {
            // Marc is the only manager, so deleting him is refused before any confirmation.
            panel.btnsUser.get(2).doClick();
            click("jDelete");
        });
        assertEquals("Vous ne pouvez pas supprimer le dernier manager.", notice());

        add("Julie", "Manager");
        // une ligne la reference : la base refuse, l'erreur est dite
        TestSupport.sql(app, "CREATE TABLE notes (people_id VARCHAR(64) REFERENCES people(id))",
                "INSERT INTO notes VALUES ('" + panel.userCurrent.getId() + "')");
        // Queued before the click, because the confirmation dialog blocks the click inside onEdt
        // until it is answered.
        answer(JOptionPane.YES_OPTION);
        onEdt(() -> click("jDelete"));
        assertEquals("une erreur est servenu.", notice());
        TestSupport.sql(app, "DROP TABLE notes");
        answer(JOptionPane.YES_OPTION);
        onEdt(() -> click("jDelete"));
        assertEquals("Utilisateur supprim\u00e9.", notice());
        assertEquals(List.of("Administrateur", "Borne", "Marc"), names());
    }

    @Test
    void setPasswordTwiceThenLoginAndRemoveIt() throws Exception {
        open("admin");
        // The first password click gets two different entries and then OK on the dialog that
        // follows, which leaves Borne's old password, as 385 checks. The second click gets two
        // matching entries.
        answer("secret", "autre", JOptionPane.OK_OPTION, "secret", "secret");
        onEdt(() -> {
            panel.btnsUser.get(1).doClick();
            click("jBtnPwd");
            click("jSave");
        });
        assertEquals("Borne", app.login("123666").getName());

        onEdt(() -> {
            click("jBtnPwd");
            click("jSave");
        });
        assertEquals("1", app.login("secret").getId());
        // empreinte salee : le meme mot de passe ne donne pas la meme empreinte
        assertNotEquals(Hashcypher.hashString("secret"), TestSupport.query(app, "SELECT password FROM people WHERE id = '1'").get(0));

        onEdt(() -> {
            // Once the password is removed, login with it returns null and the button is hidden
            // again.
            click("jBtnDeletePwd");
            click("jSave");
        });
        assertEquals(null, app.login("secret"));
        assertTrue(form().endsWith("false"));
    }

    /**
     * Lets onEdt take lambdas that throw checked exceptions.
     */
    private interface Task {
        void run() throws Exception;
    }

    private static void onEdt(Task task) throws Exception {
        // A lambda cannot rethrow out of a Runnable, so the exception is kept here and thrown on
        // the calling thread, where the test sees it.
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                error[0] = ex;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Nouvel utilisateur par le bouton Ajouter puis Enregistrer (role par son nom, null = aucun) : sa notification. */
    private String add(String name, String role) throws Exception {
        onEdt(() -> {
            click("jAdd");
            this.<JTextField>field("m_jName").setText(name);
            // roles() gives the combo order, so a role name maps to its index; null gives -1.
            this.<JComboBox<?>>field("m_jRole").setSelectedIndex(roles().indexOf(role));
            click("jSave");
        });
        return notice();
    }

    private void click(String name) throws Exception {
        this.<AbstractButton>field(name).doClick();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        java.lang.reflect.Field f = UserPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(panel);
    }

    private List<String> roles() throws Exception {
        JComboBox<?> roles = field("m_jRole");
        List<String> names = new ArrayList<>();
        // Item text in combo order, which is also the order of role ids among the roles shown.
        for (int i = 0; i < roles.getItemCount(); i++) {
            names.add(roles.getItemAt(i).toString());
        }
        return names;
    }

    private List<String> names() {
        // Button texts in list order, the same order the btnsUser.get(i) clicks rely on.
        return panel.btnsUser.stream().map(AbstractButton::getText).collect(Collectors.toList());
    }

    /** Nom|email|role|cases des permissions|bouton "supprimer le mot de passe" visible. */
    private String form() throws Exception {
        List<Boolean> ticked = new ArrayList<>();
        // Box order matches permission ids 0 to 5 (for example, permission 1 ticks Lock and 3
        // ticks Cancel), so the printed list reads directly as ids.
        for (String box : new String[] {"Drawer", "Lock", "Promotion", "Cancel", "Transfert", "EmailSender"}) {
            ticked.add(this.<AbstractButton>field("jCheckBox" + box).isSelected());
        }
        return this.<JTextField>field("m_jName").getText() + "|" + this.<JTextField>field("emailText").getText() + "|"
                + this.<JComboBox<?>>field("m_jRole").getSelectedItem() + "|" + ticked + "|" + this.<Component>field("jBtnDeletePwd").isVisible();
    }

    private List<String> permissions(String userId) throws Exception {
        // Ordered by the first column, so the ids come back in a fixed order for the equality
        // checks.
        return TestSupport.query(app, "SELECT permission_id FROM people_permissions WHERE people_id = '" + userId + "' ORDER BY 1");
    }

    /** Texte des notifications affichees (fermees ensuite). */
    private static String notice() throws Exception {
        StringBuilder text = new StringBuilder();
        onEdt(() -> {
            // Joins the first label found in each visible notification, disposing each one so
            // later calls see only new ones; it returns "" if none is showing.
            for (Window w : Window.getWindows()) {
                if (w instanceof NotifyWindow && w.isVisible()) {
                    text.append(find(w, JLabel.class).getText());
                    w.dispose();
                }
            }
        });
        return text.toString();
    }

    /** Repond aux prochains dialogues : un texte est tape dans le champ mot de passe puis OK, un entier est le bouton. */
    private static void answer(Object... answers) {
        // Runs off the EDT because the dialogs block it. Answers are handled one at a time: every
        // 100 ms a showing window is searched for a JOptionPane still at UNINITIALIZED_VALUE.
        new Thread(() -> {
            try {
                for (Object answer : answers) {
                    boolean[] done = {false};
                    while (!done[0]) {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(() -> {
                            for (Window w : Window.getWindows()) {
                                JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
                                // A pane already answered no longer matches, and done stops one
                                // answer from reaching two dialogs in the same pass.
                                if (!done[0] && pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                                    if (answer instanceof String) {
                                        find(pane, JPasswordField.class).setText((String) answer);
                                    }
                                    // Setting the value closes the option dialog; a String is
                                    // typed into the first password field and then confirmed with
                                    // OK.
                                    pane.setValue(answer instanceof String ? JOptionPane.OK_OPTION : answer);
                                    done[0] = true;
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }).start();
    }

    private static <T> T find(Container parent, Class<T> type) {
        // Depth-first search that returns the first match, or null.
        for (Component c : parent.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
