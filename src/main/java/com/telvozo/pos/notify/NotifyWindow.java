/*
 * The constructor builds a borderless, always-on-top label window, then on the event thread sizes
 * it, places it, shows it and starts a one-shot timer. When the timer fires after millis, both the
 * toast and its owner frame are disposed.
 */
package com.telvozo.pos.notify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Notification (toast) qui se ferme seule apres son temps d'affichage.
 */
public class NotifyWindow extends JWindow {

    public NotifyWindow(JFrame owner, NotifyType type, String message, int millis, NPosition position) {
        super(owner);
        JLabel label = new JLabel(message, SwingConstants.CENTER);
        label.setOpaque(true);
        label.setFont(new Font("Arial", Font.BOLD, 14));
        label.setForeground(Color.WHITE);
        label.setBackground(type == NotifyType.SUCCESS_NOTIFICATION ? new Color(46, 160, 67) : new Color(209, 52, 56));
        label.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        getContentPane().add(label);
        setAlwaysOnTop(true);
        SwingUtilities.invokeLater(() -> {
            pack();
            // Width is at least 400 px; height stays what pack computed for the text plus the 15
            // px top and bottom border.
            setSize(new Dimension(Math.max(getWidth(), 400), getHeight()));
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            if (position == NPosition.TOP_RIGHT) {
                // Example: a usable area at x 0 and 1920 wide, with a 400-wide toast, gives x 1500
                // and y 20, a 20 px margin from the top-right corner of the area outside taskbars.
                setLocation(screen.x + screen.width - getWidth() - 20, screen.y + 20);
            } else {
                setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
            }
            setVisible(true);
            // A non-repeating Swing timer fires once on the event thread; it disposes the toast
            // and then the frame it was attached to.
            Timer timer = new Timer(millis, e -> {
                dispose();
                owner.dispose();
            });
            timer.setRepeats(false);
            timer.start();
        });
    }
}
