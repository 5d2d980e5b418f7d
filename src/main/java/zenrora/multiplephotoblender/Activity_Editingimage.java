/*
 * Reads the static Blend_Activity.finalimage once in onCreate, so the blend screen must set that
 * field before it starts this screen, and later changes to the field are not shown here.
 */
package zenrora.multiplephotoblender;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/** Shows the blended result that the blend screen captured. */
public class Activity_Editingimage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editingimage);

        ((ImageView) findViewById(R.id.finalimage)).setImageBitmap(Blend_Activity.finalimage);
    }
}
