/*
 * Shows document attachments as a grid of thumbnails, with an optional file name under each.
 * Thumbnails load with a photo placeholder when the type is "image" and a video placeholder for
 * every other type. When a selection set has been supplied, rows in it get a highlight background
 * and the others get a plain one. The update overloads replace the backing list and redraw.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.ImageUtil;

import java.util.List;

public class ImageAdapter extends DocsAdapter {
	private final Context ctx;
	private GeneralFilteredFragment fragment;
	private List<Doc> docs;
	private boolean showFilename = true;
	private Docs selectedDocs;

	public ImageAdapter(final GeneralFilteredFragment fragment, Docs files) {
		this.ctx = fragment.getContext();
		this.docs = files;
		this.fragment = fragment;
	}

	public ImageAdapter(final Context context, Docs images) {
		ctx = context;
		this.docs = images;
	}

	@Override
	public void add(Doc newDoc) {
	}

	@Override
	public void clearCache() {
		LogService.log("", "ImageAdapter.clearCache()");
	}

	@Override
	public void clearSelectedItems() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return docs.size();
	}

	@Override
	public Doc getItem(int position) {
		return docs.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids are not stable once the list changes.
		return i;
	}

	@Override
	public Doc getItemForPosition(int position) {
		return getItem(position);
	}

	@Override
	public Docs getSelectedItems() {
		return selectedDocs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
		}

		// Each Doc is used as an Attachment, which supplies the name, type and thumbnail shown in
		// the row.
		Attachment attachment = getItem(position);

		ImageView imagePreview = (ImageView) GeneralViewHolder.get(convertView, R.id.image_grid);
		TextView name = (TextView) GeneralViewHolder.get(convertView, R.id.image_name);
		if (showFilename) {
			name.setText(attachment.getName());
			name.setVisibility(View.VISIBLE);
		} else {
			name.setVisibility(View.GONE);
		}
		imagePreview.setBackgroundResource(R.drawable.shape_border_square);
		View imageLayout = GeneralViewHolder.get(convertView, R.id.item_parent);

		// Load the thumbnail
		if (attachment.getThumb() != null) {
			// The type is compared ignoring case, and any value other than "image" gets the video
			// placeholder. A null type fails here whenever a thumbnail exists.
			if (attachment.getType().equalsIgnoreCase("image"))
				ImageUtil.loadWithPlaceholder(ctx, attachment.getThumb(), R.drawable.icon_photo_attachment, imagePreview);
			else {
				ImageUtil.loadWithPlaceholder(ctx, attachment.getThumb(), R.drawable.icon_video_attachment, imagePreview);
			}
		} else {
			// Any pending load is cancelled and the drawable cleared, so a recycled cell does not
			// keep the previous document's thumbnail.
			Glide.with(ctx).clear(imagePreview);
			imagePreview.setImageDrawable(null);
		}

		// With no selected set, backgrounds are left untouched, so a recycled cell keeps whatever
		// highlight it had before.
		if (selectedDocs != null) {
			if (selectedDocs.contains(attachment)) {
				convertView.setBackgroundResource(R.drawable.shape_image_background);
			} else {
				convertView.setBackgroundResource(0);
			}
		}

		return convertView;
	}

	@Override
	public void setSelectedDocuments(Docs selectedDocs) {
		// Stores the caller's set itself without a redraw; contains checks run on the next bind.
		this.selectedDocs = selectedDocs;
	}

	@Override
	public void showFilename(boolean showFilename) {
		// Applies only to cells bound after this call, because no redraw is triggered.
		this.showFilename = showFilename;
	}

	@Override
	public void update(List<Doc> images) {
		docs = images;
		notifyDataSetChanged();
	}

	@Override
	public void init(int width, int height) {
	}

	public void update(Docs entityDocs) {
		// Docs can be assigned to the list field, so this overload behaves just like update(List).
		docs = entityDocs;
		notifyDataSetChanged();
	}

}
