/*
 * Shows a settings screen of 35 labelled checkboxes in five titled groups and keeps their checked
 * states between visits in the private SharedPreferences file "Set_prefs". onCreate inflates the
 * layout, applies fonts, looks up every checkbox into a field and sets each one from its boolean
 * key, ch_N from "cN". onBackPressed copies each checkbox state back under the same key and
 * commits before the screen closes. The fields sp, editor and ch_1..ch_35 are filled in onCreate
 * and read in onBackPressed, so saving depends on onCreate having run first. In the shown code,
 * pressing back is the only path that writes, so leaving the screen any other way keeps the
 * earlier stored values.
 */
package ir.gardetra.atabataliat;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

public class Activity_pack extends AppCompatActivity{


    /**
     * Preference file handle and its one editor, both created in onCreate; the editor gathers the
     * 35 puts made in onBackPressed and writes them together at commit.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Fields rather than locals because onBackPressed must read the same views later; the number
     * in each name is the number in its preference key and its layout id.
     */
    CheckBox ch_1,ch_2,ch_3,ch_4,ch_5,ch_6,ch_7,ch_8,ch_9,ch_10,ch_11,ch_12,ch_13,ch_14,ch_15,ch_16,
            ch_17,ch_18,ch_19,ch_20,ch_21,ch_22,ch_23,ch_24,ch_25,ch_26,ch_27,ch_28,ch_29,ch_30,ch_31,
            ch_32,ch_33,ch_34,ch_35;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, otherwise every lookup
        // returns null and the first setTypeface or setChecked call throws.
        setContentView(R.layout.activity_pack);
        // Adds the fullscreen window flag after the content is set, hiding the status bar for this
        // screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The asset path is case-sensitive and must match the file under assets exactly; this one
        // Typeface object is shared by all 35 row labels and the five group titles.
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/koodak.TTF");
        // The file name and the keys "c1".."c35" must match between the load here and the save in
        // onBackPressed, or the stored choices will not come back.
        sp = getSharedPreferences("Set_prefs", MODE_PRIVATE);
        // One editor is created here and reused; nothing put into it reaches storage until commit
        // in onBackPressed.
        editor = sp.edit();


        // Row labels txt_r1..txt_r35, looked up only so they can get the custom font; their text
        // comes from the layout.
        TextView txt_1 =(TextView)findViewById(R.id.txt_r1);
        TextView txt_2 =(TextView)findViewById(R.id.txt_r2);
        TextView txt_3 =(TextView)findViewById(R.id.txt_r3);
        TextView txt_4 =(TextView)findViewById(R.id.txt_r4);
        TextView txt_5 =(TextView)findViewById(R.id.txt_r5);
        TextView txt_6 =(TextView)findViewById(R.id.txt_r6);
        TextView txt_7 =(TextView)findViewById(R.id.txt_r7);
        TextView txt_8 =(TextView)findViewById(R.id.txt_r8);
        TextView txt_9 =(TextView)findViewById(R.id.txt_r9);
        TextView txt_10=(TextView)findViewById(R.id.txt_r10);
        TextView txt_11 =(TextView)findViewById(R.id.txt_r11);
        TextView txt_12 =(TextView)findViewById(R.id.txt_r12);
        TextView txt_13 =(TextView)findViewById(R.id.txt_r13);
        TextView txt_14 =(TextView)findViewById(R.id.txt_r14);
        TextView txt_15 =(TextView)findViewById(R.id.txt_r15);
        TextView txt_16 =(TextView)findViewById(R.id.txt_r16);
        TextView txt_17 =(TextView)findViewById(R.id.txt_r17);
        TextView txt_18 =(TextView)findViewById(R.id.txt_r18);
        TextView txt_19= (TextView)findViewById(R.id.txt_r19);
        TextView txt_20 =(TextView)findViewById(R.id.txt_r20);
        TextView txt_21 =(TextView)findViewById(R.id.txt_r21);
        TextView txt_22 =(TextView)findViewById(R.id.txt_r22);
        TextView txt_23 =(TextView)findViewById(R.id.txt_r23);
        TextView txt_24 =(TextView)findViewById(R.id.txt_r24);
        TextView txt_25 =(TextView)findViewById(R.id.txt_r25);
        TextView txt_26=(TextView)findViewById(R.id.txt_r26);
        TextView txt_27 =(TextView)findViewById(R.id.txt_r27);
        TextView txt_28 =(TextView)findViewById(R.id.txt_r28);
        TextView txt_29 =(TextView)findViewById(R.id.txt_r29);
        TextView txt_30 =(TextView)findViewById(R.id.txt_r30);
        TextView txt_31 =(TextView)findViewById(R.id.txt_r31);
        TextView txt_32 =(TextView)findViewById(R.id.txt_r32);
        TextView txt_33 =(TextView)findViewById(R.id.txt_r33);
        TextView txt_34= (TextView)findViewById(R.id.txt_r34);
        TextView txt_35 =(TextView)findViewById(R.id.txt_r35);

