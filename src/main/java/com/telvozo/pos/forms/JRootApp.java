/*
 * Opens the database connection, creating the schema on first run, then serves reflectively built,
 * cached beans (DAOs receive the connection), copies settings into AppLocal and the printer and
 * online services, and hosts a JFXPanel. The borne flow runs on the JavaFX thread: showBorne shows
 * two buttons, and each starts a new TicketInfo in AppLocal.ticketBorne and loads the catalogue
 * page, whose controller receives this app. login sets the current user that getUser returns to
 * the rest of the application. Swing content changes go through the event thread, and scene
 * changes go through runFx.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.borne.CatalogueController;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.service.OrderOnLineService;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Racine Swing de la caisse : parametres, base de donnees, beans, utilisateur connecte et la borne (JavaFX).
 */
public class JRootApp extends JPanel implements AppView, AppUserView {

    private final Properties m_props;
    /**
     * Single connection shared by every bean built through a Connection constructor.
     */
    private final Connection m_con;
    /**
     * Bean cache keyed by the requested class name, guarded by the synchronization on getBean.
     */
    private final HashMap<String, Object> m_beans = new HashMap<>();
    private final DataLogicSystem m_dlSystem;
    private final JFXPanel m_fxPanel;
    /**
     * Null until the first successful login.
     */
    private AppUser m_user;

    public JRootApp(Properties props) throws BasicException {
        super(new BorderLayout());
        m_props = props;
        try {
            // A missing db.password defaults to empty; a connection failure goes straight to the
            // outer catch, with nothing to close.
            m_con = DriverManager.getConnection(props.getProperty("db.url"), props.getProperty("db.user"), props.getProperty("db.password", ""));
            // premier demarrage : creation du schema et des lignes de base
            try (ResultSet rs = m_con.getMetaData().getTables(null, null, "PEOPLE", null)) {
                // A missing PEOPLE table is taken as a fresh database, so the schema script runs
                // once and later starts skip it.
                if (!rs.next()) {
                    try (Statement st = m_con.createStatement()) {
                        st.execute("RUNSCRIPT FROM 'classpath:/sql/schema.sql'");
                    }
                }
            } catch (SQLException ex) {
                m_con.close(); // pas de caisse : la connexion ouverte est refermee
                throw ex;
            }
        } catch (SQLException ex) {
            // Every SQL failure here, whether from connecting, the table check or the script,
            // becomes a BasicException naming db.url, so construction fails.
            throw new BasicException("Base de donnees inaccessible : " + props.getProperty("db.url"), ex);
        }
        // Must come after m_con is set, because getBean passes the connection to a constructor
        // that takes one; the instance is cached, so later lookups of DataLogicSystem share it.
        m_dlSystem = (DataLogicSystem) getBean(DataLogicSystem.class.getName());

        AppLocal.color_borne = props.getProperty("color.borne");
        AppLocal.color_light_borne = props.getProperty("color.light.borne");
        AppLocal.logo_main = props.getProperty("logo.main");
        AppLocal.licence = props.getProperty("licence");
        AppLocal.header = props.getProperty("header", "");
        AppLocal.footer = props.getProperty("footer", "");
        // A missing date.end gives 0 and surrounding spaces are trimmed, but a non-numeric value
        // throws NumberFormatException out of the constructor.
        AppLocal.dateEnd = Integer.parseInt(props.getProperty("date.end", "0").trim());
        // printer.main must be host:port; otherwise PrinterHelper sets no main printer.
        PrinterHelper.setMainPrinter(props.getProperty("printer.main"));
        OrderOnLineService.setServerUrl(props.getProperty("online.url"));

        // Creating a JFXPanel starts the JavaFX runtime, so runFx and the Platform calls work from
        // here on.
        m_fxPanel = new JFXPanel();
        // Keeps the JavaFX runtime alive when its last window closes, so the borne can be shown
        // again later, for example after showUsers has removed this panel.
        Platform.setImplicitExit(false);
        add(m_fxPanel, BorderLayout.CENTER);
    }

    @Override
    public Properties getProperties() {
        return m_props;
    }

