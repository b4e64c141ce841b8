package Jabp;

import java.util.Date;

// STUB: to be written (issue 7)
class StandingOrder {
    String name = "";
    Account account;
    double amount;
    Category category;
    Date processingDate = new Date();
    int period, interval = 1;
    StandingOrder getUserInput() { return null; }
    StandingOrder editStandingOrder(StandingOrder so) { return null; }
}
