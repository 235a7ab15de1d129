/*
 * Immutable user identity made of a string id and a name; TicketInfo stores one as the user of an
 * order.
 */
package com.telvozo.pos.ticket;

public class UserInfo {

    private final String m_sId;
    private final String m_sName;

    public UserInfo(String id, String name) {
        m_sId = id;
        m_sName = name;
    }

    public String getId() {
        return m_sId;
    }

    public String getName() {
        return m_sName;
    }
}
