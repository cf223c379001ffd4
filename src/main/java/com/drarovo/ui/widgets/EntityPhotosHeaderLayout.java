/*
 * Shows a row of square thumbnails for an entity's photo attachments, or a single no-image
 * placeholder when there are none. init rebuilds the children from the photos field; the
 * constructors call it before any photos exist, so the placeholder shows until setPhotosList
 * supplies a list. Each thumbnail's view id is its index in photos, which onClick uses to find the
 * tapped attachment, copy it into a new Doc bound to the current entity, and hand it to the
 * navigation listener to open PhotoTagFragment. setEntity must be called before a thumbnail is
 * tapped, since onClick reads the entity id.
 */
package com.drarovo.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.sdk.data.dao.AttachedToObject;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.ui.tag.fragments.PhotoTagFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class EntityPhotosHeaderLayout extends LinearLayout implements View.OnClickListener {

    private List<Attachment> photos;
    private Entity entity;
    private FragmentNavigationListener fragmentNavigationListener;

    public EntityPhotosHeaderLayout(Context context) {
        super(context);
        init();
    }

    public EntityPhotosHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EntityPhotosHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EntityPhotosHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Consumes every touch that reaches the layout itself; touches on a thumbnail go to that child
     * first, so its click listener still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    /**
     * Starts by removing all children, so each call replaces the thumbnails instead of adding to
     * them.
     */
    private void init() {
        removeAllViews();
        if (photos != null && !photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setOnClickListener(this);
                // The list index becomes the view id; onClick reads it back as the position in
                // photos, so the list must not be reordered or shrunk without rebuilding.
                imageView.setId(i);
                // Size and margin come from dimension resources in pixels, and the cast truncates
                // any fraction.
                int imageSize = (int) getResources().getDimension(R.dimen.asset_detail_header_pic_size);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                int imageMargin = (int) getResources().getDimension(R.dimen.asset_detail_header_pic_margin);
                params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
                params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params);
                imageView.setBackgroundResource(R.drawable.shape_border_square);
                // Loads the attachment's medium-size image with a center crop, so it fills the
                // square.
                Glide.with(getContext()).load(photos.get(i).getMedium()).apply(RequestOptions.centerCropTransform()).into(imageView);
                addView(imageView);
            }
        } else {
            // Placeholder gets the same size, margins and border as a thumbnail, but a fixed image
            // and no click listener.
            ImageView imageView = new ImageView(getContext());
            int imageSize = (int) getResources().getDimension(R.dimen.asset_detail_header_pic_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
            int imageMargin = (int) getResources().getDimension(R.dimen.asset_detail_header_pic_margin);
            params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.shape_border_square);
            imageView.setImageResource(R.drawable.no_image_available);
            addView(imageView);
        }
    }

    public Entity getEntity() {
        return entity;
    }

    public List<Attachment> getPhotos() {
        return photos;
    }

    @Override
    public void onClick(View v) {
        Attachment doc;
        Bundle bundle = new Bundle();
        // This id was set in init as the tapped thumbnail's index in photos.
        int pos = v.getId();
        doc = photos.get(pos);


        // The copy gets a single attached-object entry that carries only the current entity id.
        List<AttachedToObject> list = new ArrayList<>();
        AttachedToObject attachedToObject = new AttachedToObject();
        attachedToObject.setEntityId(entity.getId());
        list.add(attachedToObject);

        // Builds a fresh Doc from the tapped attachment instead of passing that attachment on,
        // with its type fixed to Image.
        Attachment attachment = new Doc();

        attachment.setLarge(doc.getLarge());
        attachment.setCustomAttachedToObjectList(list);
        attachment.setMedium(doc.getMedium());
        attachment.setAttachmentsId(doc.getAttachmentsId());
        attachment.setEntityObjectId(doc.getEntityObjectId());
        attachment.setName(doc.getName());
        attachment.setThumb(doc.getThumb());
        attachment.setType("Image");
        attachment.setId(doc.getId());
        attachment.setShareUrl(doc.getShareUrl());

        attachment.setCustomTags(doc.getTags());

        // Bundle carries the attachment's entity object id, the entity id, a header menu config,
        // and the copied attachment keyed by the Doc class name.
        bundle.putString("entity_object", doc.getEntityObjectId());
        bundle.putString("entity", entity.getId());
        bundle.putInt("fm", HeaderMenu.Config_BackAndMaKeDefault);
        bundle.putSerializable(Doc.class.getCanonicalName(), attachment);


        // Without a navigation listener, a tap builds the bundle and does nothing else.
        if (fragmentNavigationListener != null) {
            fragmentNavigationListener.navigateTo(PhotoTagFragment.class, true, true, false, bundle);
        }
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setFragmentNavigationListener(FragmentNavigationListener fragmentNavigationListener) {
        this.fragmentNavigationListener = fragmentNavigationListener;
    }

    /**
     * Stores the list without rebuilding the views; setPhotosList is the variant that also calls
     * init.
     */
    public void setPhotos(List<Attachment> photos) {
        this.photos = photos;
    }

    public void setPhotosList(List<Attachment> photos) {
        this.photos = photos;
        init();
    }
}
