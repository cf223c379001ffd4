/*
 * Lists MultiChoiceModel entries as rows with a label and an optional checkbox, keeping each
 * model's selected flag in step with its checkbox. Each checkbox is tagged with the model of the
 * row it currently shows, so the change listener, attached once per inflated row, writes to the
 * right model after the row is recycled. The list passed in is shared with ArrayAdapter and read
 * by position, so changes made to it show up on the next redraw.
 */
package com.drarovo.lists.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarovo.R;

import java.util.List;

public class MultiChoiceListAdapter extends ArrayAdapter<MultiChoiceListAdapter.MultiChoiceModel> {

    final List<MultiChoiceModel> list;
    final LayoutInflater inflator;
    /**
     * Fixed at construction; decides whether every row's checkbox is shown and wired, or hidden
     * with GONE.
     */
    final boolean showCheckBox;
    /**
     * Stays false unless the four-argument constructor is used; when true, newly inflated rows get
     * the selector background.
     */
    boolean useSelector;

    public MultiChoiceListAdapter(Activity context, List<MultiChoiceModel> list, boolean showCheckBox, boolean useSelector) {
        // Both constructors share one setup path; useSelector is set only after it finishes.
        this(context, list, showCheckBox);
        this.useSelector = useSelector;
    }

    public MultiChoiceListAdapter(Activity context, List<MultiChoiceModel> list, boolean showCheckBox) {
        super(context, R.layout.multi_choice_list_item, list);
        this.list = list;
        this.showCheckBox = showCheckBox;
        inflator = context.getLayoutInflater();
    }

    //region Holder

    static class ViewHolder {
        TextView text;
        CheckBox checkbox;
    }

    //endregion

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        /****** Takes the elements of the layout file *****/
        if (view == null) {
            view = inflator.inflate(R.layout.multi_choice_list_item, parent, false);
            if (useSelector)
                view.setBackgroundResource(R.drawable.selector_listitem_panel);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.label);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
            if (showCheckBox) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                // One listener per inflated view; it finds its model through the checkbox tag
                // rather than a captured position, which would go stale once the row is reused.
                viewHolder.checkbox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                // buttonView is this row's checkbox, tagged with its model
                                final MultiChoiceModel element = (MultiChoiceModel) buttonView.getTag();
                                element.setSelected(buttonView.isChecked());
                            }
                        });

            } else {

                viewHolder.checkbox.setVisibility(View.GONE);
            }
            view.setTag(viewHolder);
            // The tag must be set before setChecked below: setChecked can fire the listener, and
            // with the tag already updated it writes this model's own value back to this model
            // instead of overwriting the row's previous model.
            viewHolder.checkbox.setTag(list.get(position));
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // Same ordering for a recycled row. For example, a row that showed a selected model A
            // and is now bound to an unselected B gets tag B first, so unchecking it sets B false
            // and leaves A selected.
            viewHolder.checkbox.setTag(list.get(position));
        }

        viewHolder = (ViewHolder) view.getTag();
        viewHolder.text.setText(list.get(position).getName());
        viewHolder.checkbox.setChecked(list.get(position).isSelected());

        return view;
    }

    /**
     * Holds one row's data: an id, a display name, a selection flag and a payload of type T. The
     * adapter reads only the name and the flag; the id and tag are carried for callers.
     */
    public static class MultiChoiceModel<T> {
        private String id;
        private String name;
        private boolean selected;
        private T tag;

        public MultiChoiceModel(String id, String name, T tag, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
            this.tag = tag;
        }

        public MultiChoiceModel() {
        }

        public String getId() {
            return id;
        }

        String getName() {
            return name;
        }

        public T getTag() {
            return tag;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTag(T tag) {
            this.tag = tag;
        }

    }
}
