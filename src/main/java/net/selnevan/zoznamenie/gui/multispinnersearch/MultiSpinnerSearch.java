package net.selnevan.zoznamenie.gui.multispinnersearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selnevan.zoznamenie.constants.ChoiceItem;

/**
 * A spinner showing the chosen names joined by ", ". A click opens a checkbox list (with a filter
 * box above it when asked); a tick beyond the limit is refused.
 */
public class MultiSpinnerSearch extends AppCompatSpinner {

    private List<ChoiceItem> items = new ArrayList<>();
    private final Set<Long> selected = new HashSet<>();
    private int limit;
    private boolean searchBox;

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelection();
    }

    public void setItems(List<ChoiceItem> items, List<Long> selectedIds, int limit, boolean searchBox) {
        this.items = items;
        this.limit = limit;
        this.searchBox = searchBox;
        selected.clear();
        if (selectedIds != null) {
            selected.addAll(selectedIds);
        }
        showSelection();
    }

    /**
     * The chosen keys in the order of the items.
     */
    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (ChoiceItem item : items) {
            if (selected.contains(item.getKey())) {
                ids.add(item.getKey());
            }
        }
        return ids;
    }

    private void showSelection() {
        List<String> names = new ArrayList<>();
        for (ChoiceItem item : items) {
            if (selected.contains(item.getKey())) {
                names.add(item.getValue());
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                Collections.singletonList(TextUtils.join(", ", names))));
    }

    @Override
    public boolean performClick() {
        final List<ChoiceItem> shown = new ArrayList<>(items);
        final ArrayAdapter<ChoiceItem> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_multiple_choice, shown);
        final ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        markChecked(listView, shown);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Long key = shown.get(position).getKey();
                if (!listView.isItemChecked(position)) {
                    selected.remove(key);
                } else if (selected.size() < limit) {
                    selected.add(key);
                } else {
                    listView.setItemChecked(position, false);
                }
            }
        });

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (searchBox) {
            EditText filter = new EditText(getContext());
            filter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    shown.clear();
                    for (ChoiceItem item : items) {
                        if (item.getValue().toLowerCase().contains(s.toString().toLowerCase())) {
                            shown.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    markChecked(listView, shown);
                }
            });
            layout.addView(filter);
        }
        layout.addView(listView);

        new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> showSelection())
                .show();
        return true;
    }

    private void markChecked(ListView listView, List<ChoiceItem> shown) {
        listView.clearChoices();
        for (int i = 0; i < shown.size(); i++) {
            listView.setItemChecked(i, selected.contains(shown.get(i).getKey()));
        }
    }
}
