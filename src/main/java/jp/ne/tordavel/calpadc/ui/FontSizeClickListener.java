/*
 * Opens the core's choice dialog for one font-size row, titled with the model's name and listing
 * the holder's sizes with the model's current value, and sends the choice to a
 * FontSizePickerListener.
 */
package jp.ne.tordavel.calpadc.ui;

import android.view.View;

class FontSizeClickListener implements View.OnClickListener {
    final EditThemeActivity.ThemeRowHolder holder;
    final Float[] sizes;

    FontSizeClickListener(EditThemeActivity.ThemeRowHolder holder, Float[] sizes) {
        this.holder = holder;
        this.sizes = sizes;
    }

    @Override
    public void onClick(View v) {
        FontSizePickerListener dialogListener = new FontSizePickerListener(this);
        holder.outerActivity().getCoreComponent().showChoiceDialog(holder.model.getName(),
                sizes, holder.model.getFloatProperty(), dialogListener);
    }
}
