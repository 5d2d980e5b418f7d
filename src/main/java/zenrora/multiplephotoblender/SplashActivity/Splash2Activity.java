/*
 * Inflates the home layout and starts Blend_Activity with a plain explicit intent when start is
 * clicked. The tests find this activity as the launcher. It does not finish itself, so it stays
 * beneath the blend screen.
 */
package zenrora.multiplephotoblender.SplashActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import zenrora.multiplephotoblender.Blend_Activity;
import zenrora.multiplephotoblender.R;

/** The home screen: its Start button opens the blend screen. */
public class Splash2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain startActivity; Android routes it through startActivityForResult with
                // request code -1.
                startActivity(new Intent(Splash2Activity.this, Blend_Activity.class));
            }
        });
    }
}
