/*
 * Shows a non-cancelable message with two buttons: one only closes the dialog, and the other opens
 * PurchasesActivity and then closes it.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.purchases.PurchasesActivity;

public class PurchaseDialog extends Dialog {
	public PurchaseDialog(final Context context, int messageId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.type_two_choice_dialog_layout);
        setTitle(R.string.alarms_activity_title_string);
		// The back key cannot dismiss it, so only the two buttons close it.
		setCancelable(false);
		
		Button continueButton = findViewById(R.id.btnOk);
		Button purchaseButton = findViewById(R.id.btnPurchase);
		TextView message = findViewById(R.id.tvMessage);
		
		// messageId must be a string resource id.
		message.setText(messageId);
		
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the constructor's context, which is declared final for
				// this reason, and uses it to launch the activity before dismissing.
				Intent intent = new Intent(context, PurchasesActivity.class);
				context.startActivity(intent);
				dismiss();
			}
		});
	}
}
