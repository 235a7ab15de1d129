/*
 * Immutable id and name pair for a permission; only the id can be read back.
 */
package com.telvozo.pos.admin;

public class Permission {

    private final String id;
    private final String name;

    public Permission(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
