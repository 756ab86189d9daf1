/*
 * Activity subclass declaring two reference fields and no methods of its own.
 */
package za.co.talderex.priviro;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class TileTasksBubbleActivity extends AppCompatActivity {
    private Context context;
    private TransferActivity thisActivity;
}
