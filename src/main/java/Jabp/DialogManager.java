/*
 * Builds and runs a modal dialog over Jabp.fm in three steps. The constructor prepares empty
 * panels and shared GridBag constraints, add calls fill the middle panel and the button row, and
 * centerShow picks layouts from what was added, sizes and centers the dialog and shows it. Because
 * the dialog is modal, centerShow returns only after a button, Escape or Enter disposes it;
 * callers then read checkButtons and checkButtonText. Those results are static, so each new dialog
 * overwrites the previous answer.
 */
package Jabp;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;

/*
Modal dialog centered on the main frame. It has a scrollable middle 
section (texts, label / value pairs, text fields and choices) and a 
lower button section. 
The middle section scrolls to keep the focused component in view. 
The text of the last button chosen is kept in cbtext. 
*/
class DialogManager extends Dialog implements ActionListener, FocusListener, ItemListener, KeyListener {
   ScrollPane scrollPane;
   Panel mainPanel,buttonPanel;
   GridBagLayout gbl;
   GridBagConstraints gbc;
   /**
    * cb is false after a cancel and true otherwise; both results are static and shared by every
    * instance.
    */
   static boolean cb;
   static String cbtext;
   /**
    * labelFlag makes centerShow use the GridBag layout; textFlag alone gives a single-column grid.
    */
   boolean labelFlag, textFlag;

   DialogManager(String title) {
      // The true argument makes the dialog modal, owned by the main frame.
      super(Jabp.fm, title, true);
      this.setLayout(new BorderLayout(2,2));
      labelFlag = false;
      textFlag = false;
      scrollPane = new ScrollPane();
      Adjustable va = scrollPane.getVAdjustable();
      Adjustable ha = scrollPane.getHAdjustable();
      va.setUnitIncrement(20);
      ha.setUnitIncrement(20);
      va.setBlockIncrement(100);
      ha.setBlockIncrement(100);
      mainPanel = new Panel();
      buttonPanel = new Panel();
      gbl = new GridBagLayout();
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      // gbc is reused by every add call, and each call sets only gridwidth: a label takes one
      // cell, and a value, field, choice or text ends the row, giving two-column label/value rows.
      gbc.insets = new Insets(2,5,2,5);
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
   }

   void addButton(String s) {
      Button b = new Button(s);
      b.addActionListener(this);
      b.addFocusListener(this);
      b.addKeyListener(this);
      buttonPanel.add(b);
   }

   /**
    * Cancel is added before OK, so it appears first in the button row.
    */
   void addOKCancelButtons() {
      addButton("Cancel");
      addButton("OK");
   }

   void addText(String s) {
      textFlag = true;
      Label l = new Label(s);
      l.setAlignment(Label.LEFT);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(l,gbc);
      mainPanel.add(l);
   }

   void addText(String s, String t) {
      addLabel(s);
      addValueLabel(t);
   }

   void addCenteredText(String s) {
      textFlag = true;
      Label l = new Label(s);
      l.setAlignment(Label.CENTER);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(l,gbc);
      mainPanel.add(l);
   }

   /**
    * i sets the field's width in columns; the two-argument form uses 5.
    */
   TextField addTextField(String s, String t, int i) {
      addLabel(s);
      TextField tf = new TextField(t,i);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(tf,gbc);
      mainPanel.add(tf);
      tf.addKeyListener(this);
      tf.addFocusListener(this);
      return tf;
   }

   TextField addTextField(String s, String t) {
      addLabel(s);
      TextField tf = new TextField(t,5);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(tf,gbc);
      mainPanel.add(tf);
      tf.addKeyListener(this);
      tf.addFocusListener(this);
      return tf;
   }

   String getUserText(TextField tf) {
      return tf.getText();
   }

