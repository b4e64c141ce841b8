package Jabp;

import java.awt.List;

// STUB: to be written (issue 9)
class FindView extends List {
    FindView(Find f) {}
}
