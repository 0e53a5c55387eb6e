/*
 * Saves, loads and deletes formulas in the private preferences file "MGRECHNER", keyed by a typed
 * name or by numbered slot keys "name1", "name2" and so on. onCreate shows MainActivity's current
 * formula, wires the four buttons to onClick and calls findSaveName. findSaveName puts the first
 * free slot in the save hint and the slot before it in the load and delete hints. Loading through
 * the hint then steps through filled slots with findLastLoadName and findFirstLoadName, which
 * share the static loadNr and loadNrDirection. Delete keeps the removed entry in static fields so
 * Undo can write it back once.
 */
package ch.torrelin.mgrechner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MyMenuActivity extends Activity implements View.OnClickListener {
    private static TextView textViewFormel;
    private static TextView textViewStatus;
    private static EditText nameToLoad;
    private static EditText nameToSave;
    private static EditText nameToDelete;
    /**
     * Single-level undo buffer holding the value and key of the last deleted entry. Both are
     * cleared after a restore or a failed delete, and being static they outlive this activity
     * instance.
     */
    private static String justDeleted="";
    private static String justDeletedName="";
    /**
     * Slot number currently in the load hint, and the way hint loading walks from it: 0 steps
     * toward name1, 1 steps upward.
     */
    private static int loadNr=0;
    private static int loadNrDirection=0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymenu);
        
        //set text fields
        textViewFormel=findViewById(R.id.textViewAktuelleFormel);
        textViewFormel.setText(MainActivity.getEingegebeneFormel());
        nameToLoad= findViewById(R.id.editTextNameToLaod);
        nameToSave= findViewById(R.id.editTextNameToSave);
        nameToDelete= findViewById(R.id.editTextNameToDelete);

        //set buttons
        Button buttonSave=findViewById( R.id.buttonSave );
        buttonSave.setOnClickListener( this );
        Button buttonLoad=findViewById( R.id.buttonLoad );
        buttonLoad.setOnClickListener( this );
        Button buttonDelete=findViewById( R.id.buttonDelete );
        buttonDelete.setOnClickListener( this );
        Button buttonUndo=findViewById(R.id.buttonUndo);
        buttonUndo.setOnClickListener(this);

        textViewStatus=findViewById(R.id.textViewStatus);

        // Runs last because it writes hints into the three name fields looked up above.
        findSaveName();
    }
    /*-------------------------------------------------------*/
    private void findSaveName () {
        // find unused nr for saving formulas
        SharedPreferences pref;
        String saveName, str="MGRECHNER";
        int iname=1;
        pref=getSharedPreferences(str, MODE_PRIVATE);
        // No upper bound: the scan stops at the first key whose value is missing or empty, so a
        // stored empty string also counts as free. With name1 to name3 filled, the save hint
        // becomes name4 and the load and delete hints name3, with loadNr 3 and direction 0. With
        // nothing stored, all hints are name1 and direction 1.
        for (iname=1;;++iname) {
            saveName="name"+iname;
            str=pref.getString(saveName, "");
            if (str.length()==0) {
                nameToSave.setHint(saveName);
                if (iname>1) {
                    saveName="name"+(iname-1);
                    loadNrDirection=0;
                    loadNr=iname-1;
                } else {
                    saveName="name"+iname;
                    loadNrDirection=1;
                    loadNr=iname;
                }
                nameToLoad.setHint(saveName);
                nameToDelete.setHint(saveName);
                break;
            }
        }
    }

    /**
     * Scans upward from istart through name99 for the first non-empty slot. On success it moves
     * the load hint and loadNr there; otherwise both stay unchanged and false is returned.
     */
    private boolean findFirstLoadName (int istart) {
        boolean found=false;
        int i;
        SharedPreferences pref;
        String saveName="", str="MGRECHNER";

        pref=getSharedPreferences(str, MODE_PRIVATE);
        for (i=istart;i<100;++i) {
            saveName = "name" + i;
            str = pref.getString(saveName, "");
            if (str.length()>0)
                break;
        }
        if (i<100) {
            nameToLoad.setHint(saveName);
            loadNr = i;
            found=true;
        }
        return found;
    }


    /**
     * Mirror of findFirstLoadName, scanning downward from istart to name1; an istart below 1 finds
     * nothing.
     */
    private boolean findLastLoadName (int istart) {
        boolean found=false;
        int i;
        SharedPreferences pref;
        String saveName="", str="MGRECHNER";

        pref=getSharedPreferences(str, MODE_PRIVATE);
        for (i=istart;i>0;--i) {
            saveName = "name" + i;
            str = pref.getString(saveName, "");
            if (str.length()>0)
                break;
        }
        if (i>0) {
            nameToLoad.setHint(saveName);
            loadNr = i;
            found=true;
        }
        return found;
    }

    @Override public void onClick(View v) {
        boolean hintFlag;
        String str="", name, frm;
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        str="MGRECHNER";
        pref=getSharedPreferences(str, MODE_PRIVATE);
        switch(v.getId()) {
            case R.id.buttonSave:
                name= nameToSave.getText().toString();
                // The key is the typed name, else the current free-slot hint. The hints are
                // recomputed afterwards, since the slot may now be taken.
                if (name.length()==0)  name= nameToSave.getHint().toString();
                editor = pref.edit();
                editor.putString(name, MainActivity.getEingegebeneFormel());
                editor.apply();
                findSaveName();
                frm= getString(R.string.frm_saved);
                textViewStatus.setText(String.format(frm,name));
                break;
            case R.id.buttonLoad:
                name= nameToLoad.getText().toString();
                // The slot hint advances only when the hint, not a typed name, was loaded.
                hintFlag=false;
                if (name.length()==0) {
                    name=  nameToLoad.getHint().toString();
                    hintFlag=true;
                }
                String formula= pref.getString(name,"");
                if (formula.length()>0) {
                    textViewFormel.setText(formula);
                    MainActivity.setEingegebeneFormel(formula);
                    frm= getString(R.string.frm_loaded);
                    textViewStatus.setText(String.format(frm,name));
                    // Walks the filled slots like a pendulum. With name1 to name3 filled, loadNr 3
                    // and direction 0, repeated loads give name3, name2 and name1. Then the
                    // downward search fails, the direction flips and the hint goes to name2, then
                    // name3, and back down. If no filled slot is found either way, the hint stays
                    // where it was.
                    if (hintFlag) {
                        if (loadNrDirection == 0) {
                            if (loadNr>=2 && findLastLoadName(loadNr - 1))
                                ;
                            else {
                                loadNrDirection = 1;
                                findFirstLoadName(loadNr+1);
                            }
                        } else {
                            if (findFirstLoadName(loadNr + 1))
                                ;
                            else {
                                loadNrDirection = 0;
                                if (loadNr>1) {
                                    findLastLoadName(loadNr - 1);
                                } else
                                    findLastLoadName(1);
                            }
                        }
                    }
                } else {
                    frm= getString(R.string.frm_notfound);
                    textViewStatus.setText(String.format(frm,name));
                }
                break;
             case R.id.buttonUndo:
                 // Restores only when both buffer parts are set, then clears them, so a second
                 // Undo reports nothing to undo. Hints are recomputed because the slot is filled
                 // again.
                 if (justDeleted.length()>0  &&   justDeletedName.length()>0) {
                     editor = pref.edit();
                     editor.putString(justDeletedName, justDeleted);
                     editor.apply();
                     textViewStatus.setText(justDeleted + " undeleted");
                     justDeletedName="";
                     justDeleted="";
                     findSaveName();
                 } else {
                     textViewStatus.setText("nothing to undo");
                 }
                 break;
            case R.id.buttonDelete: {
                name = nameToDelete.getText().toString();
                if (name.length() == 0) name = nameToDelete.getHint().toString();
                if (name.length()>0) {
                    // The stored value doubles as the undo buffer. An empty or missing value means
                    // not found and clears the buffer, so an earlier deletion can no longer be
                    // undone.
                    justDeleted=pref.getString(name,"");
                    if (justDeleted.length() == 0) {
                        frm= getString(R.string.frm_notfound);
                        textViewStatus.setText(String.format(frm,name));
                        justDeletedName = "";
                        justDeleted = "";
                    } else {
                        justDeletedName = name;
                        editor = pref.edit();
                        editor.remove(name);
                        editor.apply();
                        textViewStatus.setText(justDeletedName+": " + justDeleted + " deleted");
                        // Recomputed so the freed slot can become the next save hint.
                        findSaveName();
                    }
                } else {
                    textViewStatus.setText("not deleted");
                }
                break;
            }
        }
    }
}
/*========================================================*/
