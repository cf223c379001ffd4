/*
 * Shows folders as full-width headers and their documents as one-cell tiles in a single
 * RecyclerView grid, built from one list that mixes FolderSection and Doc objects. Each element's
 * class decides both its span size and its view type. The view type is the layout resource itself,
 * so onCreateViewHolder inflates it directly and onBindViewHolder switches on it. Header taps flip
 * expansion and report to ItemFolderClickListener without changing the list. Tile taps toggle
 * selection in FolderFeatureSession when canChooseMultiple is set, and otherwise report the doc.
 */
package com.drarovo.fragments.gridfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.ImageUtil;

import java.util.ArrayList;

public class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {
    private final Context mContext;
    private final GeneralFilteredGridFragment fragment;
    private final ItemFolderClickListener mItemFolderClickListener;
    private final ItemFolderClickListener mGridItemLongClick;
    /**
     * Static, so a new adapter or setmDataArrayList replaces the list for all instances. Holders
     * look up their element in it at click time.
     */
    public static ArrayList<Object> mDataArrayList;


    public SectionedExpandableGridAdapter(Context context, GeneralFilteredGridFragment fragment, ArrayList<Object> data, final GridLayoutManager gridLayoutManager, ItemFolderClickListener itemFolderClickListener, RootItemStateChangeListener itemStateChangeListener) {
        mContext = context;
        this.fragment = fragment;
        mItemFolderClickListener = itemFolderClickListener;
        mDataArrayList = data;

        // section headers span the full row, grid items take one cell
        final GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Example: with a span count of 3, a FolderSection at position 0 fills all 3
                // columns, and the Docs after it take 1 column each, three per row.
                return isSection(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        };

        gridLayoutManager.setSpanSizeLookup(lookup);
        mGridItemLongClick = itemFolderClickListener;

    }

    private boolean isSection(int position) {
        return mDataArrayList.get(position) instanceof FolderSection;
    }

    @Override
    public int getItemCount() {
        return mDataArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the layout id as the view type, which lets onCreateViewHolder pass viewType
        // straight to inflate.
        if (isSection(position)) {
            return R.layout.folder_section;
        }

        return R.layout.folder_grid_item;
    }

    public ArrayList<Object> getmDataArrayList() {
        return mDataArrayList;
    }

