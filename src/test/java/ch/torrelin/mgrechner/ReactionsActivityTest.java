/*
 * Checks the reaction screen opened from the main menu. Educt 1 starts from the main field's
 * formula, a spinner choice fills educt 2 and the leaving group, and calculate shows two masses
 * and the sum formula of educt 1 plus educt 2 minus the leaving group. This screen's error
 * messages appear in its warnings view, which rechnen reads. summenformelsubtrahieren is also
 * called directly.
 */
package ch.torrelin.mgrechner;

import static ch.torrelin.mgrechner.MainActivityTest.oeffnen;
import static ch.torrelin.mgrechner.MainActivityTest.starten;
import static ch.torrelin.mgrechner.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reaction screen, and the rules of summenformelsubtrahieren. */
@RunWith(RobolectricTestRunner.class)
public class ReactionsActivityTest {
    private static ReactionsActivity reaktionen(String formel) {
        return oeffnen(starten().get(), formel, R.id.menu_reactions, ReactionsActivity.class);
    }

    private static void linker(ReactionsActivity a, int nr) {
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(nr);
        // Runs the main looper's pending tasks, so the selection handler has filled the fields
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills educt 1, educt 2 (null: as it is) and the leaving group, then calculates. */
    private static String rechnen(ReactionsActivity a, String edukt1, String edukt2, String abgang) {
        ((EditText) a.findViewById(R.id.editText2)).setText(edukt1);
        if (edukt2!=null) ((EditText) a.findViewById(R.id.editText4)).setText(edukt2);
        if (abgang!=null) ((EditText) a.findViewById(R.id.editText3)).setText(abgang);
        a.findViewById(R.id.button6).performClick();
        return text(a, R.id.textViewResult1)+" "+text(a, R.id.textViewResult2)+" "
                +text(a, R.id.textViewSum)+" "+text(a, R.id.textViewWarnings);
    }

    @Test public void eductOneClosesChainEnds() {
        // The open bond ends '~' of the main field's formula are closed, with H in front and OH at
        // the end.
        assertEquals("H~NH-CH2-CO~OH", text(reaktionen("~NH-CH2-CO~"), R.id.editText2));
    }

    @Test public void spinnerFillsAndClearsLinker() {
        ReactionsActivity a=reaktionen("");
        linker(a, 1);
        assertEquals(ReactionsActivity.linkerFormeln[0], text(a, R.id.editText4));
        // Item 1 fills educt 2 with the first entry of linkerFormeln and the leaving group with
        // 2HI; item 0 clears both.
        assertEquals("2HI", text(a, R.id.editText3));
        linker(a, 0);
        assertEquals("", text(a, R.id.editText4)+text(a, R.id.editText3));
    }

    @Test public void reactionGivesMassesAndSumFormula() {
        ReactionsActivity a=reaktionen("");
        assertEquals("   missing ) or ]", rechnen(a, "(CH3", "", ""));
        assertEquals("   unknown element Xx", rechnen(a, "Xx", "", ""));
        // Masses are still subtracted although Na cannot be taken from H2O: 18.015 - 22.98976928 =
        // -4.97476928, shown as -4.9748.
        assertEquals("-4.9748 -4.9792 H2O Error: cant subtract Na", rechnen(a, "H2O", "", "Na"));
        // Ethanol plus acetic acid minus water: 46.069 + 60.052 - 18.015 = 88.106, with sum
        // formula C4H8O2.
        assertEquals("88.1060 88.0524 C4H8O2 ", rechnen(a, "C2H5OH", "CH3COOH", "H2O"));
        linker(a, 2);
        // Passing null keeps the linker fields the spinner has just filled.
        assertEquals("527.4790 527.0417 C18H17N5O10S2 ", rechnen(a, "H~NH-CH2-CO~OH", null, null));
    }

    @Test public void subtractionRules() {
        ReactionsActivity.error_reset();
        // Counts are subtracted per element, and elements that reach 0 are left out: C2H6O - CH4O
        // = CH2.
        assertEquals("CH2", ReactionsActivity.summenformelsubtrahieren("C2H6O", "CH4O"));
        // Cl 3 - 2 leaves 1, which is not written, and Na reaches 0.
        assertEquals("C2H3Cl", ReactionsActivity.summenformelsubtrahieren("C2H3Cl3Na", "Cl2Na"));
        assertEquals("", ReactionsActivity.errorstring);
        // H cannot drop below 0, so it is left out of the result and named in the error.
        assertEquals("O", ReactionsActivity.summenformelsubtrahieren("H2O", "H3"));
        assertEquals("Error: cant subtract H", ReactionsActivity.errorstring);
        // From "HC", written with H before C, only the H is taken off, and the error names C.
        assertEquals("CH3", ReactionsActivity.summenformelsubtrahieren("CH4", "HC"));
        assertEquals("Error: cant subtract C", ReactionsActivity.errorstring);
    }
}
