/*
 * Shows a message on its own thread for two seconds, then removes it.
 */
package Jabp;

class TimedMessage extends Thread {
  String msg;
  UntimedMessage um;

  TimedMessage(String _msg) {msg = _msg; start();}

  public void run() {
    um = new UntimedMessage(msg);
    try {sleep(2000);}catch(InterruptedException e){}
    um.removeMessage();
  }
}