    /**
     * When true, the shared selection is replaced by a Docs built from the whole list. When false,
     * it is cleared. Only Doc elements get their flag set, and the rebind then redraws every tile
     * background from isSelected.
     */
    public void setEnableAllItemsSelection(boolean value) {
        //Updating selected list
        if (value) {
            FolderFeatureSession.selectedListFromGridItems = new Docs(mDataArrayList);
        } else {
            FolderFeatureSession.selectedListFromGridItems.clear();
        }

        //Updating DataSet
        for (Object object : mDataArrayList) {
            if (object instanceof Doc) {
                ((Doc) object).isSelected = value;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only swaps the reference and sends no notify call, so the views change only after the caller
     * notifies the adapter.
     */
    public void setmDataArrayList(ArrayList<Object> mDataArrayList) {
        SectionedExpandableGridAdapter.mDataArrayList = mDataArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false), viewType);
    }

    /**
     * Here is where the views in the layout are replaced with data. This is a big aspect of the adapter because you could
     * use conditional logic here to accommodated varying layouts.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // holder.viewType was fixed from getItemViewType when the holder was created, so the cast
        // for the element at this position matches the layout.
        switch (holder.viewType) {
            case R.layout.folder_section:
                final FolderSection folderSection = (FolderSection) mDataArrayList.get(position);
                holder.folderTitle.setText(folderSection.getName());
                holder.folderImage.setImageResource(folderSection.isExpandedStatus() ? R.drawable.folder_img_open : R.drawable.folder_img_closed);
                // Only a folder named exactly "Main Images" hides its delete icon. Visibility is
                // set in both branches because header holders are recycled.
                if (folderSection.getName().contentEquals("Main Images")) {
                    holder.deleteImage.setVisibility(View.GONE);
                } else {
                    holder.deleteImage.setVisibility(View.VISIBLE);
                }
                holder.folderTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is flipped on the section before the callback, so the listener
                        // gets the new state along with the position read at click time.
                        folderSection.setExpandedStatus(!folderSection.isExpandedStatus());
                        mItemFolderClickListener.folderTitleClicked(folderSection, folderSection.isExpandedStatus(), holder.getAdapterPosition());
                    }
                });
                holder.folderTitle.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mItemFolderClickListener.itemLongClickFolderTitle(folderSection, holder.getAdapterPosition());
                        // Returning true consumes the long press so no ordinary click follows it.
                        return true;
                    }
                });
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemFolderClickListener.deleteFolder(folderSection, holder.getAdapterPosition());
                    }
                });
                break;
            case R.layout.folder_grid_item:
                Doc doc = (Doc) mDataArrayList.get(position);
                holder.imageDescription.setText(doc.getName());


                // The placeholder depends on type: "image" in any case gets the photo icon, and
                // any other type gets the video icon. With no thumbnail, Glide clears the view so
                // a recycled tile drops any previous image or pending load.
                if (doc.getThumb() != null) {
                    if (doc.getType().equalsIgnoreCase("image")) {
                        ImageUtil.loadWithPlaceholder(holder.gridImage.getContext(), doc.getThumb(), R.drawable.icon_photo_attachment, holder.gridImage);
                    }else{
                        ImageUtil.loadWithPlaceholder(holder.gridImage.getContext(), doc.getThumb(), R.drawable.icon_video_attachment, holder.gridImage);
                    }
                } else {
                    Glide.with(holder.gridImage.getContext()).clear(holder.gridImage);
                    holder.gridImage.setImageDrawable(null);
                }
                // A null or empty shared selection resets the doc's flag here, so after a clear
                // each tile shows as unselected when it is bound.
                if (CollectionUtils.isNullOrEmpty(FolderFeatureSession.selectedListFromGridItems)) {
                    doc.isSelected = false;
                }
                if (doc.isSelected) {
                    holder.view.setBackgroundResource(R.drawable.shape_white_box_rounded_selected);
                } else {
                    holder.view.setBackgroundResource(R.drawable.selector_shape_white_box);
                }

                break;
        }
    }


    /**
     * This is your adapter's internal ViewHolder class. Again, nothing specific for
     * the section items unless additional customization is needed, which will could be done in the onBindViewHolder method.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final int viewType;
        /*GRID ELEMENTS*/
        TextView imageDescription;
        ImageView gridImage;
        LinearLayout gridParent;
        /*SECTION ELEMENTS*/
        TextView folderTitle;
        ImageView folderImage;
        ImageView deleteImage;
        final View view;
        ToggleButton toggleBtn;


        ViewHolder(View view, int viewType) {
            super(view);

            this.viewType = viewType;
            this.view = view;

            // Only tile holders listen on the whole view, and header listeners are set in
            // onBindViewHolder instead. The fields for the other view type stay null.
            if (viewType == R.layout.folder_grid_item) {
                imageDescription = (TextView) view.findViewById(R.id.image_description_text);
                gridImage = (ImageView) view.findViewById(R.id.image_holder_grid);
                gridParent = (LinearLayout) view.findViewById(R.id.grid_parent);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);

            } else {
                folderTitle = (TextView) view.findViewById(R.id.folder_name_section);
                folderImage = (ImageView) view.findViewById(R.id.folder_image_section);
                deleteImage = (ImageView) view.findViewById(R.id.folder_image_delete);
            }

        }

        @Override
        public void onClick(View v) {

            // Only tile holders register this listener, so the element here is a Doc.
            Doc docItem = (Doc) mDataArrayList.get(getAdapterPosition());
            // In multi-choice mode a tap flips the doc's flag and its membership in the shared
            // list, then rebinds only this tile. Otherwise the tap goes to the listener and the
            // selection is untouched.
            if (FolderFeatureSession.canChooseMultiple) {
                docItem.isSelected = !docItem.isSelected;

                if (docItem.isSelected) {
                    FolderFeatureSession.selectedListFromGridItems.add(docItem);
                } else {
                    FolderFeatureSession.selectedListFromGridItems.remove(docItem);
                }

                notifyItemChanged(getAdapterPosition());
            } else {
                mItemFolderClickListener.itemClickedInsideGrid(docItem, getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // A long press reaches the listener whatever canChooseMultiple holds.
            Doc docItem = (Doc) mDataArrayList.get(getAdapterPosition());
            mGridItemLongClick.itemLongClickInsideGrid(docItem, getAdapterPosition());
            return true;
        }

    }


}
