/*
 * Gives DAO subclasses three JDBC helpers over one shared connection. list maps every result row
 * through a Row callback, find keeps the first mapped row, and execute runs an update. Parameters
 * bind by position, and any SQLException is rethrown as a BasicException.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acces JDBC commun des DAO, sur la connexion de l'application.
 */
public abstract class DataLogic {

    protected final Connection m_con;

    protected interface Row<T> {
        T read(ResultSet rs) throws SQLException;
    }

    protected DataLogic(Connection con) {
        m_con = con;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = m_con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // params[0] binds to the first placeholder, so the argument order must follow the
            // order of the ? marks in the SQL.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    protected <T> List<T> list(String sql, Row<T> row, Object... params) throws BasicException {
        // Both resources close, result set first, even when row.read throws partway through.
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            List<T> result = new ArrayList<>();
            while (rs.next()) {
                result.add(row.read(rs));
            }
            return result;
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    protected <T> T find(String sql, Row<T> row, Object... params) throws BasicException {
        List<T> result = list(sql, row, params);
        // Returns null when no row matches. Extra rows are still read and then ignored, so an
        // ORDER BY decides which row wins.
        return result.isEmpty() ? null : result.get(0);
    }

    protected void execute(String sql, Object... params) throws BasicException {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }
}
