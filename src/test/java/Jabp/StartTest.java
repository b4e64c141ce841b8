package Jabp;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsTheFirstAccountWithItsTotals() {
        Ui.startFresh("book", "GBP", "Bank", "100");
        assertEquals(1, Jabp.fm.av.getItemCount());
        assertTrue(Jabp.fm.av.getItem(0).startsWith("Bank"));
        assertEquals(100.0, Jabp.fm.av.totals.current, 0.001);
        assertTrue(Jabp.fm.avhp2.lab.getText().contains("100.00"));
    }
}
