/*
 * Builds a flat list of Action rows from a Bundle and shows each one as a row with a label and an
 * icon. The constructor turns the entity's allowed attachment kinds into built-in actions (name
 * and key set, id null) when the permission check passes. It then appends any ActionList stored
 * under two extra keys. getView binds text, colour and icon, and sends row clicks to the hosting
 * Context, which must implement CustomOnClickListener.OnCustomClickListener or the cast throws
 * ClassCastException.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionList;
import com.drarovo.ui.EntityManager;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ActionAttachmentsAdapter extends BaseAdapter {
    /**
     * Bundle keys the constructor reads: the entity id selects the allowed attachment kinds, and
     * the entity key is passed to the permission checks.
     */
    public final static String ENTITY_ID = "ENTITY_ID";
    public final static String ENTITY_KEY = "ENTITY_KEY";

    private List<Action> actionsList;
    private LayoutInflater inflater = null;
    private final Context ctx;


    /**
     * Read from the IS_ARCHIVED extra and left false when extras is null or lacks that key.
     */
    boolean isArchived = false;

    /**
     * When extras is null, actionsList stays null; getCount then reports 0, so an adapter view
     * shows no rows.
     */
    public ActionAttachmentsAdapter(Context context, final Bundle extras) {
        inflater = LayoutInflater.from(context);
        this.ctx = context;
        if(extras!=null) {
            isArchived = extras.getBoolean("IS_ARCHIVED", false);
            // The list is only created here, so it exists exactly when extras is non-null.
            actionsList = new ArrayList<>();
            if (extras.getString(ENTITY_ID) != null) {
                String entityId = extras.getString(ENTITY_ID);
                String entityKey = extras.getString(ENTITY_KEY);
                List<String> attachements = EntityManager.getAlloweAttachements(entityId);


                if (attachements != null) {
                    if (attachements != null && attachements.size() > 0) {
                        // Kinds match case-insensitively, so "image" or "IMAGE" both add an Images
                        // row; unknown kinds are skipped, and a kind listed twice adds two rows.
                        for (String attachement : attachements) {
                            if (attachement.equalsIgnoreCase("Image")) {
                                if(PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES)) {
                                    Action ai = new Action();
                                    ai.setName("Images");
                                    // A null id is what setImageIcon uses to pick a built-in
                                    // drawable from the key instead of a remote icon.
                                    ai.setId(null);
                                    ai.setKey("Images");
                                    actionsList.add(ai);
                                }
                            } else if (attachement.equalsIgnoreCase("VoiceNote")) {
                                if(PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VOICE_NOTES)) {
                                    Action ai = new Action();
                                    ai.setName("Voice notes");
                                    ai.setId(null);
                                    ai.setKey("Voice notes");
                                    actionsList.add(ai);
                                }
                            } else if (attachement.equalsIgnoreCase("Video")) {
                                if(PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VIDEOS)) {
                                    Action ai = new Action();
                                    ai.setName("Videos");
                                    ai.setId(null);
                                    ai.setKey("Videos");
                                    actionsList.add(ai);
                                }
                            } else if (attachement.equalsIgnoreCase("Document")) {
                                if(PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.DOCUMENTS)) {
                                    Action ai = new Action();
                                    ai.setName("Documents");
                                    ai.setId(null);
                                    ai.setKey("Documents");
                                    actionsList.add(ai);
                                }
                            }
                        }
                    }
                }
            }
            // Order matters: attachment rows come first, then extra-call actions, then predefined
            // forms, and setTextColor styles position 0 apart from the rest; a value that is not
            // an ActionList throws ClassCastException.
            if (extras.getSerializable("ACTION_EXTRA_CALL") != null) {
                actionsList.addAll((ActionList) extras.getSerializable("ACTION_EXTRA_CALL"));
            }
            if (extras.getSerializable("ACTION_PREDEFINED_FORM") != null) {
                actionsList.addAll((ActionList) extras.getSerializable("ACTION_PREDEFINED_FORM"));
            }
        }
    }

    @Override
    public int getCount() {
        return actionsList != null && actionsList.size() > 0 ? actionsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return actionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so row ids carry no identity.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_headeredlist_action_item, parent, false);
        }

        TextView actionText = GeneralViewHolder.get(convertView, R.id.menu_item_text);
        ImageView actionImage = GeneralViewHolder.get(convertView, R.id.list_item_image);
        Action actionItem = actionsList.get(position);
        // getName must be non-null here, and upper-casing uses the default locale.
        actionText.setText(actionItem.getName().toUpperCase());
        setTextColor(position, actionText);
        setImageIcon(position, actionImage, actionItem);

        RelativeLayout parentlyt = (RelativeLayout) actionText.getParent();

        // A new listener is set on each bind so that a recycled row reports its current position
        // and item, not those of the row it showed before.
        parentlyt.setOnClickListener(new CustomOnClickListener((CustomOnClickListener.OnCustomClickListener) ctx, position, actionItem));

        return convertView;
    }


    /**
     * Icon precedence: a non-empty icon URL is loaded with Glide; otherwise a null id (the
     * attachment rows) uses the drawable mapped from the key; otherwise an extra-call action shows
     * the print icon; any other action keeps the image invisible.
     */
    private void setImageIcon(final int position, ImageView actionImage, final Action action) {
        actionImage.setVisibility(View.VISIBLE);
        actionImage.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(action.getIcon())) {
            actionImage.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(action.getIcon()).into(actionImage);
        } else if (action.getId() == null) {
            actionImage.setVisibility(View.VISIBLE);
            actionImage.setImageResource(Util.getActionImageForTag(action.getKey()));
        } else {
            if (action.getExtraCallAction()) {
                actionImage.setVisibility(View.VISIBLE);
                actionImage.setImageResource(R.drawable.ic_print);
            }
        }
    }

    /**
     * Only the first row gets the default colour selector, and every other row gets the regular
     * one.
     */
    private void setTextColor(int position, TextView actionText) {
        if (position == 0) {
            actionText.setTextColor(inflater.getContext().getResources().getColorStateList(R.color.text_color_selector_default));
        } else {
            actionText.setTextColor(inflater.getContext().getResources().getColorStateList(R.color.text_color_selector));
        }
    }

}
