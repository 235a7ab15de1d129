package com.telvozo.beans;

import javax.swing.JPanel;

/**
 * Panneau dont les composants passent a la ligne dans la largeur d'un JScrollPane.
 */
public class JFlowPanel extends JPanel {

    public JFlowPanel() {
        throw new UnsupportedOperationException("issue 5: User management");
    }
}