        // The five group headings title_g1..title_g5; the local names skip txt_title4, so
        // txt_title5 holds title_g5.
        TextView txt_title0 =(TextView)findViewById(R.id.title_g1);
        TextView txt_title1 =(TextView)findViewById(R.id.title_g2);
        TextView txt_title2=(TextView)findViewById(R.id.title_g3);
        TextView txt_title3 =(TextView)findViewById(R.id.title_g4);
        TextView txt_title5 =(TextView)findViewById(R.id.title_g5);


        // Screen heading, styled separately from the rows and groups.
        TextView tvT =(TextView)findViewById(R.id.txt_set_title);


        txt_1.setTypeface(font); txt_2.setTypeface(font); txt_3.setTypeface(font); txt_4.setTypeface(font); txt_5.setTypeface(font); txt_6.setTypeface(font);
        txt_7.setTypeface(font); txt_8.setTypeface(font); txt_9.setTypeface(font); txt_10.setTypeface(font); txt_11.setTypeface(font); txt_12.setTypeface(font);
        txt_13.setTypeface(font); txt_14.setTypeface(font); txt_15.setTypeface(font); txt_16.setTypeface(font); txt_17.setTypeface(font); txt_18.setTypeface(font);
        txt_19.setTypeface(font); txt_20.setTypeface(font); txt_21.setTypeface(font); txt_22.setTypeface(font); txt_23.setTypeface(font); txt_24.setTypeface(font);
        txt_25.setTypeface(font); txt_26.setTypeface(font); txt_27.setTypeface(font); txt_28.setTypeface(font); txt_29.setTypeface(font); txt_30.setTypeface(font);
        txt_31.setTypeface(font); txt_32.setTypeface(font); txt_33.setTypeface(font); txt_34.setTypeface(font); txt_35.setTypeface(font);


        txt_title0.setTypeface(font); txt_title1.setTypeface(font); txt_title2.setTypeface(font); txt_title3.setTypeface(font); txt_title5.setTypeface(font);
        // The heading gets its typeface from Utils.SetFont with argument 5 instead of the asset
        // font used above.
        tvT.setTypeface(Utils.SetFont(this,5));


        // The layout ids mix "checkbox_r" and "checkBox_r" spellings; each must match the layout
        // exactly, since a wrong id returns null here and fails at the setChecked calls below.
        ch_1= (CheckBox)findViewById(R.id.checkbox_r1);
        ch_2=(CheckBox)findViewById(R.id.checkbox_r2);
        ch_3=(CheckBox)findViewById(R.id.checkbox_r3);
        ch_4=(CheckBox)findViewById(R.id.checkBox_r4);
        ch_5=(CheckBox)findViewById(R.id.checkBox_r5);
        ch_6=(CheckBox)findViewById(R.id.checkBox_r6);
        ch_7=(CheckBox)findViewById(R.id.checkBox_r7);
        ch_8=(CheckBox)findViewById(R.id.checkBox_r8);
        ch_9=(CheckBox)findViewById(R.id.checkBox_r9);
        ch_10=(CheckBox)findViewById(R.id.checkBox_r10);
        ch_11=(CheckBox)findViewById(R.id.checkBox_r11);
        ch_12=(CheckBox)findViewById(R.id.checkBox_r12);
        ch_13=(CheckBox)findViewById(R.id.checkBox_r13);
        ch_14=(CheckBox)findViewById(R.id.checkBox_r14);
        ch_15=(CheckBox)findViewById(R.id.checkBox_r15);
        ch_16=(CheckBox)findViewById(R.id.checkBox_r16);
        ch_17=(CheckBox)findViewById(R.id.checkBox_r17);
        ch_18=(CheckBox)findViewById(R.id.checkBox_r18);
        ch_19=(CheckBox)findViewById(R.id.checkBox_r19);
        ch_20=(CheckBox)findViewById(R.id.checkbox_r20);
        ch_21=(CheckBox)findViewById(R.id.checkbox_r21);
        ch_22=(CheckBox)findViewById(R.id.checkbox_r22);
        ch_23=(CheckBox)findViewById(R.id.checkBox_r23);
        ch_24=(CheckBox)findViewById(R.id.checkBox_r24);
        ch_25=(CheckBox)findViewById(R.id.checkBox_r25);
        ch_26=(CheckBox)findViewById(R.id.checkBox_r26);
        ch_27=(CheckBox)findViewById(R.id.checkbox_r27);
        ch_28=(CheckBox)findViewById(R.id.checkbox_r28);
        ch_29=(CheckBox)findViewById(R.id.checkbox_r29);
        ch_30=(CheckBox)findViewById(R.id.checkbox_r30);
        ch_31=(CheckBox)findViewById(R.id.checkbox_r31);
        ch_32=(CheckBox)findViewById(R.id.checkBox_r32);
        ch_33=(CheckBox)findViewById(R.id.checkBox_r33);
        ch_34=(CheckBox)findViewById(R.id.checkBox_r34);
        ch_35=(CheckBox)findViewById(R.id.checkBox_r35);


