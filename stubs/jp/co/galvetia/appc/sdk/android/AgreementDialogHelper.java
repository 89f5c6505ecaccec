/*
 * Stand-in for the appC SDK's agreement dialog: shown through the activity's own dialog
 * management, whose onCreateDialog asks this helper to build it.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class AgreementDialogHelper {
	private static final int AGREEMENT_DIALOG_ID = 0x0A9C;
	private final Activity activity;
	private DialogInterface.OnClickListener yesListener;

	public AgreementDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean isAgreementDialogID(int id) {
		return id == AGREEMENT_DIALOG_ID;
	}

	public Dialog alterOnCreateDialog(int id) {
		return new AlertDialog.Builder(activity)
				.setTitle("appC")
				.setMessage("広告の配信に同意しますか？")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (yesListener != null) {
							yesListener.onClick(dialog, which);
						}
					}
				})
				.setNegativeButton("いいえ", null)
				.create();
	}

	public void setOnClickListenerByYes(DialogInterface.OnClickListener listener) {
		yesListener = listener;
	}

	public void showDialog() {
		activity.showDialog(AGREEMENT_DIALOG_ID);
	}
}
