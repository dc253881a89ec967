/*
 * Creates AppCompat alert dialog builders that apply the dialog theme stored in
 * AppThemes.dialogTheme.
 */
package app.ui.dialog2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.rate.dialog.AppThemes;

public class ThemedAlertBuilder extends AlertDialog.Builder {
    public ThemedAlertBuilder(Context context) {
        super(context, AppThemes.dialogTheme);
    }
}