        // A missing key gives the default false, so on first launch or after the file is cleared
        // every box starts unchecked; if "c7" was saved as true, ch_7 starts checked.
        ch_1.setChecked(sp.getBoolean("c1",false)); ch_2.setChecked(sp.getBoolean("c2",false)); ch_3.setChecked(sp.getBoolean("c3",false));
        ch_4.setChecked(sp.getBoolean("c4",false)); ch_5.setChecked(sp.getBoolean("c5",false)); ch_6.setChecked(sp.getBoolean("c6",false));
        ch_7.setChecked(sp.getBoolean("c7",false)); ch_8.setChecked(sp.getBoolean("c8",false)); ch_9.setChecked(sp.getBoolean("c9",false));
        ch_10.setChecked(sp.getBoolean("c10",false)); ch_11.setChecked(sp.getBoolean("c11",false)); ch_12.setChecked(sp.getBoolean("c12",false));
        ch_13.setChecked(sp.getBoolean("c13",false)); ch_14.setChecked(sp.getBoolean("c14",false)); ch_15.setChecked(sp.getBoolean("c15",false));
        ch_16.setChecked(sp.getBoolean("c16",false)); ch_17.setChecked(sp.getBoolean("c17",false)); ch_18.setChecked(sp.getBoolean("c18",false));
        ch_19.setChecked(sp.getBoolean("c19",false)); ch_20.setChecked(sp.getBoolean("c20",false)); ch_21.setChecked(sp.getBoolean("c21",false));
        ch_22.setChecked(sp.getBoolean("c22",false)); ch_23.setChecked(sp.getBoolean("c23",false)); ch_24.setChecked(sp.getBoolean("c24",false));
        ch_25.setChecked(sp.getBoolean("c25",false)); ch_26.setChecked(sp.getBoolean("c26",false)); ch_27.setChecked(sp.getBoolean("c27",false));
        ch_28.setChecked(sp.getBoolean("c28",false)); ch_29.setChecked(sp.getBoolean("c29",false)); ch_30.setChecked(sp.getBoolean("c30",false));
        ch_31.setChecked(sp.getBoolean("c31",false)); ch_32.setChecked(sp.getBoolean("c32",false)); ch_33.setChecked(sp.getBoolean("c33",false));
        ch_34.setChecked(sp.getBoolean("c34",false)); ch_35.setChecked(sp.getBoolean("c35",false));

    }



    /**
     * Saves on back rather than on each click, so every box's final state is written in one batch;
     * for example, ticking then unticking ch_3 before pressing back stores false for "c3".
     */
    @Override
    public void onBackPressed() {

        // Every key is rewritten each time, including unchanged ones, so the file always holds all
        // 35 current states after a back press.
        editor.putBoolean("c1",ch_1.isChecked());
        editor.putBoolean("c2",ch_2.isChecked());
        editor.putBoolean("c3",ch_3.isChecked());
        editor.putBoolean("c4",ch_4.isChecked());
        editor.putBoolean("c5",ch_5.isChecked());
        editor.putBoolean("c6",ch_6.isChecked());
        editor.putBoolean("c7",ch_7.isChecked());
        editor.putBoolean("c8",ch_8.isChecked());
        editor.putBoolean("c9",ch_9.isChecked());
        editor.putBoolean("c10",ch_10.isChecked());
        editor.putBoolean("c11",ch_11.isChecked());
        editor.putBoolean("c12",ch_12.isChecked());
        editor.putBoolean("c13",ch_13.isChecked());
        editor.putBoolean("c14",ch_14.isChecked());
        editor.putBoolean("c15",ch_15.isChecked());
        editor.putBoolean("c16",ch_16.isChecked());
        editor.putBoolean("c17",ch_17.isChecked());
        editor.putBoolean("c18",ch_18.isChecked());
        editor.putBoolean("c19",ch_19.isChecked());
        editor.putBoolean("c20",ch_20.isChecked());
        editor.putBoolean("c21",ch_21.isChecked());
        editor.putBoolean("c22",ch_22.isChecked());
        editor.putBoolean("c23",ch_23.isChecked());
        editor.putBoolean("c24",ch_24.isChecked());
        editor.putBoolean("c25",ch_25.isChecked());
        editor.putBoolean("c26",ch_26.isChecked());
        editor.putBoolean("c27",ch_27.isChecked());
        editor.putBoolean("c28",ch_28.isChecked());
        editor.putBoolean("c29",ch_29.isChecked());
        editor.putBoolean("c30",ch_30.isChecked());
        editor.putBoolean("c31",ch_31.isChecked());
        editor.putBoolean("c32",ch_32.isChecked());
        editor.putBoolean("c33",ch_33.isChecked());
        editor.putBoolean("c34",ch_34.isChecked());
        editor.putBoolean("c35",ch_35.isChecked());
        // commit writes to disk synchronously on the UI thread and returns whether it succeeded;
        // that result is ignored here, so a failed write goes unnoticed.
        editor.commit();
        // Called after commit because the default back handling finishes the activity; saving
        // first means the stored values are already in place when the screen closes.
        super.onBackPressed();
    }

    /**
     * Only passes through to the superclass; no state is saved here, so the screen being destroyed
     * without a back press keeps the values from the last commit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
