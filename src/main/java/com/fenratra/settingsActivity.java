/*
 * Shows a game settings screen with four radio groups and keeps the choices in the private
 * "gameSettings" preferences. On creation, setSettings restores saved selections before the save
 * button's listener is attached. A click reads the checked button in each group, stores their
 * labels (difficulty and speed lowercased, sound as a boolean) and writes isFirstRun as false. The
 * presence of isFirstRun is what tells setSettings that saved values exist.
 */
package com.fenratra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class settingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setSettings runs, because setSettings finds the radio
        // groups in this layout.
        setContentView(R.layout.activity_settings);
        setSettings();
        Button saveBtn=(Button) findViewById(R.id.saveBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioGroup r1= (RadioGroup) findViewById(R.id.gp1);
                RadioGroup r2= (RadioGroup) findViewById(R.id.gp2);
                RadioGroup r3= (RadioGroup) findViewById(R.id.gp3);
                RadioGroup r4= (RadioGroup) findViewById(R.id.gp4);
                // Each group needs a checked button here: with none, getCheckedRadioButtonId
                // returns -1 and no view is found.
                RadioButton rb1=(RadioButton) findViewById(r1.getCheckedRadioButtonId());
                RadioButton rb2=(RadioButton) findViewById(r2.getCheckedRadioButtonId());
                RadioButton rb3=(RadioButton) findViewById(r3.getCheckedRadioButtonId());
                RadioButton rb4=(RadioButton) findViewById(r4.getCheckedRadioButtonId());
                String beans=rb1.getText().toString();
                String difficulty=rb2.getText().toString();
                String sound=rb3.getText().toString();
                String speed=rb4.getText().toString();

                SharedPreferences settings=getSharedPreferences("gameSettings", MODE_PRIVATE);
                SharedPreferences.Editor editor=settings.edit();

                // Any save writes this key, and setSettings checks only that it exists, so later
                // visits restore the saved values.
                editor.putBoolean("isFirstRun",false);
                editor.putString("beans", beans);
                // Difficulty and speed are lowercased to match the strings setSettings compares,
                // so a label "Hard" is stored as "hard"; beans keeps its label text unchanged.
                editor.putString("difficulty" ,difficulty.toLowerCase());
                editor.putString("speed", speed.toLowerCase());

                // Only a label reading "on", in any letter case, stores true.
                if(sound.toLowerCase().equals("on")){
                    editor.putBoolean("sound", true);
                }
                else {
                    editor.putBoolean("sound",false);
                }

                // commit writes synchronously, so the values are stored before the toast confirms
                // the save.
                editor.commit();
                Toast.makeText(getApplicationContext(),"Success. Your Settings Are Saved.",Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void setSettings() {

        SharedPreferences settings;
        settings = getSharedPreferences("gameSettings",MODE_PRIVATE);

        // Without a previous save, the layout's own default checks stay as they are.
        if(settings.contains("isFirstRun")) {

            String beans=settings.getString("beans",null);
            boolean sound=settings.getBoolean("sound",true);
            String difficulty=settings.getString("difficulty",null);
            String speed=settings.getString("speed",null);

            RadioGroup r1= (RadioGroup) findViewById(R.id.gp1);
            RadioGroup r2= (RadioGroup) findViewById(R.id.gp2);
            RadioGroup r3= (RadioGroup) findViewById(R.id.gp3);
            RadioGroup r4= (RadioGroup) findViewById(R.id.gp4);

            // Only the bean counts 4 to 7 select a button; any other stored text leaves this group
            // unchanged.
            if(beans.equals("4")){r1.check(R.id.n4);}
            else if(beans.equals("5")){r1.check(R.id.n5);}
            else if(beans.equals("6")){r1.check(R.id.n6);}
            else if(beans.equals("7")){r1.check(R.id.n7);}

            if (difficulty.equals("easy")){r2.check(R.id.easy);}
            else if (difficulty.equals("medium")){r2.check(R.id.medium);}
            else if (difficulty.equals("hard")){r2.check(R.id.hard);}

            if(sound){r3.check(R.id.soundon);}
            else{r3.check(R.id.soundoff);}

            // Any speed other than "normal" selects the fast button.
            if(speed.equals("normal")){r4.check(R.id.normal);}
            else{r4.check(R.id.fast);}

        }
    }
    
}
