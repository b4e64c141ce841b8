package Jabp;

import java.awt.Dialog;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;

/*
  UntimedMessage class

  Shows a message at once in a small window over the main frame,
  until removeMessage() takes it away.
*/
class UntimedMessage extends Window {

    UntimedMessage(String msg) {
        super(Jabp.fm);
        // The note must not take the focus from the list or dialog being used.
        setFocusableWindowState(false);
        // It shows over an open dialog too, and is not blocked by it.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        add("Center", new Label(" " + msg + " ", Label.CENTER));
        pack();
        Rectangle r = Jabp.fm.getBounds();
        setLocation(r.x + (r.width - getWidth()) / 2, r.y + (r.height - getHeight()) / 2);
        setVisible(true);
    }

    void removeMessage() {
        dispose();
    }
}
