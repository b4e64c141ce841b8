/*
 * Holds the criteria for one search: a find type, an account name, a search string and a minimum
 * and maximum amount.
 */
package Jabp;

class Find {
   int findType;
   String accountName;
   String string;
   double minAmount;
   double maxAmount;

   Find(int findType, String accountName, String string,
      double minAmount, double maxAmount) {
      this.findType = findType;
      this.accountName = accountName;
      this.string = string;
      this.minAmount = minAmount;
      this.maxAmount = maxAmount;
   }
}