    /**
     * Une instance par nom de classe : un DAO recoit la connexion, un BeanFactoryApp est initialise avec l'application.
     */
    @Override
    public synchronized Object getBean(String className) throws BeanFactoryException {
        // A cached null (a factory that produced null) reads as missing, so it is rebuilt on the
        // next call.
        Object bean = m_beans.get(className);
        if (bean == null) {
            try {
                Class<?> beanClass = Class.forName(className);
                try {
                    // The public Connection constructor is tried first; the public no-arg
                    // constructor is used only if that one does not exist.
                    bean = beanClass.getConstructor(Connection.class).newInstance(m_con);
                } catch (NoSuchMethodException ex) {
                    bean = beanClass.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException ex) {
                throw new BeanFactoryException(ex);
            }
            // init receives this app and may call getBean itself; the lock is reentrant, so the
            // same thread can nest calls. The factory's product is cached under the factory's
            // class name, and if init throws, nothing is stored.
            if (bean instanceof BeanFactoryApp) {
                ((BeanFactoryApp) bean).init(this);
                bean = ((BeanFactoryApp) bean).getBean();
            }
            m_beans.put(className, bean);
        }
        return bean;
    }

    @Override
    public AppUserView getAppUserView() {
        return this;
    }

    @Override
    public AppUser getUser() {
        return m_user;
    }

    /**
     * @return l'utilisateur dont le mot de passe correspond (devient l'utilisateur connecte), ou null
     */
    public AppUser login(String password) throws BasicException {
        AppUser user = m_dlSystem.findUserByPassword(password);
        // A failed login leaves the previous user in place rather than clearing it.
        if (user != null) {
            m_user = user;
        }
        return user;
    }

    /**
     * @return la session de caisse ouverte
     */
    public String getActiveCashIndex() throws BasicException {
        return m_dlSystem.getActiveCash();
    }

    public String getInventoryLocation() {
        // Null when inventory.location is not set.
        return m_props.getProperty("inventory.location");
    }

    public JFXPanel getFxPanel() {
        return m_fxPanel;
    }

    /**
     * Accueil de la borne : "Sur Place" ou "A Emporter" commence une nouvelle commande.
     */
    public void showBorne() {
        // Puts the JFXPanel back as the only child on the event thread, undoing showUsers, which
        // replaces it; this step and the scene change below run on different threads in no fixed
        // order.
        SwingUtilities.invokeLater(() -> {
            removeAll();
            add(m_fxPanel, BorderLayout.CENTER);
            revalidate();
            repaint();
        });
        runFx(() -> {
            // 60 px gap between the two 400 by 300 buttons.
            HBox welcome = new HBox(60, buttonBorne("Sur Place"), buttonBorne("A Emporter"));
            welcome.setAlignment(Pos.CENTER);
            welcome.setStyle("-fx-background-color: " + ColorUtils.getColor(AppLocal.color_borne) + ";");
            m_fxPanel.setScene(newScene(welcome));
        });
    }

    private Button buttonBorne(String type) {
        Button btn = new Button(type);
        btn.setPrefSize(400, 300);
        btn.setStyle("-fx-font-size: 40px; -fx-background-color: white;");
        // The button label doubles as the ticket type that showCatalogue stores; the handler runs
        // on the JavaFX thread.
        btn.setOnAction(e -> showCatalogue(type));
        return btn;
    }

    /**
     * Runs on the JavaFX thread as the button handler, so the wait below can freeze the borne
     * screen for up to 5 s.
     */
    private void showCatalogue(String type) {
        // le thread d'impression cuisine de la commande precedente lit encore AppLocal.ticketBorne
        PrinterHelper.waitKitchenTaken(AppLocal.ticketBorne);
        // A fresh ticket for each order; from here on, the previous ticket is no longer reachable
        // through AppLocal.
        AppLocal.ticketBorne = new TicketInfo();
        AppLocal.ticketBorne.setType(type);
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/catalogue_page.fxml"));
            Parent rootNode = loader.load();
            CatalogueController controller = loader.getController();
            Scene catalogScene = newScene(rootNode);
            // The controller receives this app and the scene before the scene becomes visible.
            controller.initialize(this, catalogScene);
            m_fxPanel.setScene(catalogScene);
        } catch (Exception ex) {
            // A load or controller failure is only logged: the welcome scene stays, while
            // AppLocal.ticketBorne already holds the new empty ticket.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    private static Scene newScene(Parent rootNode) {
        // The scene is sized to the full screen dimension, whatever the panel size.
        Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
        // app.css is added last, so at equal specificity its rules win over styles.css.
        scene.getStylesheets().add("/styles/styles.css");
        scene.getStylesheets().add("/styles/app.css");
        return scene;
    }

    private static void runFx(Runnable task) {
        // Runs at once when already on the JavaFX thread, as from a button handler; otherwise the
        // task is queued.
        if (Platform.isFxApplicationThread()) {
            task.run();
        } else {
            Platform.runLater(task);
        }
    }
}
