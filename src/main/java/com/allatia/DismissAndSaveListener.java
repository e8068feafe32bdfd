/*
 * Click handler that sets the "dontshowagain" preference when it has an editor, then always closes
 * the dialog.
 */
package com.allatia;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DismissAndSaveListener implements View.OnClickListener {
    private SharedPreferences.Editor editor;
    private Dialog dialog;
    
	DismissAndSaveListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}
	
	public final void onClick(View view) {
        // A null editor just skips saving. commit writes before the dialog closes.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        
        dialog.dismiss();
    }
}
