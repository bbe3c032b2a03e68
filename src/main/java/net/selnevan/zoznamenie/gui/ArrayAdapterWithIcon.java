package net.selnevan.zoznamenie.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Dialog rows with an icon before the text. A row whose logo flag is TRUE gets a warning mark
 * after the text; false or null shows none.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<CharSequence> {

    private final List<Integer> icons;
    private final List<Boolean> logo;

    public ArrayAdapterWithIcon(Context context, List<CharSequence> items, List<Integer> icons, List<Boolean> logo) {
        super(context, android.R.layout.select_dialog_item, items);
        this.icons = icons;
        this.logo = logo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0,
                Boolean.TRUE.equals(logo.get(position)) ? android.R.drawable.ic_dialog_alert : 0, 0);
        textView.setCompoundDrawablePadding((int) (12 * getContext().getResources().getDisplayMetrics().density));
        return textView;
    }
}
