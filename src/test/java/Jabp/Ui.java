package Jabp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/*
  Test helper: starts the program and answers its modal dialogs from another thread, as a user
  would, in the order they are queued. The program runs in <build dir>/run; when several builds
  run at once, give each its own: mvn test -DbuildDir=/tmp/somewhere
*/
class Ui {
    static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    static final List<String> failures = Collections.synchronizedList(new ArrayList<>());
    static final LinkedBlockingQueue<Answer> queue = new LinkedBlockingQueue<>();
    static final Map<Window, Boolean> seen = Collections.synchronizedMap(new IdentityHashMap<>());
    static volatile Answer current;
    static volatile Integer exitStatus;

    static class ExitTrapped extends SecurityException {}

    static class Answer {
        final String title;
        final boolean isFile;
        File file;
        final List<String[]> steps = new ArrayList<>();
        String button = "OK";
        final List<String> texts = new ArrayList<>();

        Answer(String title, boolean isFile) { this.title = title; this.isFile = isFile; }
        Answer text(String label, String value) { steps.add(new String[] {label, value}); return this; }
        Answer choose(String label, String item) { steps.add(new String[] {label, null, item}); return this; }
        Answer press(String b) { button = b; return this; }
        // after it ran: the dialog's labels, field texts and chosen items, in order
        List<String> texts() { return texts; }
    }

