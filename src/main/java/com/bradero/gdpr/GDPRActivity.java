/*
 * Builds one two-button screen whose texts and click actions depend on the mode read from the
 * launching intent, and a missing mode extra means the consent request. In consent mode, either
 * button hands the choice to the shared GDPRConsent instance before the activity finishes with
 * that button's result code. In ask-again mode, neither button touches the consent, and the caller
 * only learns the answer from the result code.
 */
package com.bradero.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

/**
 * The consent screen. GDPR_CONSENT asks to agree or decline and stores the choice;
 * GDPR_ASK_AGAIN follows a decline and offers to ask again.
 */
public class GDPRActivity extends Activity {
    /**
     * Codes start at RESULT_FIRST_USER (1), so they never clash with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public static final int GDPR_CONSENT_OK = RESULT_FIRST_USER;
    public static final int GDPR_CONSENT_NOK = RESULT_FIRST_USER + 1;
    public static final int GDPR_ASK_AGAIN_OK = RESULT_FIRST_USER + 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_activity);

        TextView title = findViewById(R.id.gdpr_title);
        TextView message = findViewById(R.id.gdpr_message);
        Button positive = findViewById(R.id.gdpr_positive);
        Button negative = findViewById(R.id.gdpr_negative);

        // from() returns GDPR_CONSENT when the extra is absent, but valueOf throws if the extra
        // holds a name that is not a constant.
        if (GDPRActivityEnum.from(getIntent()) == GDPRActivityEnum.GDPR_CONSENT) {
            title.setText(R.string.gdpr_consent_title);
            message.setText(R.string.gdpr_consent_message);
            positive.setText(R.string.gdpr_consent_agree);
            negative.setText(R.string.gdpr_consent_decline);
            positive.setOnClickListener(v -> choose(true, GDPR_CONSENT_OK));
            negative.setOnClickListener(v -> choose(false, GDPR_CONSENT_NOK));
        } else {
            title.setText(R.string.gdpr_ask_again_title);
            message.setText(R.string.gdpr_ask_again_message);
            positive.setText(R.string.gdpr_ask_again_ok);
            negative.setText(R.string.gdpr_ask_again_cancel);
            positive.setOnClickListener(v -> finishWith(GDPR_ASK_AGAIN_OK));
            negative.setOnClickListener(v -> finishWith(RESULT_CANCELED));
        }
    }

    /**
     * The consent is handed over before finishing, so it is in place by the time the caller gets
     * the result.
     */
    private void choose(boolean consent, int resultCode) {
        GDPRConsent.getInstance().setConsentGiven(consent);
        finishWith(resultCode);
    }

    private void finishWith(int resultCode) {
        // The result is set before finish() so that it is the one delivered to the caller.
        setResult(resultCode);
        finish();
    }
}
