/*
 * Forwards straight to the shared Splash activity, passing this app's topic, full-version package
 * and lite question set, then closes itself.
 */
package com.sydetec.genius.greece.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydetec.genius.core.Splash;
import com.sydetec.genius.core.quiz.Constants;

public class Launcher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras tell Splash which topic and question count to use.
        Intent intent = new Intent(this, Splash.class);
        intent.putExtra("topic", "genius_greece");
        intent.putExtra("full",  "com.sydetec.genius.greece.full");
        intent.putExtra("questions",  Constants.LITEQUIZ);
        intent.putExtra("mother", false);
        startActivity(intent);
        // Finishing here drops this activity from the back stack, so Back from Splash doesn't
        // return to it.
        finish();
    }

}
