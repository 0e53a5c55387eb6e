/*
 * Runs the app under Robolectric. The tests start the launcher screen, type into its field, click
 * calculate and read the result views, and also call the static formula helpers directly. starten,
 * oeffnen and text are static, so the store and reaction tests reuse them to reach their screens
 * through the main menu.
 */
package ch.torrelin.mgrechner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start, the calculation on the main screen, and the formula rules. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the manifest's launcher activity the way Android does. */
    static ActivityController<MainActivity> starten() {
        Application app=RuntimeEnvironment.getApplication();
        Intent start=app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher is no longer this activity. setup then runs the
        // lifecycle up to resumed, so onResume has already filled the field.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, start).setup();
    }

    /** Types the formula on the main screen, picks the menu entry and starts the screen it opens. */
    static <T extends Activity> T oeffnen(MainActivity main, String formel, int menuId, Class<T> klasse) {
        ((TextView) main.findViewById(R.id.editTextFormel)).setText(formel);
        // Drives the menu as a tap would, so onOptionsItemSelected saves the typed formula before
        // starting the screen. Robolectric only records the started intent, and
        // getNextStartedActivity takes it from that record.
        main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, menuId, 0);
        Intent intent=shadowOf(main).getNextStartedActivity();
        assertEquals(klasse.getName(), intent.getComponent().getClassName());
        // Builds the target from the recorded intent, so it starts with exactly what the menu
        // sent.
        return Robolectric.buildActivity(klasse, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rechnen(MainActivity main, String formel) {
        ((TextView) main.findViewById(R.id.editTextFormel)).setText(formel);
        main.findViewById(R.id.buttonCalc).performClick();
        // Results, sum formula and error joined by single spaces. An empty view leaves two spaces
        // in a row, as in "  Xx unknown element Xx".
        return text(main, R.id.textViewResult1)+" "+text(main, R.id.textViewResult2)+" "
                +text(main, R.id.textViewSum)+" "+text(main, R.id.textViewError);
    }

    private static String summe(String formel) {
        // formel_normieren expects the '\0' terminator, counted in the length, just as onClick
        // passes it.
        formel=formel+'\0';
        return MainActivity.getsummenformel(MainActivity.formel_normieren(formel, formel.length()), null);
    }

    @Test public void startShowsFieldButtonAndMenu() {
        MainActivity main=starten().get();
        assertTrue(main.findViewById(R.id.editTextFormel).isShown());
        assertTrue(main.findViewById(R.id.buttonCalc).isShown());
        assertEquals(2, shadowOf(main).getOptionsMenu().size());
        oeffnen(main, "H2O", R.id.menu_formulas, MyMenuActivity.class);
        oeffnen(main, "H2O", R.id.menu_reactions, ReactionsActivity.class);
    }

    @Test public void molecularWeightOnTheScreen() {
        MainActivity main=starten().get();
        assertEquals("18.0150 18.0106 H2O ", rechnen(main, "H2O"));
        assertEquals("H2O", MainActivity.getEingegebeneFormel());
        // Normalised to CuSO4(H2O)5: 63.546 + 32.06 + 9 x 15.999 + 10 x 1.008 = 249.677.
        assertEquals("249.6770 248.9342 H10CuO9S ", rechnen(main, "CuSO4*5H2O"));
        assertEquals("  Xx unknown element Xx", rechnen(main, "Xx"));
        // With unbalanced brackets the sum formula still shows, but both masses stay empty.
        assertEquals("  CH3 missing ) or ]", rechnen(main, "(CH3"));
    }

    @Test public void formulaRules() {
        assertEquals("H18Cl3CoN6", summe("[Co(NH3)6]Cl3"));
        assertEquals("C2H5NO2", summe("H~NH-CH2-C(=O)~OH"));
        // A leading '*' with a number multiplies the rest: "*2HCl" becomes "(HCl)2".
        assertEquals("H2Cl2", summe("*2HCl"));
        assertEquals(1, MainActivity.klammertest("((CH3)"));
        assertEquals(-2, MainActivity.klammertest("CH3)]"));

        String[] mw=new String[1];
        // The message strings are static and keep values from earlier calls, so they are cleared
        // first.
        MainActivity.error_reset(null, null);
        assertEquals(98.0, MainActivity.mol_weight("Tc", mw, 0), 1e-9);
        assertEquals("", MainActivity.warningstring);
        assertEquals(98.0, MainActivity.mol_weight("Tc", mw, 1), 1e-9);
        assertTrue(MainActivity.warningstring.contains("Tc"));
        assertEquals("", MainActivity.errorstring);
        // The unknown character sets errorstring, yet the known atoms are still summed and
        // formatted.
        assertEquals(18.015, MainActivity.mol_weight("H2O?", mw, 0), 1e-9);
        assertEquals("18.0150", mw[0]);
        assertEquals("unknown character ?", MainActivity.errorstring);
    }
}
