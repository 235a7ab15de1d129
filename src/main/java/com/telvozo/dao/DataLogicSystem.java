package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.util.Hashcypher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Donnees systeme : connexion des utilisateurs, session de caisse.
 */
public class DataLogicSystem {

    private final Connection m_con;

    public DataLogicSystem(Connection con) {
        m_con = con;
    }

    /**
     * @return l'utilisateur dont le mot de passe correspond, ou null
     */
    public AppUser findUserByPassword(String password) throws BasicException {
        try (PreparedStatement ps = m_con.prepareStatement("SELECT id, name, role, password FROM people WHERE password IS NOT NULL ORDER BY id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                if (Hashcypher.authenticate(password, rs.getString(4))) {
                    return new AppUser(rs.getString(1), rs.getString(2), rs.getString(3));
                }
            }
            return null;
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    /**
     * @return la session de caisse ouverte, creee s'il n'y en a aucune
     */
    public synchronized String getActiveCash() throws BasicException {
        try {
            try (PreparedStatement ps = m_con.prepareStatement("SELECT id FROM cash_sessions WHERE date_end IS NULL ORDER BY date_start DESC");
                    ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
            String id = UUID.randomUUID().toString();
            try (PreparedStatement ps = m_con.prepareStatement("INSERT INTO cash_sessions (id, date_start) VALUES (?, ?)")) {
                ps.setString(1, id);
                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                ps.executeUpdate();
            }
            return id;
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }
}
