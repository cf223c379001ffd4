/*
 * Edits an ordered set of filters. values maps a field tag to the text entered for it, and
 * allfieldsAndTags maps a tag to the title of a field that can be offered. buildWidget rebuilds
 * every child from these two maps: the title, an "Add New Filter" cell while unchosen fields
 * remain, and one tagged CellView per filter. Typed text lives only in the cells until
 * saveValuesToHashMap copies it back, so getValues, adding a filter and removing one each save
 * first, and the last two then rebuild. Tapping the add cell opens a picker of unchosen fields; a
 * long press on a filter cell asks to remove it.
 */
package com.drarovo.ui.widgets.cellwidgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.FieldsUtils;
import com.drarovo.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the user pick fields and enter values to filter by
 */
public class FilterByWidget extends AbstractWidget implements Serializable, View.OnClickListener {


    private static final String TAG = FilterByWidget.class.getSimpleName();

    private static final String TITLE = "Filter by";

    /**
     * The key is the field tag, which is also set as the cell's view tag; insertion order sets the
     * order of the cells.
     */
    private LinkedHashMap<String, String> values;

    private static final long serialVersionUID = 1L;
    /**
     * Tag-to-title map of every field that can be offered; init seeds it with only "all" mapped to
     * "All".
     */
    private LinkedHashMap<String, String> allfieldsAndTags;


    public FilterByWidget(Context context) {
        super(context, TITLE);

        init(context);
    }

    private FilterByWidget(Context context, String title) {
        super(context, title);

        init(context);
    }

    private FilterByWidget(Context context, LinkedHashMap<String, String> values) {
        super(context, TITLE);
        // Set after the super constructor but before init, so init keeps this map instead of
        // creating an empty one.
        this.values = values;

        init(context);
    }

    /**
     * The attribute set is not read.
     */
    public FilterByWidget(Context context, AttributeSet attrs) {
        super(context, TITLE);

        init(context);
    }

    /**
     * Saves the values entered in the cells and returns the filter values
     */
    public LinkedHashMap<String, String> getValues() {

        // Saves first, so text typed but not yet saved is included in the result.
        this.saveValuesToHashMap();

        return this.values;
    }


    private String getCurrency() {
        // Suffix added to titles of money fields and stripped again on removal.
        return (" $");
    }

    // Builds the fields positioned by tags and not values
    private void buildWidget() {

        // Also drops the old title view; setTitle below adds a new one, which becomes the first
        // child.
        this.removeAllViews();

        this.setVisibility(VISIBLE);


        this.setTitle(TITLE);
        this.setTitleVisibility(true);


        // 0- offer a new filter only while there are fields left to choose
        if ((allfieldsAndTags != null) && (this.values.size() < allfieldsAndTags.size())) {
            CellView chooseFields = new CellView(getContext(), false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT, false);
            chooseFields.setClickable();
            chooseFields.setId(R.id.cellChooseField);
            chooseFields.setValue("Add New Filter");
            chooseFields.setOnClickAction(this);
            this.addView(chooseFields, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // 1- no filter values at all
        if ((this.values == null) || (this.values.size() == 0)) {
            return;
        }
        this.addView(Util.getDivider(getContext(), density));

        // 2- we have some values in holder, rebuild them
        LinkedHashMap<String, String> copyAditionalfields = new LinkedHashMap<String, String>(this.values);

        Iterator<Map.Entry<String, String>> iterator = this.values.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> current = iterator.next();

            // The title is looked up by tag and is null for a tag missing from allfieldsAndTags;
            // position 0 goes to CellView as its fourth argument.
            View view = getCellView(allfieldsAndTags.get(current.getKey()), current.getKey(), 0, current.getValue());

            this.addView(view);

            //add devider every time except the last one
            if (iterator.hasNext()) {
                this.addView(Util.getDivider(getContext(), density));
            }

            iterator.remove();
        }

        this.values = copyAditionalfields;


    }


    private View getCellView(String title, final String tag, int position, String value) {
        final CellView newField = new CellView(this.getContext(), false, CellView.TYPE_TEXT, position, false);
        newField.setTitle(title);
        newField.setValue(value);
        newField.setTag(tag);
        newField.setInputTypeText();


        // Type 0 gets a date picker, 6 a numeric input with the currency suffix, 8 a barcode scan
        // button, 1 an email input; any other type stays plain text.
        int type = FieldsUtils.getFieldType(tag);
        if (type == 0) {
            // date field: pick the value from a date picker
            newField.setClickable();
            newField.hasAction(true);
            // The text box is disabled, so a date can only come from the picker.
            newField.editText.setEnabled(false);
            newField.setOnClickAction(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFactory.showDatePicker(((FragmentActivity) FilterByWidget.this.getContext()).getFragmentManager(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
                            // Months from the picker are zero-based, so month 0 is written as "1".
                            newField.setValue((mMonth + 1) + "/" + mDay + "/" + mYear);
                        }
                    });
                }
            });

