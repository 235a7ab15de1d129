package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.util.Hashcypher;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Donnees systeme : connexion des utilisateurs, session de caisse.
 */
public class DataLogicSystem extends DataLogic {

    public DataLogicSystem(Connection con) {
        super(con);
    }

    /**
     * @return l'utilisateur dont le mot de passe correspond, ou null
     */
    public AppUser findUserByPassword(String password) throws BasicException {
        // Stored hashes are checked one by one in id order and the first match wins. Users without
        // a password are never candidates.
        for (String[] user : list("SELECT id, name, role, password FROM people WHERE password IS NOT NULL ORDER BY id",
                rs -> new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)})) {
            if (Hashcypher.authenticate(password, user[3])) {
                return new AppUser(user[0], user[1], user[2]);
            }
        }
        // Returns null when no password matches, including when the people table is empty.
        return null;
    }

    /**
     * @return la session de caisse ouverte, creee s'il n'y en a aucune
     */
    public synchronized String getActiveCash() throws BasicException {
        // If several sessions are open, the most recently started one is used.
        String id = find("SELECT id FROM cash_sessions WHERE date_end IS NULL ORDER BY date_start DESC", rs -> rs.getString(1));
        if (id == null) {
            id = UUID.randomUUID().toString();
            execute("INSERT INTO cash_sessions (id, date_start) VALUES (?, ?)", id, new Timestamp(System.currentTimeMillis()));
        }
        return id;
    }
}
