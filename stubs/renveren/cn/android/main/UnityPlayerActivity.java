package renveren.cn.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the Unity engine's player activity: one line saying that the game runs here. */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView line = new TextView(this);
        line.setText("The game runs here");
        setContentView(line);
    }
}
