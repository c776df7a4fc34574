/*
 * Relays an incoming intent, on first launch or through onNewIntent, to MainActivity and then
 * closes itself. When the intent has a data URI, the URI's Base64 "url" query parameter is decoded
 * into an IntentModel. That model is attached as the "model" extra before the same intent is
 * redirected.
 */
package kr.alvalix.touch.omn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import kr.alvalix.touch.omn.model.IntentModel;

public class BridgeActivity extends BaseActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        postExternalData(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postExternalData(getIntent());
    }

    private void postExternalData(Intent intent) {

        if(intent.getDataString() != null){
            Uri uri = Uri.parse(intent.getDataString());
            try {
                // A missing or malformed parameter throws here; the error is printed and the
                // intent is forwarded without a model.
                byte[] decodedBytes = Base64.decode(uri.getQueryParameter("url"), Base64.NO_WRAP);
                IntentModel intentModel = new IntentModel();
                intentModel.setUrl(new String(decodedBytes));

                intent.putExtra("model", intentModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        intent.setClass(this, MainActivity.class);
        // Reuses an existing MainActivity on top of the stack, which then receives this intent
        // through onNewIntent instead of a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        overridePendingTransition(0, 0);
        // This is BaseActivity's finish(), which sets its own push-style exit transition after the
        // zero transition above.
        finish();

    }
}
