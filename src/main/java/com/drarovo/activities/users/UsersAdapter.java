/*
 * Binds users to checkbox rows of the users_item layout, showing the email when the UI settings'
 * display type is "email", ignoring case, and the full name otherwise.
 */
package com.drarovo.activities.users;

import com.drarovo.R;
import com.drarovo.activities.base.list.CheckboxListAdapter;
import com.drarovo.activities.base.list.CheckboxListAdapterHolder;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.ui.UiTemplateData;

import java.util.List;

public class UsersAdapter extends CheckboxListAdapter<User> {

    public UsersAdapter(List<User> data, ItemClickListener listener) {
        super(data, listener);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.users_item;
    }

    @Override
    protected void fillWithValues(CheckboxListAdapterHolder holder, int positionInList) {
        User user = this.getItem(positionInList);

        if(UiTemplateData.getAllSettings() != null){
            if (UiTemplateData.getAllSettings().getSettings().getUserFieldDisplayType().equalsIgnoreCase("email")){
                holder.nameTxt.setText(user.getEmail());
                holder.setChecked(user.isSelected());
            }else{
                holder.nameTxt.setText(user.getFullName());
                holder.setChecked(user.isSelected());

            }
        }
    }
}
