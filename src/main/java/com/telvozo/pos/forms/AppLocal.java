/*
 * Mutable statics read from anywhere; ticketBorne is replaced for each new borne order while a
 * kitchen print thread may still be reading the previous one.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.TicketInfo;

/**
 * Valeurs globales de l'application, remplies par JRootApp au demarrage.
 */
public class AppLocal {

    public static TicketInfo ticketBorne;
    public static String color_borne;
    public static String color_light_borne;
    public static String logo_main;
    public static String licence;
    public static String header;
    public static String footer;
    public static int dateEnd;
    public static boolean user_management;
}