   /**
    * Parses the leading number with the default locale, e.g. "12.5abc" gives 12.5 with a '.'
    * decimal separator; empty or unparseable text gives 0.0.
    */
   double getUserDouble(TextField tf) {
      double d;
      NumberFormat nf = NumberFormat.getInstance();
      try {  d = nf.parse(tf.getText()).doubleValue(); }
      catch (ParseException e) { d = 0.0; }
      return d;
   }

   Choice addChoice(String s) {
      addLabel(s);
      Choice c = new Choice();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(c,gbc);
      mainPanel.add(c);
      c.addItemListener(this);
      c.addKeyListener(this);
      c.addFocusListener(this);
      return c;
   }

   void addChoiceItem(Choice c, String s) {
      c.addItem(s);
   }

   int getSelectedChoiceItem(Choice c) {
      return c.getSelectedIndex();
   }

   String getSelectedChoiceString(Choice c) {
      return c.getSelectedItem();
   }

   void setSelectedChoice(Choice c, int i) {
      c.select(i);
   }

   void setSelectedChoice(Choice c, String s) {
      c.select(s);
   }

   void addLabel(String s) {
      labelFlag = true;
      Label l = new Label(s);
      l.setAlignment(Label.LEFT);
      gbc.gridwidth = 1;
      gbl.setConstraints(l,gbc);
      mainPanel.add(l);
   }

   void addValueLabel(String s) {
      labelFlag = true;
      Label l = new Label(s);
      l.setAlignment(Label.LEFT);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(l,gbc);
      mainPanel.add(l);
   }

   void centerShow() {
      // The scroll pane is added only when the middle panel has content, so a button-only dialog
      // has just the south row.
      if (mainPanel.getComponentCount() > 0) {
         scrollPane.add(mainPanel);
         add("Center",scrollPane);
      }
      add("South",buttonPanel);
      if (labelFlag)
         mainPanel.setLayout(gbl);
      else
         mainPanel.setLayout(new FlowLayout());
      if (textFlag&&!labelFlag) {
         GridLayout gl = new GridLayout(0,1);
         gl.setVgap(5);
         mainPanel.setLayout(gl);
      }
      // Buttons: more than 8 go in three columns, 5 to 8 in two (the five-button Options dialog
      // gives three rows), and up to 4 in one flow row.
      if (buttonPanel.getComponentCount() > 8)
         buttonPanel.setLayout(new GridLayout(0,3));
      if (buttonPanel.getComponentCount() > 4 &&
         buttonPanel.getComponentCount() <= 8) {
         GridLayout gl = new GridLayout(0,2);
         buttonPanel.setLayout(gl);
      }
      if(buttonPanel.getComponentCount() <= 4)
         buttonPanel.setLayout(new FlowLayout());
      // pack gives the preferred sizes, which are then clamped against the frame.
      pack();                      
      Rectangle fr = Jabp.fm.getBounds();
      Rectangle mpr = mainPanel.getBounds();
      Rectangle spr = scrollPane.getBounds();
      Rectangle bpr = buttonPanel.getBounds();
      Rectangle fdr = this.getBounds();

      if (mainPanel.getComponentCount() > 0) {
         // The middle panel is capped at 75% of frame width and 60% of its height, e.g. 600 by 360
         // in an 800 by 600 frame.
         if (mpr.width > fr.width*0.75)
             mpr.width = (int) (fr.width * 0.75);
         if (mpr.height > fr.height*0.6)
             mpr.height = (int) (fr.height * 0.6);
         // Width leaves room for the vertical scrollbar plus a 12-pixel margin.
         spr.width = mpr.width + scrollPane.getVScrollbarWidth() + 12;
         spr.height = mpr.height;
         // account for horizontal scrollbar ...
         if (mainPanel.getComponentCount() > 0)
            spr.height += 20;
         // The scroll pane is capped at 90% of frame width and 75% of its height.
         if (spr.width > fr.width*0.90)
             spr.width = (int) (fr.width * 0.90);
         if (spr.height > fr.height*0.75)
             spr.height = (int) (fr.height * 0.75);
         // Keeps the scroll pane, button row and a 20-pixel margin within the frame height.
         if (spr.height+bpr.height+20 > fr.height)
             spr.height = fr.height - bpr.height - 20;

         fdr.width = Math.max(spr.width,bpr.width);
         fdr.height = spr.height+bpr.height+20;
      }
      // Centers on the frame: a 300-wide dialog on a frame at x 100, 800 wide, gets x 350.
      fdr.x = fr.x + (fr.width - fdr.width)/2;
      fdr.y = fr.y + (fr.height - fdr.height)/2;
      mainPanel.setBounds(mpr);
      scrollPane.setBounds(spr);
      this.setBounds(fdr);
      // Blocks until the dialog is disposed, because it is modal.
      this.show();
   }

