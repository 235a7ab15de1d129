/*
 * Reads and writes users, roles and per-user permissions in the people, roles and
 * people_permissions tables. User lists sort by name, while roles and permissions sort by id.
 * getUsers and getRoles leave out role/id '0'; the getAll variants keep it. addUser writes the
 * person, then one permission row per entry. updateUser rewrites the person, then replaces the
 * permissions.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogic;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Donnees de la gestion des utilisateurs : utilisateurs, roles et permissions.
 */
public class DataLogicAdmin extends DataLogic {

    /**
     * Ends with a space so that WHERE or ORDER BY can be appended directly. The column order must
     * match user().
     */
    private static final String USER_COLUMNS = "SELECT id, name, password, email, role FROM people ";

    public DataLogicAdmin(Connection con) {
        super(con);
    }

    private static User user(ResultSet rs) throws SQLException {
        // Fills a fresh User from columns 1 to 5, including the stored password column as is.
        User user = new User();
        user.setId(rs.getString(1));
        user.setName(rs.getString(2));
        user.setPassword(rs.getString(3));
        user.setEmail(rs.getString(4));
        user.setRole(rs.getString(5));
        return user;
    }

    private static RoleInfo role(ResultSet rs) throws SQLException {
        return new RoleInfo(rs.getString(1), rs.getString(2));
    }

    /**
     * @return tous les utilisateurs, super administrateurs compris
     */
    public List<User> getAllUsers() throws BasicException {
        return list(USER_COLUMNS + "ORDER BY name", DataLogicAdmin::user);
    }

    /**
     * @return les utilisateurs sans les super administrateurs (role "0")
     */
    public List<User> getUsers() throws BasicException {
        // The role is compared as text against '0'.
        return list(USER_COLUMNS + "WHERE role <> '0' ORDER BY name", DataLogicAdmin::user);
    }

    public List<RoleInfo> getAllRoles() throws BasicException {
        return list("SELECT id, name FROM roles ORDER BY id", DataLogicAdmin::role);
    }

    public List<RoleInfo> getRoles() throws BasicException {
        return list("SELECT id, name FROM roles WHERE id <> '0' ORDER BY id", DataLogicAdmin::role);
    }

    public List<Permission> getPermissionByUser(String userId) throws BasicException {
        return list("SELECT p.id, p.name FROM people_permissions pp JOIN permissions p ON p.id = pp.permission_id "
                + "WHERE pp.people_id = ? ORDER BY p.id", rs -> new Permission(rs.getString(1), rs.getString(2)), userId);
    }

    /**
     * Ajoute l'utilisateur et ses permissions ; byUserId est celui qui fait l'ajout.
     */
    public void addUser(User user, List<Permission> permissions, String byUserId) throws BasicException {
        // Values follow the column list: updated_by comes from byUserId and the id comes last. The
        // caller supplies the id, not the database.
        execute("INSERT INTO people (name, password, email, role, updated_by, id) VALUES (?, ?, ?, ?, ?, ?)",
                user.getName(), user.getPassword(), user.getEmail(), user.getRole(), byUserId, user.getId());
        insertPermissions(user.getId(), permissions);
    }

    /**
     * Modifie l'utilisateur et remplace ses permissions ; byUserId est celui qui fait la modification.
     */
    public void updateUser(User user, List<Permission> permissions, String byUserId) throws BasicException {
        execute("UPDATE people SET name = ?, password = ?, email = ?, role = ?, updated_by = ? WHERE id = ?",
                user.getName(), user.getPassword(), user.getEmail(), user.getRole(), byUserId, user.getId());
        // Permissions are replaced in full: every row for the user is deleted and then the given
        // list is inserted, so an empty list leaves the user with none.
        execute("DELETE FROM people_permissions WHERE people_id = ?", user.getId());
        insertPermissions(user.getId(), permissions);
    }

    /**
     * Supprime l'utilisateur (ses permissions partent avec lui).
     */
    public void deleteUser(String userId) throws BasicException {
        execute("DELETE FROM people WHERE id = ?", userId);
    }

    private void insertPermissions(String userId, List<Permission> permissions) throws BasicException {
        // One insert per list entry. A permission listed twice is inserted twice, and the outcome
        // depends on the table's constraints.
        for (Permission permission : permissions) {
            execute("INSERT INTO people_permissions (people_id, permission_id) VALUES (?, ?)", userId, permission.getId());
        }
    }
}
