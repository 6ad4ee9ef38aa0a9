/*
 * Shows the terms text, rendered from an HTML string resource, and moves on to EndUserAgreement
 * when OK is pressed; Back does the same, so either key leads to the agreement step.
 */
package com.dalnevia.forgetpassword.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnevia.forgetpassword.R;

public class TermsAndPrivacy extends Activity {

    private static final int LAYOUT_ID = R.layout.terms_and_conditions;

    private Button termsOK;
    private TextView termsCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_ID);

        termsOK = (Button)findViewById(R.id.termsOK);
        termsCondition = (TextView)findViewById(R.id.termsConditions);

        // Html.fromHtml turns the resource's markup into styled text for the TextView.
        termsCondition.setText(Html.fromHtml(getString(R.string.termsConditions)));

        termsOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TermsAndPrivacy.this, EndUserAgreement.class);
                startActivity(intent);
                // Finishing removes the terms screen from the back stack.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like OK rather than leaving the screen, and returning true stops the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, EndUserAgreement.class);
            startActivity(intent);
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