    static {
        // The program's System.exit is trapped and recorded, so a test can go on.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace())
                    if (e.getClassName().matches("Jabp\\.(Jabp|FrameManager|PasswordCheck)")) {
                        exitStatus = status;
                        throw new ExitTrapped();
                    }
            }
        });
        daemon(Ui::answerLoop);
        daemon(Ui::watchMessages);
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static Answer expect(String title) {
        Answer a = new Answer(title, false);
        queue.add(a);
        return a;
    }

    static void expectFile(String title, File f) {
        Answer a = new Answer(title, true);
        a.file = f;
        queue.add(a);
    }

    // first start in an empty folder: machine type, welcome, file name, home currency, first account
    static void startFresh(String base, String home, String account) {
        startFresh(base, home, account, "0");
    }

    static void startFresh(String base, String home, String account, String opening) {
        for (Window w : Window.getWindows()) w.dispose();
        for (File f : new File(".").getAbsoluteFile().listFiles())
            if (f.getName().equals("Jabp.ini") || f.getName().contains(".jabp") || f.getName().contains(".qif"))
                f.delete();
        messages.clear();
        exitStatus = null;
        expect("Select machine").choose("Machine type", "Windows");
        expect("Welcome");
        expectFile("Specify Jabp file", new File(base).getAbsoluteFile());
        expect("New currency").text("Code", home).text("Rate", "1");
        expect("New account").text("Name", account).text("Opening Bal.", opening);
        Jabp.main(new String[0]);
        done();
    }

    // File > Close, then a later start
    static void closeAndRestart() {
        menu("Close");
        restart();
    }

    // an abnormal end, then a later start, which rebuilds the indexes
    static void killAndRestart() {
        expect("Jabp message");
        restart();
    }

    static void restart() {
        for (Window w : Window.getWindows()) w.dispose();
        Jabp.main(new String[0]);
        done();
    }

    // runs a menu item as the menu bar does; a trapped exit ends it
    static void menu(String label) {
        MenuBar mb = Jabp.fm.getMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            Menu m = mb.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++)
                if (m.getItem(j).getLabel().equals(label)) {
                    try {
                        Jabp.fm.actionPerformed(new ActionEvent(m.getItem(j), ActionEvent.ACTION_PERFORMED, label));
                    } catch (ExitTrapped e) {
                        // the program ended here
                    }
                    return;
                }
        }
        fail("no menu item " + label);
    }

    // selects a row of a view, sends the list's action event as a double-click does, and picks an
    // option of the popup menu the view then shows on the frame
    static void option(java.awt.List view, int row, String option) {
        view.select(row);
        view.dispatchEvent(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, view.getItem(row)));
        PopupMenu pm = shownPopup();
        for (int i = 0; i < pm.getItemCount(); i++)
            if (pm.getItem(i).getLabel().equals(option)) {
                pm.getItem(i).dispatchEvent(new ActionEvent(pm.getItem(i), ActionEvent.ACTION_PERFORMED, option));
                return;
            }
        fail("no option " + option + " in the popup");
    }

    // the popup menu added last to the frame (Component keeps them in its field popups)
    static PopupMenu shownPopup() {
        try {
            Field f = Component.class.getDeclaredField("popups");
            f.setAccessible(true);
            Vector<?> popups = (Vector<?>) f.get(Jabp.fm);
            assertNotNull("no popup on the frame", popups);
            return (PopupMenu) popups.lastElement();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // whether a TimedMessage/UntimedMessage with this text has been shown (waits for it up to 3 s)
    static boolean shown(String text) {
        for (int i = 0; i < 150 && !messages.contains(text); i++) pause(20);
        return messages.contains(text);
    }

    // the row of a list view whose text starts with this name, or -1
    static int row(java.awt.List view, String name) {
        for (int i = 0; i < view.getItemCount(); i++) if (view.getItem(i).startsWith(name + " ")) return i;
        return -1;
    }

    // waits until every queued answer has run
    static void done() {
        long end = System.currentTimeMillis() + 30000;
        while ((!queue.isEmpty() || current != null) && System.currentTimeMillis() < end) pause(20);
        if (!queue.isEmpty() || current != null) failures.add("dialogs never came: " + queue.size());
        queue.clear();
        if (!failures.isEmpty()) {
            String f = failures.toString();
            failures.clear();
            fail(f);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {}
    }

    static void answerLoop() {
        while (true) {
            Answer a = queue.poll();
            if (a == null) {
                pause(20);
                cancelStray();
                continue;
            }
            current = a;
            Window w = null;
            for (long end = System.currentTimeMillis() + 20000; w == null && System.currentTimeMillis() < end; pause(20))
                w = find(a);
            if (w == null) failures.add("no dialog " + a.title);
            else answer(w, a);
            current = null;
        }
    }

    static Window find(Answer a) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && !seen.containsKey(w) && (a.isFile ? w instanceof FileDialog : w instanceof DialogManager)
                && a.title.equals(((Dialog) w).getTitle())) {
                seen.put(w, true);
                return w;
            }
        return null;
    }

    static void answer(Window w, Answer a) {
        pause(50);
        if (a.isFile) {
            FileDialog fd = (FileDialog) w;
            if (a.file != null) {
                fd.setDirectory(a.file.getParent() + File.separator);
                fd.setFile(a.file.getName());
            } else fd.setFile(null);
            fd.setVisible(false);
            return;
        }
        DialogManager dm = (DialogManager) w;
        try {
            EventQueue.invokeAndWait(() -> {
                Component[] cs = dm.mainPanel.getComponents();
                for (Component c : cs)
                    if (c instanceof Label) a.texts.add(((Label) c).getText());
                    else if (c instanceof TextField) a.texts.add(((TextField) c).getText());
                    else a.texts.add(((Choice) c).getSelectedItem());
                for (String[] s : a.steps) {
                    Component c = null;
                    for (int i = 0; i + 1 < cs.length; i++)
                        if (cs[i] instanceof Label && ((Label) cs[i]).getText().equals(s[0])) c = cs[i + 1];
                    if (c instanceof TextField) ((TextField) c).setText(s[1]);
                    else if (c instanceof Choice && s[1] == null) ((Choice) c).select(s[2]);
                    else failures.add("no field " + s[0] + " in " + a.title);
                }
                press(dm, a.button);
            });
        } catch (Exception e) {
            failures.add(a.title + ": " + e);
        }
    }

    static void press(DialogManager dm, String label) {
        for (Component c : dm.buttonPanel.getComponents())
            if (((Button) c).getLabel().equals(label)) {
                c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
                return;
            }
        failures.add("no button " + label + " in " + dm.getTitle());
        press(dm, "Cancel");
    }

    // a dialog that no answer was queued for is reported and cancelled, so no test hangs on it
    static void cancelStray() {
        for (Window w : Window.getWindows())
            if (w instanceof DialogManager && w.isShowing() && !seen.containsKey(w)) {
                for (int i = 0; i < 250; i++) {
                    if (!w.isShowing() || seen.containsKey(w) || !queue.isEmpty()) return;
                    pause(20);
                }
                seen.put(w, true);
                Answer a = new Answer(((Dialog) w).getTitle(), false);
                a.button = "Cancel";
                answer(w, a);
                failures.add("unexpected dialog " + a.title + " " + a.texts);
                return;
            }
    }

    static void watchMessages() {
        Map<Window, Boolean> read = new IdentityHashMap<>();
        while (true) {
            for (Window w : Window.getWindows())
                if (w instanceof UntimedMessage && !read.containsKey(w) && w.getComponentCount() > 0) {
                    read.put(w, true);
                    messages.add(((Label) w.getComponent(0)).getText().trim());
                }
            pause(10);
        }
    }
}
