package Jabp;

/*
  PasswordCheck class, for a Thread
*/

class PasswordCheck extends Thread {
    
    //constructor
    PasswordCheck() {
        // Starts checking as soon as it is built; a rejected password exits the JVM.
        start();       
    }

    public void run() {
        if (!Jabp.fm.checkPassword())
            System.exit(0);
    }
}
