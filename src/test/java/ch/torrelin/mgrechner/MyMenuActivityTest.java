/*
 * Exercises the formula store screen. It keeps formulas in the shared preferences file "MGRECHNER"
 * under names such as name1 and name2. Each test seeds slots directly, opens the store from the
 * main menu with a formula typed, fills a name field, presses a button and compares the status
 * line. An empty name field makes the screen use that field's hint. The expectations fix how hints
 * pick a free or stored slot, how repeated loads walk the stored slots, and a single level of undo
 * after delete.
 */
package ch.torrelin.mgrechner;

import static ch.torrelin.mgrechner.MainActivityTest.oeffnen;
import static ch.torrelin.mgrechner.MainActivityTest.starten;
import static ch.torrelin.mgrechner.MainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The formula store, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyMenuActivityTest {
    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MGRECHNER", Context.MODE_PRIVATE);
    }

    /** Stores slot nameN with the formula "H"+N for each N given. */
    private static void ablegen(int... slots) {
        SharedPreferences.Editor editor=pref().edit();
        for (int n : slots) editor.putString("name"+n, "H"+n);
        // commit writes synchronously, so the entries exist before the store opens and reads them.
        editor.commit();
    }

    private static MyMenuActivity speicher(String formel, int... slots) {
        ablegen(slots);
        return oeffnen(starten().get(), formel, R.id.menu_formulas, MyMenuActivity.class);
    }

    private static String hint(MyMenuActivity a, int id) {
        return ((EditText) a.findViewById(id)).getHint().toString();
    }

    private static String druecken(MyMenuActivity a, int feld, String name, int button) {
        ((EditText) a.findViewById(feld)).setText(name);
        a.findViewById(button).performClick();
        return text(a, R.id.textViewStatus);
    }

    @Test public void storeShowsFormulaAndHints() {
        // With name1 and name3 stored, the save hint offers the first free slot, name2, and load
        // and delete both offer name1.
        MyMenuActivity store=speicher("C6H6", 1, 3);
        assertEquals("C6H6", text(store, R.id.textViewAktuelleFormel));
        assertEquals("name2", hint(store, R.id.editTextNameToSave));
        assertEquals("name1", hint(store, R.id.editTextNameToLaod));
        assertEquals("name1", hint(store, R.id.editTextNameToDelete));
    }

    @Test public void saveUnderHintAndTypedName() {
        MyMenuActivity store=speicher("NaCl", 5);
        // An empty name field saves under the hint; only name5 is taken, so the first free slot is
        // name1.
        assertEquals("name1 saved", druecken(store, R.id.editTextNameToSave, "", R.id.buttonSave));
        assertEquals("salt saved", druecken(store, R.id.editTextNameToSave, "salt", R.id.buttonSave));
        // Loading name5 makes its H5 the current formula. The next save, under the new first free
        // slot name2, therefore stores H5.
        druecken(store, R.id.editTextNameToLaod, "name5", R.id.buttonLoad);
        assertEquals("name2 saved", druecken(store, R.id.editTextNameToSave, "", R.id.buttonSave));
        assertEquals("NaCl", pref().getString("name1", ""));
        assertEquals("H5", pref().getString("name2", ""));
        assertEquals("NaCl", pref().getString("salt", ""));
    }

    @Test public void loadByNameAndWalkByHint() {
        ablegen(1, 2, 3);
        ActivityController<MainActivity> main=starten();
        MyMenuActivity store=oeffnen(main.get(), "", R.id.menu_formulas, MyMenuActivity.class);
        StringBuilder folge=new StringBuilder();
        // Six loads with an empty field follow the hint. It goes down from name3 to name1 and then
        // back up, turning at each end.
        for (int i=0; i<6; ++i)
            folge.append(druecken(store, R.id.editTextNameToLaod, "", R.id.buttonLoad)).append(';');
        assertEquals("name3 loaded;name2 loaded;name1 loaded;name2 loaded;name3 loaded;name2 loaded;",
                folge.toString());
        assertEquals("nix not found", druecken(store, R.id.editTextNameToLaod, "nix", R.id.buttonLoad));
        assertEquals("name1 loaded", druecken(store, R.id.editTextNameToLaod, "name1", R.id.buttonLoad));
        // Pausing and resuming runs MainActivity.onResume, which puts the last loaded formula into
        // the main field.
        main.pause().resume();
        assertEquals("H1", text(main.get(), R.id.editTextFormel));
    }

    @Test public void deleteByHintAndName() {
        MyMenuActivity store=speicher("", 1, 2);
        // With name1 and name2 stored, an empty delete field removes name2, and the status shows
        // the formula it held.
        assertEquals("name2: H2 deleted", druecken(store, R.id.editTextNameToDelete, "", R.id.buttonDelete));
        // The freed name2 becomes the save hint again, and the delete hint moves to name1.
        assertEquals("name2", hint(store, R.id.editTextNameToSave));
        assertEquals("name1", hint(store, R.id.editTextNameToDelete));
        assertEquals("name1: H1 deleted", druecken(store, R.id.editTextNameToDelete, "name1", R.id.buttonDelete));
        assertEquals("name1", hint(store, R.id.editTextNameToSave));
        // Deleting a name that is no longer stored is reported as not found.
        assertEquals("name1 not found", druecken(store, R.id.editTextNameToDelete, "name1", R.id.buttonDelete));
        assertEquals("", pref().getString("name2", "") + pref().getString("name1", ""));
    }

    @Test public void undoOnce() {
        MyMenuActivity store=speicher("", 1);
        druecken(store, R.id.editTextNameToDelete, "", R.id.buttonDelete);
        // Undo restores the last deleted formula under its name; a second undo finds nothing left.
        assertEquals("H1 undeleted", druecken(store, R.id.editTextNameToDelete, "", R.id.buttonUndo));
        assertEquals("H1", pref().getString("name1", ""));
        assertEquals("nothing to undo", druecken(store, R.id.editTextNameToDelete, "", R.id.buttonUndo));
    }
}
