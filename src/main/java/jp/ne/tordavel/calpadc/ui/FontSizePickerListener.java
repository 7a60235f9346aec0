/*
 * Applies a font-size choice: a non-negative index selects that entry from the click listener's
 * sizes and stores it on the row's model, then the dialog is dismissed. The row's label is redrawn
 * in onDismissed.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.DialogInterface;

import app.prirotor.core.PrirotorHost;

class FontSizePickerListener implements PrirotorHost.ChoiceDialogListener {
    final FontSizeClickListener clickListener;

    FontSizePickerListener(FontSizeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        clickListener.holder.updateLabel();
    }

    @Override
    public void onItemSelected(DialogInterface dialog, int which) {
        if (which >= 0) {
            Float f = clickListener.sizes[which];
            clickListener.holder.model.setFloatProperty(f);
        }

        dialog.dismiss();
    }
}
