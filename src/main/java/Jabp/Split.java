package Jabp;

import java.io.Serializable;

/*
  Split class

  One part of a Split transaction. transferAccount is used when the
  category is Transfer.
*/
class Split implements Serializable {
    Transaction transaction;
    String description = "";
    double amount;
    Category category;
    Account transferAccount;
}