            try {
                newField.editText.setOnFocusChangeListener(new OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View v, boolean arg1) {
                        // Opens the picker only when focus is gained, not when it is lost.
                        if (arg1 == false) return;
                        DialogFactory.showDatePicker(((FragmentActivity) FilterByWidget.this.getContext()).getFragmentManager(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
                                newField.setValue((mMonth + 1) + "/" + mDay + "/" + mYear);
                            }
                        });

                    }
                });
            } catch (Exception e) {
            }
        } else if (type == 6) {
            newField.setInputTypeNumerical();
            // For example, "Price" becomes "Price $".
            newField.setTitle(newField.getTitle() + this.getCurrency());
        } else if (type == 8) {

            newField.setIsBarcode(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The scan result comes back through a static handler on HomeActivity,
                        // which writes it into this cell and then clears itself. The context must
                        // be a SlidingFragmentNavigator; any exception is only logged.
                        HomeActivity.scanResultHandler = new HomeActivity.ScannedResult() {
                            @Override
                            public void onFinishedScan(String result) {
                                newField.setValue(result);
                                HomeActivity.scanResultHandler = null;
                            }
                        };
                        ((SlidingFragmentNavigator) getContext()).openScanner(7);
                    } catch (Exception e) {
                        LogService.log(TAG, "error setting scan resulkt in cell " + e.getMessage());
                    }
                }
            });

        } else if (type == 1) {
            newField.setInputTypeEmail();
        }


        // A long press starts removal; returning false leaves the event unconsumed.
        newField.setlongClickAction(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                FilterByWidget.this.removeField(view);
                return false;
            }
        });

        newField.setLongClickable();

        return newField;


    }

    private void init(Context context) {
        // Rebuilt on each init with only the "all" field; values keeps any map set before init.
        allfieldsAndTags = new LinkedHashMap<>();
        allfieldsAndTags.put("all", "All");

        if (this.values == null) {
            this.values = new LinkedHashMap<String, String>();
        }


        buildWidget();

    }


    private void removeField(View view) {
        // The long-pressed view is expected to be a child of a CellView, and only a tagged cell,
        // that is a filter cell, can be removed.
        if (!(view.getParent() instanceof CellView)) return;

        final CellView currentSelectedView = (CellView) view.getParent();
        if (currentSelectedView.getTag() == null) {
            // only tagged cells can be removed
            return;
        }
        ShowRemoveAditionalfields(currentSelectedView);
    }

    private void ShowRemoveAditionalfields(final CellView v) {
        if (v == null)
            return;
        final String tag = (String) v.getTag();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts. Other cells' typed text is saved first so the
                // rebuild keeps it. The tag's title is put back with the currency suffix stripped,
                // for example "Price $" becomes "Price", overwriting any entry already held for
                // that tag.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    saveValuesToHashMap();
                    FilterByWidget.this.values.remove(v.getTag());
                    String title = v.getTitle();
                    if (FieldsUtils.getFieldType(tag) == 6 && title != null && title.endsWith(getCurrency())) {
                        title = title.substring(0, title.length() - getCurrency().length());
                    }
                    FilterByWidget.this.allfieldsAndTags.put(tag, title);

                    buildWidget();
                }

            }
        };
        // The confirmation dialog shows the cell's title.
        DialogFactory.deleteCellviewFromAudit(this.getContext(), listener, v.getTitle());
    }


    @Override
    public CellView getDateField() {
        return null;
    }

    @Override
    public void setIsHistoryWidget() {
        // not really need this widget as a history widget
    }

    @Override
    public void onClick(View v) {

        //only add new custom fields btn is set to onclick listener
        if (v.getId() != R.id.cellChooseField) return;

        showAditionalFieldsDialogue();
    }

    private void saveValuesToHashMap() {
        //values changed in cellviews, save them to holder
        for (int i = 0; i < this.getChildCount(); i++) {

            View view = this.getChildAt(i);

            if (!(view instanceof CellView) || view.getTag() == null)
                continue;

            String tag = (String) view.getTag();
            String cv = ((CellView) view).getValue();
            this.values.put(tag, cv);

        }
    }

    private void showAditionalFieldsDialogue() {


        ArrayList<String> namesToView = new ArrayList<String>();
        final ArrayList<String> tags = new ArrayList<String>();

        // The loop empties the map, so this copy is restored afterwards and allfieldsAndTags keeps
        // its content.
        LinkedHashMap<String, String> copyAllfieldsAndTags = new LinkedHashMap<String, String>(allfieldsAndTags);

        Iterator<Map.Entry<String, String>> iterator = allfieldsAndTags.entrySet()
                .iterator();
        while (iterator.hasNext()) {

            Map.Entry<String, String> current = iterator.next();

            String key = current.getKey();
            String value = current.getValue();
            // if it is not already in list, add it
            if (!this.values.containsKey(key)) {
                namesToView.add(value);
                tags.add(key);
            }


            iterator.remove();
        }

        allfieldsAndTags = copyAllfieldsAndTags;

        DialogFactory.showArrayListPicker(getContext(), namesToView, "Choose Field", new DialogFactory.OnListItemSelected() {

            @Override
            public void onItemSelected(int selectedItem, String title) {
                // The new filter goes in last with an empty value. The save that follows touches
                // only tags that have cells, so this entry keeps "" until it is rebuilt as a cell.
                FilterByWidget.this.values.put(tags.get(selectedItem), "");
                saveValuesToHashMap();
                buildWidget();
            }
        });
    }

    public void populate(LinkedHashMap<String, String> fields) {
        // Copies the caller's map, so later edits do not change it; allfieldsAndTags is left as it
        // is.
        this.values = new LinkedHashMap<String, String>(fields);
        this.buildWidget();

    }


}
