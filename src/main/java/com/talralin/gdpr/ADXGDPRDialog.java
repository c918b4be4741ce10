package com.talralin.gdpr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.talralin.library.nativead.R;

/**
 * Asks for consent to personalised ads, with a link to the partners' privacy page. Either answer is
 * saved with saveResultGDPR before the dialog closes; it can't be cancelled unanswered.
 */
public class ADXGDPRDialog extends AlertDialog {
    public ADXGDPRDialog(Context context) {
        super(context);
        setTitle(R.string.adx_gdpr_title);
        // The message is HTML, and the privacy URL fills the string's format argument.
        setMessage(Html.fromHtml(context.getString(R.string.adx_gdpr_message, ADXGDPR.getPrivacyURL())));
        // Neither back nor a touch outside closes it, so one of the two buttons must be pressed.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.adx_gdpr_agree), answer(ADXGDPR.ADXConsentState.ADXConsentStateConfirm));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.adx_gdpr_disagree), answer(ADXGDPR.ADXConsentState.ADXConsentStateDenied));
    }

    private OnClickListener answer(final ADXGDPR.ADXConsentState state) {
        return new OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Runs in the click handler, before AlertDialog dismisses the dialog.
                ADXGDPR.saveResultGDPR(getContext(), state);
            }
        };
    }

    @Override
    protected void onStart() {
        // The message view only exists once the dialog is shown, so links are enabled here rather
        // than in the constructor.
        super.onStart();
        ((TextView) findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
