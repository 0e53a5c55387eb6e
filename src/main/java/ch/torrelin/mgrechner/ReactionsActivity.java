/*
 * Computes the mass of a product formed from two reactants minus a leaving group, both as plain
 * molecular weight and in the isotope mode of MainActivity.mol_weight, and derives the product's
 * sum formula. The first reactant starts from MainActivity's current formula, and a spinner fills
 * the second reactant and the leaving group from paired linker tables. onClick runs each input
 * through calc_mol_weight, which normalizes the formula, stores its sum formula in a static field
 * and collects errors into errorflag, errorstring and warningstring. summenformelsubtrahieren then
 * removes the leaving group's sum formula, element by element, from the combined reactant sum
 * formula.
 */
package ch.torrelin.mgrechner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class ReactionsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    static EditText editText2;
    static EditText editText3;
    static EditText editText4;
    static int linkerNr =0;
    /**
     * Hold the normalized and sum formula of the most recent calc_mol_weight call. Each call
     * overwrites them, so callers must read them right after the call they belong to.
     */
    static String textNormierteFormel, textSummenFormel;
    /**
     * Entry n of linkerFormeln pairs with entry n of linkerAbgang. Spinner position n+1 selects
     * them, and position 0 means no linker.
     */
    final static String[] linkerFormeln={ "ICH2-CO-NH-C6H4-N=N-C6H4-NH-CO-CH2I",
            "ClCH2-CO-NH-C6H3(SO3H)-N=N-C6H3(SO3H)-NH-CO-CH2Cl",
            "ClCH2-CO-NH-C6H2Cl2-N=N-C6H2Cl2-NH-CO-CH2Cl"};
    final static String[] linkerAbgang={ "2HI", "2HCl", "2HCl" };
    /**
     * errorflag counts errors since the last error_reset, while errorstring keeps only the latest
     * message.
     */
    static String errorstring=null, warningstring=null;
    static int errorflag=0;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reactions);
        
        // set text fields
        editText2=findViewById(R.id.editText2);
        editText3=findViewById(R.id.editText3);
        editText4=findViewById(R.id.editText4);

        //set startformula to edit 1
        String str=MainActivity.getEingegebeneFormel();
        // A leading ~ is completed with H and a trailing ~ with OH before the formula is shown as
        // the first reactant.
        if (str.length()>0) {
            if (str.charAt(0)=='~')
                str="H"+str;
            if (str.charAt(str.length()-1)=='~')
                str=str+"OH";
        }
        editText2.setText(str);

        // set button click listener
        Button button6=findViewById( R.id.button6 );
        button6.setOnClickListener( this );

        //setup dropdown for partner
        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.linkerName, android.R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override public void onClick(View v) {
        String  resultat1="", resultat2="";
        double          ru1, ru2, ru3, ru1iso, ru2iso, ru3iso;
        String          summenformel1, summenformel2, summenformel3, summen;

        TextView textOutput1= findViewById(R.id.textViewResult1);
        TextView textOutput2= findViewById(R.id.textViewResult2);
        TextView textOutput3= findViewById(R.id.textViewSum);
        TextView textOutputWarn= findViewById(R.id.textViewWarnings);

        EditText editTextEdukt1= findViewById(R.id.editText2);
        EditText editTextEdukt2= findViewById(R.id.editText4);
        EditText editTextAbgang= findViewById(R.id.editText3);
        String edukt1= editTextEdukt1.getText().toString();
        // Empty fields become a single space so the charAt(0) checks below never see an empty
        // string.
        if (istleer(edukt1)) edukt1=" ";
        String edukt2= editTextEdukt2.getText().toString();
        if (istleer(edukt2)) edukt2=" ";
        String abgang= editTextAbgang.getText().toString();
        if (istleer(abgang)) abgang=" ";
        // A formula starting with a digit gets a * prefix before it reaches the formula code.
        if (isdigit(edukt1.charAt(0))) edukt1="*"+edukt1;
        if (isdigit(edukt2.charAt(0))) edukt2="*"+edukt2;
        if (isdigit(abgang.charAt(0))) abgang="*"+abgang;

        // Must precede the weight calls, because calc_mol_weight and fehler1 only ever increment
        // errorflag.
        error_reset( );
        ru1= calc_mol_weight(edukt1, false);
        ru2= calc_mol_weight(edukt2,false);
        ru3= calc_mol_weight(abgang, false);


        // The isotope pass and the sum formula run only if all three plain passes succeeded;
        // otherwise both result fields stay empty.
        if (errorflag == 0) {
            ru1iso = calc_mol_weight(edukt1, true);
            // Each sum formula is captured right after its own call, since the next call
            // overwrites textSummenFormel.
            summenformel1= textSummenFormel;
            ru2iso = calc_mol_weight(edukt2, true);
            summenformel2= textSummenFormel;
            ru3iso = calc_mol_weight(abgang, true);
            summenformel3 = textSummenFormel;

            // Product mass is reactant 1 plus reactant 2 minus the leaving group; for example, 100
            // + 50 - 18 gives 132, shown to four decimals.
            resultat1=String.format("%.4f", ru1+ru2-ru3);
            resultat2=String.format("%.4f", ru1iso+ru2iso-ru3iso);

            // The two sum formulas are concatenated and passed through calc_mol_weight only to
            // normalize them into one sum formula. The leaving group's formula is then subtracted
            // from it.
            summen=summenformel1+summenformel2;
            calc_mol_weight(summen, false); //rechnet die normierte formel
            summen= textSummenFormel;
            summen=summenformelsubtrahieren(summen, summenformel3);
            textOutput3.setText(summen);
        } else
            textOutput3.setText("");

        textOutput1.setText(resultat1);
        textOutput2.setText(resultat2);

        // Errors, including those raised by the subtraction above, take precedence over warnings.
        if (errorflag!=0) {
            textOutputWarn.setText(errorstring);
        } else
            if (!istleer(warningstring))
            textOutputWarn.setText(warningstring); //bloss warnings
            else
                textOutputWarn.setText("");
    }

    /**
     * Subtracts the subtrahend's element counts from the minuend in one parallel pass, expecting
     * its elements in the same order as in the minuend. Each minuend element is either matched
     * with the current subtrahend element or copied unchanged with its count. A remaining count of
     * 0 drops the element, and a count of 1 omits the digit. Example: C6H12O6 minus H2O copies C6,
     * turns H12 into H10 and O6 into O5, giving C6H10O5. A too-large count or leftover subtrahend
     * sets an error, but the rest of the result is still built.
     */
    static String summenformelsubtrahieren ( String minuend, String subtrahend ) {
        int i, j, k, ir1, nr1, nr2;
        char str1[], str2[];
        char zahl[];
        char ziel[];

        str1= stringToChar(minuend);
        str2= stringToChar(subtrahend);
        ziel=new char[minuend.length()+4];
        i=j=k=0;
        while (str1[i] != '\0') {
            // An uppercase letter not followed by a lowercase one is a one-letter symbol; its
            // count is the following digits, or 1 if there are none.
            if (isupper(str1[i])  &&  ! islower (str1[i+1])) {
                if (isupper(str2[j])  &&  ! islower (str2[j+1])  && str2[j]==str1[i]) {
                    if (isdigit(str1[i+1])) nr1=getZahl(str1,i+1); else nr1=1;
                    if (isdigit(str2[j+1])) nr2=getZahl(str2,j+1); else nr2=1;
                    if (nr2>nr1)
                        fehler1 ( "Error: cant subtract " + str2[j]);
                    else if (nr2<nr1) {
                        ziel[k++]=str1[i];
                        if (nr1-nr2>1) {
                            zahl = intToCstring(nr1 - nr2);
                            for (ir1 = 0; zahl[ir1] != '\0'; ++ir1)
                                ziel[k++] = zahl[ir1];
                        }
                    }
                    ++j;
                    while (isdigit(str2[j])) ++j; //skip ziffer
                } else {
                    ziel[k++]=str1[i];
                    ir1=i+1;
                    while (isdigit(str1[ir1]))
                        ziel[k++]=str1[ir1++];
                }
                ++i;
                while (isdigit(str1[i])) ++i; //skip ziffer
            } else {
                // Otherwise the current character and the next one are handled as a two-letter
                // symbol and compared pairwise with the subtrahend.
                if ( str2[j] == str1[i] && str2[j + 1] == str1[i + 1]) {
                    if (isdigit(str1[i+2])) nr1=getZahl(str1,i+2); else nr1=1;
                    if (isdigit(str2[j+2])) nr2=getZahl(str2,j+2); else nr2=1;
                    if (nr2>nr1)
                        fehler1 ( "Error: cant subtract " + str2[j]+str2[j+1]);
                    else if (nr2<nr1) {
                        ziel[k++] = str1[i];
                        ziel[k++] = str1[i + 1];
                        if (nr1-nr2>1) {
                            zahl = intToCstring(nr1 - nr2);
                            for (ir1 = 0; zahl[ir1] != '\0'; ++ir1)
                                ziel[k++] = zahl[ir1];
                        }
                    }
                    j += 2;
                    while (isdigit(str2[j])) ++j; //skip ziffer
                } else {
                    ziel[k++] = str1[i];
                    ziel[k++] = str1[i + 1];
                    ir1=i+2;
                    while (isdigit(str1[ir1]))
                        ziel[k++]=str1[ir1++];
                }
                i += 2;
                while (isdigit(str1[i])) ++i; //skip ziffer
            }
        }

        // Any subtrahend text the walk did not consume is reported as not subtractable.
        if (str2[j]!='\0')
            fehler1 ( "Error: cant subtract " + charToString2(str2,j));
        ziel[k]='\0';
        return charToString(ziel);
    }

    /*----------------------------------------*/
    static boolean isupper (char c) {
        return (c>='A' && c<='Z');
    }
    /*----------------------------------------*/
    static boolean islower (char c) {
        return (c>='a' && c<='z');
    }
    /*----------------------------------------*/
    static char[] intToCstring ( int i ) {
        int j, k;
        char[] summzahl=new char[12];
        j=0;
        k=12;
        if (i<0)
           summzahl[j++]='-';
        // Digits are written backward from the end of the 12-char buffer, then moved to the front
        // and NUL-terminated; 10 becomes '1','0','\0'. Zero produces just the terminator.
        while (i>0  && k>1) {
            summzahl[--k]=(char)(i%10+'0');
            i=i/10;
        }
        while (k<12) summzahl[j++]=summzahl[k++];
        summzahl[j]='\0';
        return summzahl;
    }
    /*----------------------------------------*/
    static int getZahl(char[] eingabe, int j) {
        int haf = 0; // wird die entstehende Zahl enthalten
        // Reads consecutive decimal digits starting at index j; for "H12O" and j=1 it returns 12.
        // The scan stops at the '\0' terminator of arrays built by stringToChar.
        while (isdigit(eingabe[j])) {
            haf = haf*10 + eingabe[j]-'0';
            ++j;
        }
        return haf;
    }
    /*----------------------------------------*/
    static char[] stringToChar ( String seingabe) {
        int i, imax;
        if (seingabe==null) imax=0; else imax=seingabe.length();
        // One extra slot holds the '\0' terminator that all char-array loops here stop at; null
        // yields just the terminator.
        char ausg[]=new char[imax+1];
        for (i=0;i<imax;++i)
            ausg[i]=seingabe.charAt(i);
        ausg[i]='\0';
        return ausg;
    }
    /*----------------------------------------*/
    static String charToString(char[] ceingabe) {
        String s="";
        int i;
        // Copies characters up to the first '\0'; charToString2 does the same starting from index
        // j.
        for (i=0;ceingabe[i]!='\0';++i)
            s=s+ceingabe[i];
        return s;
    }
    /*----------------------------------------*/
    static String charToString2(char[] ceingabe, int j) {
        String s="";
        while (ceingabe[j]!='\0')
            s=s+ceingabe[j++];
        return s;
    }
    /*----------------------------------------*/
    static boolean isdigit ( char ch) {
        if (ch>='0'  &&  ch<='9') return true; else return false;
    }
    /*----------------------------------------*/
    static boolean istleer (String s) {
        // Null, empty, or starting with '\0' all count as empty.
        return (s==null ? true : s.length() == 0 ? true : s.charAt(0) == '\0');
    }
    /*----------------------------------------*/
    static double calc_mol_weight ( String muw_eingabe, boolean is_isotopen ) {
        int klammerCount;
        double molweight=0.0;
        // The terminator is appended before normalizing, and the length passed includes it.
        muw_eingabe= muw_eingabe +'\0';
        String[] mw=new String[1];
        textNormierteFormel = MainActivity.formel_normieren(muw_eingabe, muw_eingabe.length());
        textSummenFormel = MainActivity.getsummenformel(textNormierteFormel, null);
        // A negative bracket balance is reported as a missing opener and a positive one as a
        // missing closer. In both cases no weight is computed and 0.0 is returned.
        klammerCount=MainActivity.klammertest(textNormierteFormel);
        if (klammerCount <0)
            fehler1("missing ( or [");
        else
            if (klammerCount>0)
                fehler1("missing ) or ]");
            else {
                molweight = MainActivity.mol_weight(textNormierteFormel, mw, is_isotopen ? 1:0);
                // Errors and warnings from MainActivity are copied into this class's own fields so
                // onClick can show them.
                if (! istleer(MainActivity.errorstring)) {
                    errorstring=  MainActivity.errorstring;
                    ++errorflag;
                }
                if (! istleer(MainActivity.warningstring)) {
                    warningstring=MainActivity.warningstring;
                }
            }
        return molweight;
    }



    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        linkerNr=position;
        // Position 0 clears both fields; position n loads linker n-1 and its leaving group.
        if (linkerNr >0) {
            editText4.setText(linkerFormeln[linkerNr -1]);
            editText3.setText(linkerAbgang[linkerNr -1]);
        } else {
            editText4.setText("");
            editText3.setText("");
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }
   /*................................................................*/
    static void error_reset() {
        // Clears MainActivity's error state as well as this class's, since calc_mol_weight copies
        // its errors and warnings from there.
        MainActivity.error_reset(null, null);
        errorflag = 0;
        errorstring = "";
        warningstring = "";
    }

    /*..............................................................*/
    static void fehler1 ( String fehlerTxt) {
        // Later errors replace the message but keep adding to the count.
        errorstring= fehlerTxt;
        ++errorflag;
    }


}
/*========================================================*/
