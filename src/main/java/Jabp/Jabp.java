package Jabp;

import java.awt.Font;
import java.io.File;
import java.util.Date;

/*
   Jabp class (Java Account Book Program)

   This class contains the main program.
*/

class Jabp {
    //Jabp classes
    static FrameManager fm;
    /**
     * Shared application state; other classes reach the stores, frame and properties through these
     * static fields.
     */
    static AccountStore as;
    static CategoryStore cs;
    static StandingOrderStore sos;
    static TransactionStore ts;
    static CurrencyStore ccys;
    static File jabpFile, icFile;
    static JabpProperties jp;
    static Currency homeCurrency;
    static boolean balancedSplitFlag;

    static String password;
    static PasswordCheck pc;
    static boolean firstPasswordCheck;
    static String version;
    static Font font;
    
    public static void main(String[] args) {   
        // firstPasswordCheck is true only during the first open from main. That is the only time
        // the password may be checked on a background thread.
        firstPasswordCheck = true;
        password = "";
        balancedSplitFlag = true;
        version = "1.00"; 
        //1st constructor - with frame title
        fm = new FrameManager("Jabp"+" version "+version);
        //read system properties
        jp = new JabpProperties();
        // Built after JabpProperties is constructed, so the font uses the loaded weight and size.
        font = new Font("sansserif", JabpProperties.fontWeight, JabpProperties.fontSize);
        fm.setFont(font);

        //open the current file
        openExistingFile(jabpFile); 

        firstPasswordCheck = false;
      }

    //open the given jabp file
    static void openExistingFile(File f) {
        // The marker file sits next to the data file with a fixed suffix, and finding it means the
        // last session closed properly. It is deleted straight after opening, so a session that
        // ends abnormally leaves none and the next start reindexes.
        String temps = f.getAbsolutePath()+"_IntegrityCheck.jabp";
        icFile = new File(temps);
        
        //open the files (and add all transactions)
        setJabpFiles(f, true);

        //check for the integrity check file - reindex if not found
        if (!integrityCheck())
            fm.reIndex();
        //always delete it
        deleteIntegrityCheckFile();

        //set to first page and show the account view 
        fm.setHiddenAccountView();

        //make sure password check, if running, has completed
        if (firstPasswordCheck && JabpProperties.passwordThread == 1)
            try {
                // Waits for the password thread before any account data is shown; a rejected
                // password there ends the program.
                pc.join();
            } catch (InterruptedException e) {}
        //show the avhp and avhp2 panels now
        fm.avhp.setVisible(true);
        fm.avhp2.setVisible(true);

        fm.av.setVisible(true);
        fm.show();
        //set status of today transactions
        ts.checkTodayBalances();   

        //process any standing orders
        sos.processStandingOrders(new Date(), true);

        fm.av.requestFocus();
        
        fm.av.checkFirstAccount();
    }

    //open all files
    static void setJabpFiles(File f, boolean checkPassword) {
        UntimedMessage tm = new UntimedMessage("Opening files...");
        
        //get currency and rates
        homeCurrency = new Currency();
        ccys = new CurrencyStore(f);
        ccys.openCurrencyFiles();

        //check password if required
        if (checkPassword) {
            // Currencies open before the password check. The other stores open only after the
            // synchronous check passes or the thread has been started.
            if (firstPasswordCheck && JabpProperties.passwordThread == 1)
                //use password check thread
                pc = new PasswordCheck();
            else
                //do not use password check thread
                if (!fm.checkPassword())
                    System.exit(0);
        }

        //now open other files
        as = new AccountStore(f);
        cs = new CategoryStore(f);
        sos = new StandingOrderStore(f);

        ts = new TransactionStore(f);

        tm.removeMessage();
    }
    
    //integrity check - check for presence of integrity check file
    //return true if it exists, else false
    static boolean integrityCheck() {
        if (icFile.exists())
            return true;

        //tell the user the index will be recreated
        DialogManager dm = new DialogManager("Jabp message");
        dm.addText("Jabp did not properly close last time");
        dm.addText("Press Enter to recreate index files");
        dm.addButton("OK");
        dm.centerShow();
        return false;
    }
    
    //delete the integrity check file
    static void deleteIntegrityCheckFile() {
        String temps = jabpFile.getAbsolutePath() + "_IntegrityCheck.jabp";
        File f = new File(temps);
        f.delete();
    }
}
