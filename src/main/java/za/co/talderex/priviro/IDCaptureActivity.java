package za.co.talderex.priviro;

import android.content.Intent;

import java.io.File;

import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;

/**
 * The registration path that starts from the ID document: the document is captured as in
 * NewCameraXActivity (the smart ID card's front is chosen first), then registration carries on
 * with the cellphone details this screen was given.
 */
public class IDCaptureActivity extends NewCameraXActivity {

    @Override
    void onCaptured(IdDocType kind, File file) {
        Intent register = new Intent(this, RegisterActivity.class);
        register.putExtras(getIntent());
        register.putExtra("documenttype", documentType(kind));
        register.setAction(getIntent().getAction());
        startActivity(register);
        finish();
    }
}
