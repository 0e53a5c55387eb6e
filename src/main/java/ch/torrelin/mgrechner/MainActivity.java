/*
 * Turns a typed chemical formula into a sum formula and two molecular weights, one from standard
 * atomic weights and one from most-abundant isotope masses. A click normalises the text, shows the
 * sum formula, checks that the brackets balance, and only then computes both weights. The parsing
 * helpers report problems through the static errorstring and warningstring; error_reset clears
 * them and onClick copies them to the screen at the end. The static eingegebeneFormel carries the
 * typed text to the screens opened from the menu and back into the field in onResume.
 */
package ch.torrelin.mgrechner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The main screen: a typed formula gives its molecular weight, its weight with isotopes and its sum
 * formula. The static helpers are the formula parser that ReactionsActivity uses too.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity instance: the menu handler and onClick write it, and
     * onResume puts it back into the field. The tests show the formula store setting it when a
     * formula is loaded.
     */
    private static String eingegebeneFormel="";
    /**
     * atomeZaehlen and mol_weight set these by plain assignment, so when several problems occur
     * only the last message stays. onClick shows results only while errorstring is empty.
     */
    static String errorstring="", warningstring="";
    private EditText editTextFormel;
    private TextView textViewResult1, textViewResult2, textViewSum, textViewError, textViewWarnings;

    /**
     * Element table: symbol, standard atomic weight, and the mass of the most abundant isotope. An
     * isotope mass of 0 means no stable isotope; the standard weight (for elements without one, the
     * mass number of the longest-lived isotope) is used then.
     */
    static final String[] symbole={
            "H","He","Li","Be","B","C","N","O","F","Ne","Na","Mg","Al","Si","P","S","Cl","Ar",
            "K","Ca","Sc","Ti","V","Cr","Mn","Fe","Co","Ni","Cu","Zn","Ga","Ge","As","Se","Br","Kr",
            "Rb","Sr","Y","Zr","Nb","Mo","Tc","Ru","Rh","Pd","Ag","Cd","In","Sn","Sb","Te","I","Xe",
            "Cs","Ba","La","Ce","Pr","Nd","Pm","Sm","Eu","Gd","Tb","Dy","Ho","Er","Tm","Yb","Lu",
            "Hf","Ta","W","Re","Os","Ir","Pt","Au","Hg","Tl","Pb","Bi","Po","At","Rn",
            "Fr","Ra","Ac","Th","Pa","U","Np","Pu","Am","Cm","Bk","Cf","Es","Fm","Md","No","Lr",
            "Rf","Db","Sg","Bh","Hs","Mt","Ds","Rg","Cn","Nh","Fl","Mc","Lv","Ts","Og"};
    /**
     * Parallel to symbole: gewichte[i] belongs to symbole[i], because mol_weight finds the index
     * by symbol and reads both weight arrays with it. Adding or removing an entry in only one
     * array shifts every later element.
     */
    static final double[] gewichte={
            1.008,4.002602,6.94,9.0121831,10.81,12.011,14.007,15.999,18.998403163,20.1797,
            22.98976928,24.305,26.9815384,28.085,30.973761998,32.06,35.45,39.948,
            39.0983,40.078,44.955908,47.867,50.9415,51.9961,54.938043,55.845,58.933194,58.6934,
            63.546,65.38,69.723,72.630,74.921595,78.971,79.904,83.798,
            85.4678,87.62,88.90584,91.224,92.90637,95.95,98,101.07,102.90549,106.42,107.8682,
            112.414,114.818,118.710,121.760,127.60,126.90447,131.293,
            132.90545196,137.327,138.90547,140.116,140.90766,144.242,145,150.36,151.964,157.25,
            158.925354,162.500,164.930329,167.259,168.934219,173.045,174.9668,
            178.486,180.94788,183.84,186.207,190.23,192.217,195.084,196.966570,200.592,204.38,
            207.2,208.98040,209,210,222,
            223,226,227,232.0377,231.03588,238.02891,237,244,243,247,247,251,252,257,258,259,266,
            267,268,269,270,269,278,281,282,285,286,289,290,293,294,294};
    /**
     * An entry of exactly 0 makes mol_weight fall back to gewichte with a warning. An element
     * without an isotope mass must therefore keep its 0 so the indices stay aligned.
     */
    static final double[] isotopenmassen={
            1.00782503,4.00260325,7.0160034,9.0121831,11.0093054,12.0,14.0030740,15.9949146,
            18.9984032,19.9924402,22.9897693,23.9850417,26.9815384,27.9769265,30.9737620,
            31.9720711,34.9688527,39.9623831,
            38.9637065,39.9625909,44.9559083,47.9479409,50.9439570,51.9405062,54.9380439,
            55.9349363,58.9331943,57.9353424,62.9295977,63.9291420,68.9255735,73.9211778,
            74.9215946,79.9165218,78.9183376,83.9114977,
            84.9117897,87.9056125,88.9058403,89.9046977,92.9063730,97.9054048,0,101.9043441,
            102.9054980,105.9034804,106.9050916,113.9033651,114.9038788,119.9022016,120.9038120,
            129.9062228,126.9044719,131.9041551,
            132.9054520,137.9052470,138.9063563,139.9054431,140.9076576,141.9077290,0,
            151.9197397,152.9212380,157.9241123,158.9253547,163.9291819,164.9303288,165.9302995,
            168.9342179,173.9388664,174.9407752,
            179.9465570,180.9479958,183.9509309,186.9557501,191.9614770,192.9629216,194.9647917,
            196.9665688,201.9706434,204.9744278,207.9766525,208.9803991,0,0,0,
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * The one order of every sum formula: C, H, then the others alphabetically.
     */
    static final Comparator<String> reihenfolge=Comparator.comparing(
            (String s) -> s.equals("C") ? "0" : s.equals("H") ? "1" : s);

    /**
     * Wires the views from activity_main and makes this activity the calculate button's click
     * handler; onResume fills the formula field later.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        editTextFormel=findViewById(R.id.editTextFormel);
        textViewResult1=findViewById(R.id.textViewResult1);
        textViewResult2=findViewById(R.id.textViewResult2);
        textViewSum=findViewById(R.id.textViewSum);
        textViewError=findViewById(R.id.textViewError);
        textViewWarnings=findViewById(R.id.textViewWarnings);
        Button buttonCalc=findViewById(R.id.buttonCalc);
        buttonCalc.setOnClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // A formula loaded in the store shows here after Back.
        editTextFormel.setText(eingegebeneFormel);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Saves the field before any menu action, so the screen opened next can read the current
        // formula through getEingegebeneFormel.
        setEingegebeneFormel(editTextFormel.getText().toString());
        switch (item.getItemId()) {
            case R.id.menu_formulas:
                startActivity(new Intent(this, MyMenuActivity.class));
                return true;
            case R.id.menu_reactions:
                startActivity(new Intent(this, ReactionsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View v) {
        String eingabe=editTextFormel.getText().toString();
        // One-slot array used as an out parameter: mol_weight writes the formatted weight into
        // mw[0].
        String[] mw=new String[1];
        // Stored before any check, so a formula with errors is still carried to the other screens
        // and shown again in onResume.
        setEingegebeneFormel(eingabe);
        error_reset(textViewError, textViewWarnings);
        textViewResult1.setText("");
        textViewResult2.setText("");
        // A leading number multiplies the whole formula: "2HCl" becomes "*2HCl", which
        // formel_normieren turns into "(HCl)2".
        if (eingabe.length()>0 && ReactionsActivity.isdigit(eingabe.charAt(0))) eingabe="*"+eingabe;
        // formel_normieren stops at '\0' or at laenge, whichever comes first; the length passed
        // next counts this terminator.
        eingabe=eingabe+'\0';
        String normiert=formel_normieren(eingabe, eingabe.length());
        // Shown before the bracket check, so an unbalanced formula such as "(CH3" still shows its
        // sum formula CH3 next to the error.
        getsummenformel(normiert, textViewSum);
        int klammerCount=klammertest(normiert);
        // klammertest returns opening minus closing brackets, so a negative count means one
        // closing bracket too many.
        if (klammerCount<0)
            errorstring="missing ( or [";
        else if (klammerCount>0)
            errorstring="missing ) or ]";
        else {
            // The standard-weight text is copied out before the second call overwrites mw[0] with
            // the isotope-mass result.
            mol_weight(normiert, mw, 0);
            String resultat1=mw[0];
            mol_weight(normiert, mw, 1);
            // Any of the three parses may have set errorstring (unknown element or character).
            // Then both result fields stay empty, while the sum formula is still shown.
            if (errorstring.length()==0) {
                textViewResult1.setText(resultat1);
                textViewResult2.setText(mw[0]);
            }
        }
        textViewError.setText(errorstring);
        textViewWarnings.setText(warningstring);
    }

    /*----------------------------------------*/
    static String getEingegebeneFormel() {
        return eingegebeneFormel;
    }
    /*----------------------------------------*/
    static void setEingegebeneFormel(String formel) {
        eingegebeneFormel=formel;
    }
    /*----------------------------------------*/
    static void error_reset(TextView fehler, TextView warnung) {
        // Null views are allowed, so callers without these views, such as the tests, can clear
        // just the two strings.
        errorstring="";
        warningstring="";
        if (fehler!=null) fehler.setText("");
        if (warnung!=null) warnung.setText("");
    }
    /*----------------------------------------*/
    /**
     * eingabe ends in '\0', which laenge counts. Drops blanks and the bond signs '-', '=', '~'. A part
     * after '*' is multiplied by its leading number and put in brackets: "CuSO4*5H2O" gives
     * "CuSO4(H2O)5".
     */
    static String formel_normieren(String eingabe, int laenge) {
        // Copies up to the first '\0', dropping blanks and bond signs. The '\0' itself is not
        // copied, so the returned string has no terminator.
        StringBuilder ohneBindungen=new StringBuilder();
        for (int i=0; i<laenge && eingabe.charAt(i)!='\0'; ++i)
            if (" -=~".indexOf(eingabe.charAt(i))<0) ohneBindungen.append(eingabe.charAt(i));
        // A limit of -1 keeps trailing empty parts, so "H2O*" gives "H2O" and "". teile[0], the
        // text before the first '*', is kept unchanged.
        String[] teile=ohneBindungen.toString().split("\\*", -1);
        StringBuilder normiert=new StringBuilder(teile[0]);
        for (int t=1; t<teile.length; ++t) {
            // z counts the part's leading digits, which become the multiplier written after the
            // closing bracket. With no digits, the part is bracketed with no number, which counts
            // as 1.
            int z=0;
            while (z<teile[t].length() && ReactionsActivity.isdigit(teile[t].charAt(z))) ++z;
            // A part that is empty or only digits is dropped entirely, so "H2O*5" gives "H2O".
            if (z<teile[t].length())
                normiert.append('(').append(teile[t].substring(z)).append(')').append(teile[t], 0, z);
        }
        return normiert.toString();
    }
    /*----------------------------------------*/
    static int klammertest(String formel) {
        // Only the net balance is counted, and round and square brackets count alike: "((CH3)"
        // gives 1 and "CH3)]" gives -2.
        int klammerCount=0;
        for (char c : formel.toCharArray()) {
            if (c=='(' || c=='[') ++klammerCount;
            if (c==')' || c==']') --klammerCount;
        }
        return klammerCount;
    }
    /*----------------------------------------*/
    /**
     * Counts each symbol of a normalised formula, brackets multiplied out. A character that is no
     * part of a formula sets errorstring. Unmatched brackets count as if closed at the end.
     */
    static Map<String, Integer> atomeZaehlen(String normierteFormel) {
        // The scan stops at the first '\0', and f[i+1] and the digit checks read past each symbol,
        // so the array must end in '\0'.
        char[] f=ReactionsActivity.stringToChar(normierteFormel);
        // Stack of counts. Index 0 collects the whole formula, each opening bracket pushes a map
        // for its contents, and the top map receives each counted element or closed group.
        ArrayList<Map<String, Integer>> gruppen=new ArrayList<>();
        // Every map is ordered by reihenfolge, so the final map already iterates in the order
        // getsummenformel writes.
        gruppen.add(new TreeMap<>(reihenfolge));
        int i=0;
        while (f[i]!='\0') {
            Map<String, Integer> teil=new TreeMap<>(reihenfolge);
            if (f[i]=='(' || f[i]=='[') {
                gruppen.add(teil);
                ++i;
                continue;
            }
            // The popped group is multiplied by the number after the bracket and merged into the
            // enclosing group. In "[Co(NH3)6]Cl3", {N1,H3} times 6 goes into the Co group, and
            // that group times 1 into the whole formula.
            if (f[i]==')' || f[i]==']') {
                // A closing bracket too many closes nothing; klammertest reports it.
                if (gruppen.size()>1) teil=gruppen.remove(gruppen.size()-1);
                ++i;
            } else if (ReactionsActivity.isupper(f[i])) {
                // A symbol is one capital letter, plus the next letter if it is lowercase, so "Co"
                // is one symbol but "CO" is C then O. Only mol_weight checks whether the symbol
                // exists.
                String symbol=ReactionsActivity.islower(f[i+1]) ? ""+f[i]+f[i+1] : ""+f[i];
                teil.put(symbol, 1);
                i+=symbol.length();
            } else {
                // The character is skipped without a count. A digit or lowercase letter that
                // follows no symbol or bracket also ends up here.
                errorstring="unknown character "+f[i++];
                continue;
            }
            // getZahl reads the number after an element or closing bracket, and its digits are
            // then skipped; with no number the count is 1.
            int anzahl=ReactionsActivity.isdigit(f[i]) ? ReactionsActivity.getZahl(f, i) : 1;
            while (ReactionsActivity.isdigit(f[i])) ++i;
            hinzufuegen(gruppen, teil, anzahl);
        }
        // So "(CH3" counts as CH3, which onClick shows beside the bracket error.
        while (gruppen.size()>1)
            hinzufuegen(gruppen, gruppen.remove(gruppen.size()-1), 1);
        return gruppen.get(0);
    }
    /*----------------------------------------*/
    private static void hinzufuegen(ArrayList<Map<String, Integer>> gruppen, Map<String, Integer> teil, int anzahl) {
        // Adds each count of teil, times anzahl, to the top map, summing with counts already
        // there. Merging {H2,O1} times 5 into {Cu1,S1,O4} gives O 9 and H 10.
        Map<String, Integer> ziel=gruppen.get(gruppen.size()-1);
        teil.forEach((symbol, n) -> ziel.merge(symbol, n*anzahl, Integer::sum));
    }
    /*----------------------------------------*/
    /**
     * Each element once with its total count in the order C, H, then alphabetically; a count of 1
     * is not written. "H~NH-CH2-CO~OH" gives "C2H5NO2". A view that is given shows the result.
     */
    static String getsummenformel(String normierteFormel, TextView ausgabe) {
        // The counts come from atomeZaehlen, whose map already iterates in reihenfolge order; an
        // empty formula gives the empty string.
        StringBuilder summenformel=new StringBuilder();
        atomeZaehlen(normierteFormel).forEach((symbol, anzahl) ->
                summenformel.append(symbol).append(anzahl==1 ? "" : ""+anzahl));
        if (ausgabe!=null) ausgabe.setText(summenformel);
        return summenformel.toString();
    }
    /*----------------------------------------*/
    /**
     * Sum of count x mass: isotopen 0 uses standard atomic weights, 1 the most abundant isotope.
     * mw[0] gets the result as text. An unknown symbol sets errorstring and adds nothing.
     */
    static double mol_weight(String normierteFormel, String[] mw, int isotopen) {
        // Each call parses afresh, so parse errors are set again. A partly unknown formula still
        // returns the sum of its known atoms: "H2O?" gives 18.015.
        double summe=0.0;
        for (Map.Entry<String, Integer> e : atomeZaehlen(normierteFormel).entrySet()) {
            // The position in symbole is the index into both weight arrays.
            int z=Arrays.asList(symbole).indexOf(e.getKey());
            if (z<0) {
                errorstring="unknown element "+e.getKey();
            } else if (isotopen==1 && isotopenmassen[z]==0) {
                warningstring="no stable isotope of "+e.getKey()+": standard weight used";
                summe+=e.getValue()*gewichte[z];
            } else {
                // H2O with isotopen 0 gives 2 x 1.008 + 15.999 = 18.015; with isotopen 1 it gives
                // 2 x 1.00782503 + 15.9949146 = 18.01056466.
                summe+=e.getValue()*(isotopen==1 ? isotopenmassen[z] : gewichte[z]);
            }
        }
        // Four decimals: 18.015 becomes "18.0150" and 18.01056466 becomes "18.0106". String.format
        // without a Locale uses the default locale's decimal sign.
        mw[0]=String.format("%.4f", summe);
        return summe;
    }
}
/*========================================================*/
