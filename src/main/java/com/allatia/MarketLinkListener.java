/*
 * Click handler that opens the app's store listing, sets the "dontshowagain" preference and closes
 * the dialog.
 */
package com.allatia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class MarketLinkListener implements View.OnClickListener {
    private Context context;
    private SharedPreferences.Editor editor;
    private Dialog dialog;
    
	MarketLinkListener(Context context, SharedPreferences.Editor editor, Dialog dialog) {
		this.context = context;
		this.editor = editor;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
        // A failed launch, such as no app handling market URIs, is swallowed. The preference is
        // still saved and the dialog still closes either way.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppRater.packageName)));
        } catch (Exception ex) {
        	
        }
        
		if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        
        dialog.dismiss();
    }
}
