package Jabp;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

// STUB: to be written (issue 7)
class StandingOrderStore {
    Hashtable ht = new Hashtable();
    StandingOrderStore(File base) {}
    int size() { return ht.size(); }
    StandingOrder getStandingOrder(String name) { return null; }
    void openDataInputStream() {}
    StandingOrder getStandingOrder2() { return null; }
    void closeDataInputStream() {}
    void addStandingOrder(StandingOrder so) {}
    void setStandingOrder(StandingOrder so, boolean del) {}
    void deleteStandingOrder(StandingOrder so) {}
    void processStandingOrders(Date date, boolean atStart) {}
    double futureStandingOrders(Date d, Account a, boolean all) { return 0; }
    void sortStandingOrders() {}
    void updateStandingOrderFile(String oldName, String newName, boolean isAccount) {}
    void compressStandingOrderFiles() {}
    void recreateStandingOrderIndex() {}
    void closeRandomAccessFile() {}
    void closeStandingOrderFiles() {}
}
