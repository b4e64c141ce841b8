/*
 * Holds one ledger entry and builds, edits or mirrors entries through modal AWT dialogs that take
 * their choice lists from the global stores Jabp.cs, Jabp.ccys and Jabp.as. getUserInput collects
 * a new entry and converts the typed amount into home currency. After the Regular or New category
 * buttons it calls itself again, and the JabpProperties last* fields carry form values into the
 * next dialog as defaults. editTransaction overwrites a passed entry from the same kind of form,
 * while getTransferTransaction clones an entry into a chosen account with the sign flipped. The
 * instance field b carries the reconciled choice from each dialog into the entry.
 */
package Jabp;

import java.awt.Choice;
import java.awt.TextField;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class Transaction implements Cloneable,Serializable
{
   /**
    * Split store; getUserInput hands this object's reference to each new entry, so the entries it
    * creates share one store with it.
    */
   SplitStore ss;
   Split s;
   /**
    * Scratch holder for the Reconciled choice, written by each dialog method just before it is
    * copied into the entry.
    */
   boolean b;
   boolean flag;

   Transaction()
   {
      ss=new SplitStore();
   }
   Account account=null; 
   String description=""; 
   /**
    * Signed value where debits are negative and credits positive; the dialog methods always store
    * it in home currency.
    */
   double amount=0; 
   String textAmount;
   String debitOrCredit; 
   String reference=""; 
   Category category=null; 
   String currency=Jabp.homeCurrency.code; 
   double currencyRate=1.0d; 
   Date transactionDate=new Date(); 
   String textDate;
   boolean reconciled=false; 
   Account transferAccount=null;  
   long uniqueID=0;
   TimedMessage tm;

   /**
    * With which==1 the form is prefilled from the last* values; any other value starts it blank
    * with category "None".
    */
   Transaction getUserInput(Account a,int which)
   {
      NumberFormat nf=NumberFormat.getInstance();
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2); 
      String userDescription="";
      String userAmount="";
      String userReference="";
      String userCategoryName="None";
      if(which==1){
         userDescription=JabpProperties.lastDescription;
         userAmount=JabpProperties.lastAmount;
         // Debits are remembered as negative, so the minus is stripped and the DR/CR choice
         // carries the sign instead: "-12.50" shows as "12.50" and Credit is not selected.
         if(userAmount.startsWith("-")) userAmount=userAmount.substring(1); 
         userReference=JabpProperties.lastReference;
         if(JabpProperties.lastCategory.length()>0) userCategoryName=JabpProperties.lastCategory;
      } 
      Transaction t1=new Transaction();
      DialogManager dm=new DialogManager("New transaction");
      TextField tfDescription=dm.addTextField("Description",userDescription);
      TextField tfAmount=dm.addTextField("Amount",userAmount);
      Choice cDebitOrCredit=dm.addChoice("DR/CR"); 
      dm.addChoiceItem(cDebitOrCredit,"Debit");
      dm.addChoiceItem(cDebitOrCredit,"Credit");
      if(which==1 && JabpProperties.lastAmount.length()>0 && !JabpProperties.lastAmount.startsWith("-")) 
         dm.setSelectedChoice(cDebitOrCredit,"Credit");
      TextField tfReference=dm.addTextField("Reference",userReference);
      Choice cCategory=dm.addChoice("Category");
      //categories in alphabetical order 
      Vector vCats=new Vector();
      // The category keys come from a hashtable whose order is unspecified, so they are gathered
      // and sorted before filling the choice.
      for(Enumeration e=Jabp.cs.ht.keys(); e.hasMoreElements();) 
         vCats.addElement((String)e.nextElement());
      Sort.sortString(vCats,0,Jabp.cs.size()-1,false);
      for(int i=0;i<Jabp.cs.size();i++){
         String s=(String)vCats.elementAt(i);
         dm.addChoiceItem(cCategory,s);
         if(s.equals(userCategoryName)) dm.setSelectedChoice(cCategory,s);
      }
      Choice cCurrency=dm.addChoice("Currency"); 
      Vector vCurr=new Vector();
      for(int i=0;i<Jabp.ccys.size();i++) vCurr.addElement(Jabp.ccys.getCurrency(i).code);
      Sort.sortString(vCurr,0,Jabp.ccys.size()-1,false);
      for(int i=0;i<Jabp.ccys.size();i++){
         String s=(String)vCurr.elementAt(i);
         dm.addChoiceItem(cCurrency,s);
         // The selection is by index into the sorted list, and it picks the account's own
         // currency.
         if(s.equals(a.currency)) 
            dm.setSelectedChoice(cCurrency,i);
      }
      Date d=new Date(); 
      DateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
      DateFormat dateTimeFormat=new SimpleDateFormat("dd/MM/yyyy HH");
      TextField tfDate=dm.addTextField("Date",dateFormat.format(d)); 
      Choice cReconciled=dm.addChoice("Reconciled"); 
      dm.addChoiceItem(cReconciled,"No");  
      dm.addChoiceItem(cReconciled,"Yes");  
      dm.setSelectedChoice(cReconciled,0); 
      // Cash accounts default to reconciled, while every other account type defaults to No.
      if(a.type.equals("Cash")) dm.setSelectedChoice(cReconciled,1); 
      //short button labels on small screens
      if(FrameManager.screenSize.width > 320) dm.addButton("Regular"); 
      else dm.addButton("Reg");
      if(FrameManager.screenSize.width > 320) dm.addButton("New category"); 
      else dm.addButton("Cat");
      dm.addOKCancelButtons();
      dm.centerShow();
      // A false result from checkButtons closes the dialog and returns null, so callers must allow
      // for null.
      if(!dm.checkButtons())
      {
         dm.dispose();
         return null;
      } 
      t1.description=dm.getUserText(tfDescription); 
      // Item 0 is Debit, so a typed 25 becomes -25.
      if(dm.getSelectedChoiceItem(cDebitOrCredit)==0)
         t1.amount=-dm.getUserDouble(tfAmount);
      else t1.amount=dm.getUserDouble(tfAmount);
      t1.reference=dm.getUserText(tfReference);
      String scCategory=dm.getSelectedChoiceString(cCategory);
      t1.category=Jabp.cs.getCategory(scCategory);
      String scCurrency=dm.getSelectedChoiceString(cCurrency);
      Currency ccy=Jabp.ccys.getCurrency(scCurrency); 
      // A blank reference on a foreign-currency entry is filled with the code and the unsigned
      // amount at two decimals, for example USD and 12.5 give "USD12.50".
      if(t1.reference.equals("") && !ccy.code.equals(Jabp.homeCurrency.code)) 
         t1.reference=ccy.code+nf.format(Math.abs(t1.amount)); 
      // Converts to home currency by dividing by the rate: 100 at rate 2.0 is stored as 50. The
      // next two lines then mark the entry as home currency.
      if(ccy!=null) t1.amount=t1.amount/ccy.rate;
      t1.currency=Jabp.homeCurrency.code;
      t1.currencyRate=1.0d; 
      try
      {
         // Appending " 02" and parsing with an hour field stores the date at 02:00 that day rather
         // than midnight. Unparseable text falls back to the time the dialog opened.
         t1.transactionDate=dateTimeFormat.parse(dm.getUserText(tfDate)+" 02");
      }
      catch(ParseException e)
      {
         t1.transactionDate=d;
      }
      int reconciledItem=dm.getSelectedChoiceItem(cReconciled); 
      if(reconciledItem==0) b=false; 
      if(reconciledItem==1) b=true; 
      t1.reconciled=b; 
      // The current time in milliseconds serves as the entry's identifier.
      t1.uniqueID=System.currentTimeMillis();
      t1.account=a;
      t1.ss=ss;
      // The Regular button hands the built entry to Regular.processRegular and then reopens the
      // form. Whatever that nested call returns becomes this call's result, so t1 itself is not
      // returned.
      if(dm.checkButtonText().equals("Regular") || 
            dm.checkButtonText().equals("Reg")){
         Regular rr=new Regular();
         rr.processRegular(t1); 
         return getUserInput(a,1); 
      }
      else if(dm.checkButtonText().equals("New category") || 
            dm.checkButtonText().equals("Cat"))
      {
         //User wants to create a category
         Category c=new Category(); 
         c=c.getUserInput();
         if(c!=null)
         {
            // A duplicate name only produces a message and is not added again. Either way
            // lastCategory is set, so the reopened form preselects that category.
            if(Jabp.cs.ht.containsKey(c.name)){
               tm=new TimedMessage("Category "+c.name+" already exists"); 
            }
            else{   
               Jabp.cs.addCategory(c); 
               tm=new TimedMessage("Category "+c.name+" added"); 
            }
            JabpProperties.lastCategory=c.name;
         }
         JabpProperties.lastDescription=t1.description; 
         // Multiplying back by the rate restores the figure as typed (50 × 2.0 = 100) so the
         // reopened form shows the same amount. A debit stays negative, which keeps Debit
         // selected.
         JabpProperties.lastAmount=nf.format(t1.amount*ccy.rate); 
         JabpProperties.lastReference=t1.reference; 
         return getUserInput(a,1);  
      }
      else
      {
         // An empty description rejects the whole entry with a message and a null result.
         if(t1.description.equals("")){ 
            tm=new TimedMessage("No description supplied"); 
            dm.dispose();
            return null;
         }
      } 
      dm.dispose();
      JabpProperties.lastDescription=t1.description; 
      JabpProperties.lastAmount=nf.format(t1.amount*ccy.rate); 
      JabpProperties.lastReference=t1.reference;  
      JabpProperties.lastCategory=t1.category.name;
      return t1;
   }

   /**
    * Writes the dialog values into t itself and returns that same object. On cancel it returns
    * null and leaves t unchanged.
    */
   Transaction editTransaction(Transaction t)
   {
      DialogManager dm=new DialogManager("Edit transaction"); 
      TextField tfDescription=dm.addTextField("Description",t.description);
      NumberFormat nf=NumberFormat.getInstance();
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2); 
      // Shows the unsigned amount; the DR/CR choice below supplies the sign.
      TextField tfAmount=dm.addTextField("Amount",nf.format(Math.abs(t.amount)));
      Choice cDebitOrCredit=dm.addChoice("DR/CR"); 
      dm.addChoiceItem(cDebitOrCredit,"Debit");
      dm.addChoiceItem(cDebitOrCredit,"Credit");
      if(t.amount< 0.0) dm.setSelectedChoice(cDebitOrCredit,0);
      else dm.setSelectedChoice(cDebitOrCredit,1); 
      TextField tfReference=dm.addTextField("Reference",t.reference);
      Choice cCategory=dm.addChoice("Category");
      //categories in alphabetical order 
      Vector vCats=new Vector();
      for(Enumeration e=Jabp.cs.ht.keys(); e.hasMoreElements();) 
         vCats.addElement((String)e.nextElement());
      Sort.sortString(vCats,0,Jabp.cs.size()-1,false);
      for(int i=0;i<Jabp.cs.size();i++){
         String s=(String)vCats.elementAt(i);
         dm.addChoiceItem(cCategory,s);
         if(s.equals(t.category.name))
            dm.setSelectedChoice(cCategory,s);
      }
      Choice cCurrency=dm.addChoice("Currency"); 
      Vector vCurr=new Vector();
      for(int i=0;i<Jabp.ccys.size();i++) vCurr.addElement(Jabp.ccys.getCurrency(i).code);
      Sort.sortString(vCurr,0,Jabp.ccys.size()-1,false);
      for(int i=0;i<Jabp.ccys.size();i++){
         String s=(String)vCurr.elementAt(i);
         dm.addChoiceItem(cCurrency,s);
         // The currency choice defaults to home because stored amounts are already in home
         // currency.
         if(s.equals(Jabp.homeCurrency.code)) 
            dm.setSelectedChoice(cCurrency,i);
      }
      DateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
      DateFormat dateTimeFormat=new SimpleDateFormat("dd/MM/yyyy HH");
      TextField tfDate=dm.addTextField("Date",dateFormat.format(t.transactionDate)); 
      Choice cReconciled=dm.addChoice("Reconciled"); 
      dm.addChoiceItem(cReconciled,"No");  
      dm.addChoiceItem(cReconciled,"Yes");  
      if(!t.reconciled) dm.setSelectedChoice(cReconciled,0); 
      if(t.reconciled) dm.setSelectedChoice(cReconciled,1); 
      dm.addOKCancelButtons();
      dm.centerShow();
      if(dm.checkButtons())
      {
         t.description=dm.getUserText(tfDescription); 
         if(dm.getSelectedChoiceItem(cDebitOrCredit)==0)
            t.amount=-dm.getUserDouble(tfAmount);
         else t.amount=dm.getUserDouble(tfAmount);
         t.reference=dm.getUserText(tfReference);
         String scCategory=dm.getSelectedChoiceString(cCategory);
         t.category=Jabp.cs.getCategory(scCategory);
         String scCurrency=dm.getSelectedChoiceString(cCurrency);
         Currency ccy=Jabp.ccys.getCurrency(scCurrency); 
         if(t.reference.equals("")&& !ccy.code.equals(Jabp.homeCurrency.code)) 
            t.reference=ccy.code+Math.abs(t.amount); 
         if(ccy!=null) t.amount=t.amount/ccy.rate;
         t.currency=Jabp.homeCurrency.code;
         try{
            t.transactionDate=dateTimeFormat.parse(dm.getUserText(tfDate)+" 02");
         }
         catch(ParseException e)
         {
            // Unparseable date text falls back to the current time.
            t.transactionDate=new Date();
         }
         int reconciledItem=dm.getSelectedChoiceItem(cReconciled); 
         if(reconciledItem==0) b=false; 
         if(reconciledItem==1) b=true; 
         t.reconciled=b; 
         dm.dispose();
         JabpProperties.lastDescription=t.description; 
         // The amount saved here is the home-currency value, not multiplied back by the rate.
         JabpProperties.lastAmount=nf.format(t.amount); 
         JabpProperties.lastReference=t.reference; 
         JabpProperties.lastCategory=t.category.name;
         return t;
      } 
      else{
         dm.dispose();
         return null;
      }
   } 
   /**
    * Object.clone gives a field-by-field copy, so the clone shares the original's account,
    * category, split store and date objects.
    */
   Transaction cloneTransaction(Transaction t)
      throws CloneNotSupportedException
   {
      return (Transaction)t.clone(); 
   }

   Transaction getTransferTransaction(Transaction t1)
   {
      DateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
      DateFormat dateTimeFormat=new SimpleDateFormat("dd/MM/yyyy HH");
      Transaction t=new Transaction();
      try
      {
         // If cloning fails, t stays a fresh default Transaction.
         t=cloneTransaction(t1); 
      }
      catch(CloneNotSupportedException e){};
      DialogManager dm=new DialogManager("Select an account for the transfer");
      Choice cAccount=dm.addChoice("Account"); 
      Vector vAccs=new Vector();
      // Account names are taken from the account hashtable and sorted for display.
      for(Enumeration e=Jabp.as.ht.keys(); e.hasMoreElements();) 
         vAccs.addElement((String)e.nextElement());
      Sort.sortString(vAccs,0,Jabp.as.size()-1,false);
      for(int i=0;i<Jabp.as.size();i++){
         dm.addChoiceItem(cAccount,(String)vAccs.elementAt(i));
      }
      TextField tfDate=dm.addTextField("Date",dateFormat.format(t.transactionDate)); 
      Choice cReconciled=dm.addChoice("Reconciled"); 
      dm.addChoiceItem(cReconciled,"No");  
      dm.addChoiceItem(cReconciled,"Yes");  
      if(!t.reconciled) dm.setSelectedChoice(cReconciled,0); 
      if(t.reconciled) dm.setSelectedChoice(cReconciled,1); 
      dm.addOKCancelButtons();
      dm.centerShow();
      if(dm.checkButtons())
      {
         String saccount=dm.getSelectedChoiceString(cAccount);
         t.account=Jabp.as.getAccount(saccount);
         // Mirrors the source entry: the clone moves to the chosen account, points back to the
         // source account and has the amount negated, so a -40 debit becomes +40. Description,
         // category, reference and uniqueID stay as cloned.
         t.transferAccount=t1.account; 
         t.amount=-t1.amount; 
         try
         {
            t.transactionDate=
               dateTimeFormat.parse( dm.getUserText(tfDate)+" 02");
         }
         catch(ParseException e)
         {
            // On a parse failure the transfer keeps the source entry's date.
            t.transactionDate=t1.transactionDate; 
         }
         int reconciledItem=dm.getSelectedChoiceItem(cReconciled); 
         if(reconciledItem==0) b=false; 
         if(reconciledItem==1) b=true; 
         t.reconciled=b; 
         dm.dispose();
         return t; 
      }
      else{
         dm.dispose();
         return null;
      }
   } 
   /**
    * Lists the fields one per line, so account and category must both be non-null.
    */
   public String toString()
   {
      DateFormat df=DateFormat.getInstance(); 
      return ""+account.name+"\n"+description+"\n"+amount+"\n"+
         ""+category.name+"\n"+currency+"\n"+
         df.format(transactionDate)+"\n"+reconciled;
   }
}