   boolean checkButtons() { return cb; }
   String checkButtonText() { return cbtext; }

   /**
    * Disposing ends the modal show, so centerShow returns to the caller.
    */
   public void actionPerformed(ActionEvent evt) {
      if (evt.getActionCommand().equals("Cancel")) {
         cb = false;
         new TimedMessage("Cancelled");
         cbtext = "Cancel";
         dispose();
         return;
      }
      cb = true;
      cbtext = evt.getActionCommand();
      dispose();
   }

   /**
    * Focus on a button makes its label the pending choice: the text after "label=" in the
    * component string, minus the closing bracket. Other components store the whole string. Enter
    * in keyReleased then accepts this pending choice.
    */
   public void focusGained(FocusEvent evt) {
      cb = true;
      String tl, tmp = evt.getComponent().toString();
      int p = tmp.indexOf("label=");
      if (p > -1)
         tl = tmp.substring(p+6,tmp.length()-1);
      else
         tl = tmp;
      cbtext = tl;
      if (tl.equals("Cancel")) cb = false;
      // Buttons lie outside the scroll pane, so only middle-panel components cause scrolling.
      if (scrollPane.getComponentCount() == 0) return ;
      if (!scrollPane.isAncestorOf(evt.getComponent())) return ;
      Point scrollpos = scrollPane.getScrollPosition();
      Rectangle cmpbnds = evt.getComponent().getBounds();
      Dimension vpsiz = scrollPane.getViewportSize();
      // Scrolls down so the component's bottom plus 4 pixels is in view: y 300, height 20,
      // viewport 200 and scroll 0 give 324 > 200, so the scroll position becomes 124.
      if (cmpbnds.y+cmpbnds.height+4 > scrollpos.y+vpsiz.height) {
         scrollpos.y = Math.max(0, cmpbnds.y-vpsiz.height+cmpbnds.height+4);
         scrollPane.setScrollPosition(scrollpos);
         return ;
      }
      // A component above the view is scrolled back in, never past 0.
      if (cmpbnds.y-4 < scrollpos.y) {
         scrollpos.y = Math.max(0, cmpbnds.y-cmpbnds.height-4);
         scrollPane.setScrollPosition(scrollpos);
         return ;
      }
   }

   public void focusLost(FocusEvent evt) {
      String tl, tmp = evt.getComponent().toString();
      int p = tmp.indexOf("label=");
      tl = tmp.substring(p+6,tmp.length()-1);
      // When the pending component loses focus while the dialog is showing, the pending text is
      // cleared.
      if (cbtext.equals(tl) && isShowing()) {
         cb = true;
         cbtext = "";
      }
   }

   public void keyPressed(KeyEvent evt) {}
   public void keyReleased(KeyEvent evt) {
      // Escape always cancels, just like the Cancel button.
      if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
         cb = false;
         new TimedMessage("Cancelled");
         cbtext = "Cancel";
         dispose();
      }
      // Enter keeps the cb and cbtext that focusGained stored, so Enter on a focused Cancel button
      // still reports "Cancelled".
      if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
         if (!cb) {
            new TimedMessage("Cancelled");
         }
         dispose();
      }
   }
   public void keyTyped(KeyEvent evt) {}
   public void itemStateChanged(ItemEvent evt) {}
}
