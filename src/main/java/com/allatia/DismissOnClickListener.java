/*
 * Click handler that only closes its dialog, whichever view was clicked.
 */
package com.allatia;

import android.app.Dialog;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    private Dialog dialog;
    
	DismissOnClickListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View view) {
        dialog.dismiss();
    }
}
