package Jabp;

import java.awt.List;

// STUB: to be written (issue 8)
class CategoryView extends List {
    Balance totals = new Balance();
    String addCategory(Category c) { return ""; }
}
