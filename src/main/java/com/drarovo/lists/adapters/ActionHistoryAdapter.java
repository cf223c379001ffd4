/*
 * Shows the history of ActionObjects for one Action and EntityObject in a RecyclerView, with each
 * item drawn by an ActionUIContainer. A container is built the first time its item is bound and is
 * then cached by ActionObject id, so rebinding reuses the same container and any state it holds.
 * The picker, intent chooser, delete listener and expand listener are passed on only when a
 * container is built. Set them before the first bind, because containers already cached keep the
 * references they got.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.data.interfaces.IactionDelete;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionHistoryAdapter extends RecyclerView.Adapter<ActionHistoryAdapter.ViewHolder> {

    private final Context mContext;
    private IValuePicker mActionValuePicker;
    private List<ActionObject> mDataset;
    private Action mAction;
    private EntityObject mEntityObject;
    private IIntentChooser intentChooser;
    private IactionDelete actionDeleteListener;

    private IactionContainerControls onItemExpandedListener;

    /**
     * Keyed by ActionObject id: two objects with the same id share one container, and a null id is
     * a valid HashMap key.
     */
    private final Map<String, ActionUIContainer> actionUIContainerMap = new HashMap<>();


    /**
     * mEntityObject is dereferenced here, so it must be non-null.
     */
    public ActionHistoryAdapter(Context context, Action mAction, EntityObject mEntityObject) {
        mContext = context;
        this.mEntityObject = mEntityObject;
        this.mAction = mAction;
        if (this.mEntityObject.isLocked() != null && this.mEntityObject.isLocked()) {
        }
    }


    /**
     * Appends rather than replaces, then refreshes every row; passing a null list throws from
     * addAll.
     */
    public void addActionObjects(List<ActionObject> actionObjects) {
        if (mDataset == null) {
            mDataset = new ArrayList<>();
        }
        mDataset.addAll(actionObjects);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset != null ? mDataset.size() : 0;
    }

    /**
     * A new Action or EntityObject only reaches containers built after this call, not those
     * already in the map.
     */
    public void setAction(Action mAction) {
        this.mAction = mAction;
    }

    public void setActionDeleteListener(IactionDelete listener) {
        actionDeleteListener = listener;
    }

    public void setActionValuePicker(IValuePicker valuePicker) {
        mActionValuePicker = valuePicker;
    }

    public void setEntityObject(EntityObject mEntityObject) {
        this.mEntityObject = mEntityObject;
    }

    public void setIntentChooser(IIntentChooser intentChooser) {
        this.intentChooser = intentChooser;
    }

    public void setOnItemExpandedListener(IactionContainerControls onItemExpandedListener) {
        this.onItemExpandedListener = onItemExpandedListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        System.err.println(" ----- onBindViewHolder position " + position);


        ActionObject actionObject = mDataset.get(position);
        holder.mItem = actionObject;

        // On a cache hit the existing container is shown again, keeping any edits or expanded
        // state it holds.
        if (actionUIContainerMap.containsKey(actionObject.getId())) {
            holder.setActionContainer(actionUIContainerMap.get(actionObject.getId()));
        } else {

            // The identifier is derived from both the action and the object, and it is set on the
            // container below together with the listeners.
            String actionContainerId = ActionMappingUtils.getActionIdentifier(mAction, actionObject);
            ActionUIContainer actionContainer = new ActionUIContainer(mContext, mAction, mEntityObject);
            actionContainer.setMultiLine(true);
            actionContainer.setIntentChooser(intentChooser);
            actionContainer.setValuePicker(mActionValuePicker);
            actionContainer.setActionDeleteListener(actionDeleteListener);
            actionContainer.setActionObject(actionObject);
            actionContainer.setActionContainerId(actionContainerId);
            actionContainer.setActionContainerControlsListener(onItemExpandedListener);
            holder.setActionContainer(actionContainer);
            actionUIContainerMap.put(actionObject.getId(), actionContainer);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        System.err.println(" ----- onCreateViewHolder");
        // The item layout's root must be a LinearLayout, or the cast throws ClassCastException.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.action_history_adapter_item, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ActionObject mItem;
        ActionUIContainer actionUIContainer;

        ViewHolder(LinearLayout itemView) {
            super(itemView);
            container = itemView;
        }

        /**
         * Clearing the children first makes a recycled holder show exactly one container, the one
         * for its current item.
         */
        void setActionContainer(ActionUIContainer actionUIContainer) {
            this.actionUIContainer = actionUIContainer;
            this.container.removeAllViews();

            this.container.addView(actionUIContainer.getView(this.container));
        }
    }
}
