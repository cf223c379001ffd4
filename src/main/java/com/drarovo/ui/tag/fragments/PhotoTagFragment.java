/*
 * Shows one image document in a PinView with tag pins on it, and lets the user add, open and
 * delete tags and delete or detach the image. Setup depends on order: onCreate reads the Doc and
 * flags from the arguments and picks the header mode, onCreateView then checks permissions with
 * them, fetches pins and wires gestures, and onViewCreated loads the large image. Adding a tag
 * runs from a tagged area, through a popup of entities, then a popup of that entity's objects, to
 * a PhotoTagPresenter request. Results come back through the OnPhotoTagWebserviceCallback methods,
 * which edit allPinTags and the Doc's tags and push the list to the PinView.
 */
package com.drarovo.ui.tag.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.Doc;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.image.Pin;
import com.drarovo.image.PinView;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.permission.DocumentPermissionHelper;
import com.drarovo.presenters.AttachmentPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.presenters.PhotoTagPresenter;
import com.drarovo.sdk.data.dao.AttachedToObject;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Tag;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.data.gson.GsonTag;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.tag.adapters.AssetTagEntitiesListAdapter;
import com.drarovo.ui.tag.adapters.AssetTagListAdapter;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.ImageUtil;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoTagFragment extends BaseFragment implements PhotoTagPresenter.OnPhotoTagWebserviceCallback {

	private static final String TAG = "PhotoTagFragment";

	public static final String KEY_FUNCTION_MODE = "fm";
	public static final String KEY_BACK_FROM_DELETE = "backFromDelete";
    public static final String KEY_BACK_FROM_DETACH =  "KEY_BACK_FROM_DETACH";
    public static final int BACK_FROM_DELETE_OK = 1;
    public static final int BACK_FROM_DETACH_OK = 2;

	/**
	 * Single pin list shared with the PinView; every change is followed by setPins so the view
	 * gets the current list.
	 */
	private final List<Pin> allPinTags = new ArrayList<>();

	/**
	 * Header configuration passed to the navigator on resume; starts as the argument value and may
	 * be forced to Config_Back.
	 */
	private int mode;
	private float mScale = 1f;

	private View rightToolbarIconAddTag;
	public static final String ENTITY_ID = "entity_id";
	public static final String ATTACHMENT_ID = "attachmentId";
	private String entityObjectId;
	private String entityId;
    private Doc image;

	private int middlePointX;
	private int middlePointY;

	private RelativeLayout footer;
    /**
     * Read-only viewing: the footer is hidden and the header is forced to back-only.
     */
    private boolean ONLY_VIEW = false;
    /**
     * For a new entity, no pins are fetched and no tap or tagging listeners are set.
     */
    private boolean NEW_ENTITY = false;

    public static final String MODE_ONLY_VIEW = "MODE_ONLY_VIEW";
    public static final String MODE_NEW_ENTITY = "MODE_NEW_ENTITY";

	@Override
	public void insertPin(int x, int y, int width, int height, String name, String id, String entityObjectId) {
		// Tags are stored by their top-left corner, but pins sit at the centre, with integer
		// division: x 100 and width 41 give a pin at 120.
		Pin pin = new Pin(x + (width / 2) , y + (height / 2), name, id,entityObjectId);
		allPinTags.add(pin);
		displayedImage.setPins(allPinTags);

		// Also add the tag to the image's tag list
        Tag tag = new Tag();
		tag.setX(x);
		tag.setY(y);
		tag.setWidth(width);
		tag.setHeight(height);
		tag.setMessage(name);
		tag.setId(id);
		tag.setEntityObjectId(entityObjectId);
		if (image != null) {
			List<Tag> tagList = image.getTags();
			// A null or empty tag list is replaced by a new list; a non-empty list from getTags is
			// appended to as returned before being set back.
			if (image.getTags() == null || image.getTags().isEmpty()) {
				tagList = new ArrayList<>();
            }
			tagList.add(tag);
			image.setCustomTags((tagList));
		}
	}

	@Override
	public void regeneratePinsAfterOpenPictureCall(GsonAttachment dbImage) {
		if (dbImage != null) {
			// Server tags replace the local pins and the image's tags rather than being added to
			// them. A null dbImage leaves the current pins untouched.
			allPinTags.clear();
			if (image != null) {
				image.setCustomTags(new ArrayList<Tag>());
			}

			// Each server tag goes through insertPin, so it becomes both a pin and a Tag on the
			// image.
			for (GsonTag tag : dbImage.getTags()) {
				insertPin(tag.getX(), tag.getY(), tag.getWidth(), tag.getHeight(), tag.getMessage(), tag.getId(), tag.getEntityObjectId());
			}
		}
	}

	@Override
	public void removePin(Pin pin) {
		// Only the local pin goes; the image's Tag list is not edited here.
		allPinTags.remove(pin);
		displayedImage.setPins(allPinTags);
	}

	private PopupWindow deleteTagWindow;

	private AssetTagEntitiesListAdapter entitiesListAdapter;

	private PinView displayedImage;
    private boolean canDelete;
    private boolean canDetach;

	public interface OnTagSelected {
		void onTagSelected(Point point, float imageWidth, float imageHeight);
	}

	private void dismisDeleteTagDialogue() {
		if (deleteTagWindow != null) {
			deleteTagWindow.dismiss();
		}
	}

	/**
	 * The point arrives in image (source) coordinates and is sent on unchanged for the request;
	 * only the popup position uses the view coordinates.
	 */
	public void setTagName(Point point, float pinWidth, float pinHeight) {
		PointF pinPoint = displayedImage.sourceToViewCoord(point.x, point.y);
		createEntitiesPopupForTagName(point.x, point.y, (int) pinWidth, (int) pinHeight, (int)pinPoint.x, (int)pinPoint.y);
	}

	/**
	 * Builds pins from the tags already held by the Doc and also hides the progress indicator.
	 */
	private void addTagPinsOnPicture() {
		if (image != null) {
			if (image.getTags() != null) {
				for (int i = 0; i < image.getTags().size(); i++) {
					int x = image.getTags().get(i).getX();
					int y = image.getTags().get(i).getY();
					String name = image.getTags().get(i).getMessage();
                    int width = image.getTags().get(i).getWidth();
                    int height = image.getTags().get(i).getHeight();
					Pin pin = new Pin(x + (width / 2),
							y + (height / 2),
							name, image.getTags().get(i).getId(),image.getTags().get(i).getEntityObjectId());
					allPinTags.add(pin);
				}
			}
		}
		displayedImage.setPins(allPinTags);
		MaterialProgressFactory.hide();
	}

    /**
     * With an entity object id, detaches from that object; otherwise it needs a non-empty attached
     * list. Either branch ends by navigating back with the detach result and attachment id, and
     * with neither, nothing happens.
     */
    private void callDetachPhoto() {
        if(entityObjectId!=null && image!=null){
            AttachmentPresenter.dettachFromEntityObject(getActivity(),image.getId(),entityObjectId);
            Bundle args = new Bundle();
            args.putInt(KEY_BACK_FROM_DETACH, BACK_FROM_DETACH_OK);
            args.putString(ATTACHMENT_ID,image.getId());
            fragmentNavigator.navigateBack(args);
        }else if(image!=null && image.getAttachedToObjectList()!=null && image.getAttachedToObjectList().size()>0){
            for(AttachedToObject aObject: image.getAttachedToObjectList()) {
                if (aObject!=null && aObject.getId()!=null) {
                    AttachmentPresenter.dettachFromEntityObject(getActivity(), image.getId(), entityObjectId);
                }
            }
            Bundle args = new Bundle();
            args.putInt(KEY_BACK_FROM_DETACH, BACK_FROM_DETACH_OK);
            args.putString(ATTACHMENT_ID, image.getId());
            fragmentNavigator.navigateBack(args);
        }
    }

	/**
	 * The adapter is set only after the load returns; on error the list stays without an adapter.
	 * The image's current tags are passed to the adapter too.
	 */
	private void callLoadEntityObjects(String entityId, final ListView entityObjList) {
			EntityObjectsParams params = new EntityObjectsParams();
		EntityObjectPresenter.getEntityObjects(getContext(), entityId, params, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
			@Override
			public void onLoadDone(List<EntityObject> list, boolean hasUpdatedData) {
				entityObjList.setAdapter(new AssetTagListAdapter(PhotoTagFragment.this, list,image.getTags()));
			}
			@Override
			public void onError() {
			}
		});
	}


	/**
	 * startX, startY and the real sizes are image coordinates kept for the request; x and y are
	 * view coordinates, offset by the PinView's top so the popup lines up with the tagged area.
	 */
	private void createEntitiesPopupForTagName(final int startX, final int startY, final int realTagWidth, final int realTagHeight, int x, int y) {
		final PopupWindow popupWindow = DialogFactory.showAssetsList(getActivity(), x, displayedImage.getTop() + y);

		// Any dismissal, including the one just before the second popup opens, clears the
		// selection rectangle and turns the navigator controls back on.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayedImage.clearRect();
				((HeaderedFragmentNavigator) fragmentNavigator).setEnableControls(true);
			}
		});

		final EditText tagSearchEdt = (EditText) popupWindow.getContentView().findViewById(R.id.searchAssetsEdt);
		final ListView entitiesList = (ListView) popupWindow.getContentView().findViewById(R.id.assetsList);
		entitiesList.setTextFilterEnabled(true);
		final Button cleanEditext = (Button) popupWindow.getContentView().findViewById(R.id.deleteEdtContent);

		// Without a valid session the popup is closed at once and the flow stops, so no entity
		// list is shown.
		try {
			entitiesListAdapter = new AssetTagEntitiesListAdapter(this, EntityManager.getImageFilteredEntities());
		} catch (InvalidUserSessionException e) {
			MyToast.show(getActivity(), "User not logged in.", Toast.LENGTH_SHORT);
			popupWindow.dismiss();
			return;
		}
		entitiesList.setAdapter(entitiesListAdapter);

		tagSearchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When user changed the Text
				entitiesListAdapter.getFilter().filter(s);

				// The clear button is shown only while the search field holds text.
				if (tagSearchEdt.getText().length() > 0) {
					cleanEditext.setVisibility(View.VISIBLE);
				} else {
					cleanEditext.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {  }
		});

		cleanEditext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagSearchEdt.setText("");
			}
		});

		entitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first popup is closed before the object popup opens, and every coordinate is
				// passed on so the second step can build the request.
				popupWindow.dismiss();
				@SuppressWarnings("unchecked")
				AssetTagEntitiesListAdapter adapterParent = ((AssetTagEntitiesListAdapter) parent.getAdapter());

				createEntityObjectsPopupForTagName(adapterParent.getItem(position).getId(), startX, startY, realTagWidth, realTagHeight, x, y);

			}
		});
	}

	/**
	 * Second step: lists objects of the chosen entity; picking one adds a tag linked to it, and
	 * pressing Done adds a tag with only the entity and the typed text.
	 */
	private void createEntityObjectsPopupForTagName(final String entityId,
			final int startX, final int startY, final int realTagWidth, final int realTagHeight, int x, int y) {
		final PopupWindow popupWindow = DialogFactory.showAssetsList(getActivity(), x, displayedImage.getTop() + y);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayedImage.clearRect();
				((HeaderedFragmentNavigator) fragmentNavigator).setEnableControls(true);
			}
		});

		final EditText tagSearchEdt = (EditText) popupWindow.getContentView().findViewById(R.id.searchAssetsEdt);
		final ListView entitiesList = (ListView) popupWindow.getContentView().findViewById(R.id.assetsList);
		entitiesList.setTextFilterEnabled(true);
		final Button cleanEditext = (Button) popupWindow.getContentView().findViewById(R.id.deleteEdtContent);

		// The adapter is set asynchronously, so the list may be empty for a while after the popup
		// shows.
		callLoadEntityObjects(entityId, entitiesList);

		tagSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action sends the request; returning false lets the editor's
				// default handling go on.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The typed search text is used as the tag message.
					PhotoTagPresenter.callAddImageTagWithoutEntityWS(getContext(), image.getId(),
							entityId,
							startX,
							startY,
							realTagWidth,
							realTagHeight,
							tagSearchEdt.getText().toString(),
							PhotoTagFragment.this);
					popupWindow.dismiss();
					// After sending, the view leaves tagging mode and the add-tag icon is shown
					// again; no pin is added here, pins come through insertPin.
					displayedImage.setModeClick();
					rightToolbarIconAddTag.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		tagSearchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When user changed the Text
				if (entitiesList.getAdapter() instanceof Filterable) {
					((Filterable) entitiesList.getAdapter()).getFilter().filter(s);
				}

				if (tagSearchEdt.getText().length() > 0) {
					cleanEditext.setVisibility(View.VISIBLE);
				} else {
					cleanEditext.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {  }
		});

		cleanEditext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagSearchEdt.setText("");
			}
		});

		entitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				@SuppressWarnings("unchecked")
				AssetTagListAdapter adapterParent = ((AssetTagListAdapter) parent.getAdapter());
				final EntityObject entObj = adapterParent.getItem(position);

				// The search text is sent as the message as well, so it may be empty if the user
				// picked without typing.
				PhotoTagPresenter.callAddImageTagWS(getContext(),
						image.getId(),
						entityId,
						entObj.getId(),
						startX,
						startY,
						realTagWidth,
						realTagHeight,
						tagSearchEdt.getText().toString(),
						PhotoTagFragment.this);

				displayedImage.setModeClick();
				rightToolbarIconAddTag.setVisibility(View.VISIBLE);
			}
		});

	}


	/**
	 * Sets a footer button to a quarter of the screen width, for example 270 px on a 1080 px wide
	 * screen.
	 */
	@SuppressWarnings("ConstantConditions")
	private void setFooterItemWidth(View view) {
		Display mScreen = getActivity().getWindowManager().getDefaultDisplay();
		Point mOutScreen = new Point();
		mScreen.getSize(mOutScreen);
		int width = mOutScreen.x / 4;
		ViewGroup.LayoutParams paramsBtn = view.getLayoutParams();
		paramsBtn.width = width;
		view.setLayoutParams(paramsBtn);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_tagging_layout, container, false);
		footer = (RelativeLayout) view.findViewById(R.id.photoTaggingFooter);
		displayedImage = (PinView) view.findViewById(R.id.photoTagImageView);
		View mailShareBtn = view.findViewById(R.id.mailShareBtn);
		View mDeleteIcon = view.findViewById(R.id.deleteIcon);

        // Uses image and entityId, which onCreate must already have read from the arguments.
        canDelete = DocumentPermissionHelper.canDeleteImage(image, entityId);
        canDetach = DocumentPermissionHelper.canDetachImage(image, entityId);
        // The delete icon is hidden only when neither deleting nor detaching is allowed.
        if(!canDelete && !canDetach){
            mDeleteIcon.setVisibility(View.GONE);
        }

		setFooterItemWidth(mailShareBtn);
		setFooterItemWidth(mDeleteIcon);
		mailShareBtn.setOnClickListener(this);
		mDeleteIcon.setOnClickListener(this);

        // Pin fetching, tag selection and tap handling are all skipped for a new entity.
        if(!NEW_ENTITY) {
            makeCallToGetCurrentPins();
            displayedImage.setTagListener(new OnTagSelected() {
                @Override
                public void onTagSelected(Point point, float width, float height) {
                    setTagName(point, width, height);
                }
            });

            final GestureDetector gestureDetector
                    = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onDoubleTap(e);
                }

                // Hit-testing is done in source coordinates so pins match wherever the image is
                // zoomed or panned.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (displayedImage.isReady()) {
                        PointF sCoord = displayedImage.viewToSourceCoord(e.getX(), e.getY());
                        int viewToSheetWidthFactor = displayedImage.getPinWidth();
                        int viewToSheetHeightFactor = displayedImage.getPinHeight();
                        if (allPinTags != null) {
                            // Pins are checked in list order and the first hit wins; the break
                            // stops a second popup opening for overlapping pins.
                            for (Pin pin : allPinTags) {
                                Rect rect = getPinRectangle(pin.x, pin.y, viewToSheetWidthFactor, viewToSheetHeightFactor, displayedImage.getScale());

                                if (rect.contains((int) sCoord.x, (int) sCoord.y)) {
                                    PointF pinPointinView = displayedImage.sourceToViewCoord(sCoord.x, sCoord.y);
                                    final PopupWindow deleteTagWindow = DialogFactory.showDeleteTagAsset(getActivity(), (int) pinPointinView.x, (int) pinPointinView.y, pin.name,pin.id);
                                    deleteTag(deleteTagWindow, pin);
                                    break;
                                }
                            }
                        }
                    }
                    // The tap is always reported as handled, even when no pin is hit or the image
                    // is not ready.
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Returning false leaves double taps unhandled here.
                    return false;
                }
            });

            displayedImage.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch is routed through the detector, and its return value decides
                    // whether the event is consumed.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
		displayedImage.setBackgroundColor(getResources().getColor(android.R.color.black));
		displayedImage.setModeClick();

        if(ONLY_VIEW){
            footer.setVisibility(View.GONE);
        }

		return view;
	}

	/**
	 * Builds the tappable box around a pin centre in source coordinates. Above scale 1 the pin
	 * size is divided by the scale: a 60 wide pin at scale 2 becomes 30, so centre 200 gives left
	 * 185 and right 215. At scale 1 or below the size is used unchanged, and odd sizes lose a
	 * pixel to integer halving.
	 */
	private Rect getPinRectangle(int x, int y, int viewToSheetWidthFactor, int viewToSheetHeightFactor, float imgScale) {

		int pinCenterX = x;
		int pinCenterY = y;

		if (imgScale > 1)
		{
			int tempWidth = 0;
			int tempHeight = 0;

			double temp = 1.0 / imgScale;

            tempWidth = (int)(viewToSheetWidthFactor * temp);
            tempHeight = (int)(viewToSheetHeightFactor * temp);

            viewToSheetWidthFactor = tempWidth;
            viewToSheetHeightFactor = tempHeight;
		}

		Rect pinRect = new Rect();

		pinRect.left = pinCenterX - viewToSheetWidthFactor / 2;
		pinRect.top = pinCenterY - viewToSheetHeightFactor / 2;
		pinRect.right = pinCenterX + viewToSheetWidthFactor / 2;
		pinRect.bottom = pinCenterY + viewToSheetHeightFactor / 2;

		return pinRect;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_menu:
				((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
				break;
			case R.id.header_back:
				fragmentNavigator.handleBackPress();
				break;
			case R.id.header_add_tag:
				MixpanelHelper.sendEvent(getActivity(), "Images: Add tag");

				((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndAddTag, PhotoTagFragment.this);

				displayedImage.setModeTagging();

				// v is the add-tag icon itself, since findViewById on a view returns that view
				// when its id matches; it is kept so the popups can show it again after a tag is
				// sent.
				rightToolbarIconAddTag = v.findViewById(R.id.header_add_tag);
				rightToolbarIconAddTag.setVisibility(View.GONE);
				break;
            case R.id.header_make_default:
                PhotoTagPresenter.callSetDefaultAttachment(getContext(), entityObjectId, image.getId());
                break;
			case R.id.mailShareBtn:
				Util.shareInEmail(getActivity(), image.getShareUrl(), getActivity().getString(R.string.type_image));
				break;

            case R.id.deleteIcon:
                // Detach is offered only when it is allowed and the image is attached to at least
                // one object.
                DialogFactory.showDeleteDetachDialogue(getActivity(), canDelete, canDetach && (image.getAttachedToObjectList()!=null && image.getAttachedToObjectList().size()>0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button means detach and the negative button means delete;
                        // any other button does nothing.
                        if (DialogInterface.BUTTON_NEUTRAL == which) {
                            triggerDetach();
                        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                            triggerDelete();
                        }
                    }
                });
                break;
			default:
				break;
		}

	}

    /**
     * Makes no request itself; it returns the detach result, attachment id and entity object id to
     * the previous screen. Without an entity object id or image it does nothing.
     */
    private void triggerDetach() {
        if(entityObjectId!=null && image!=null) {
            Bundle args = new Bundle();
            args.putInt(KEY_BACK_FROM_DETACH, BACK_FROM_DETACH_OK);
            args.putString(ATTACHMENT_ID, image.getId());
            // ENTITY_ID carries the entity object id, not entityId.
            args.putString(ENTITY_ID, entityObjectId);
            fragmentNavigator.navigateBack(args);
        }
    }

    /**
     * Returns the delete result and the attachment id to the previous screen; the image must be
     * non-null here.
     */
    private void triggerDelete() {
        Bundle args = new Bundle();
        args.putInt(KEY_BACK_FROM_DELETE, BACK_FROM_DELETE_OK);
        args.putString(ATTACHMENT_ID, image.getId());
        fragmentNavigator.navigateBack(args);
    }

	/**
	 * Wires the delete button inside a tag popup; a confirmation dialog must be accepted before
	 * the delete request is sent for that pin.
	 */
	public void deleteTag(final PopupWindow dialog, final Pin pin) {

		TextView mDeleteBtn = (TextView) dialog.getContentView().findViewById(R.id.deleteTagButton);

		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String title = getContext().getString(R.string.delete);
                String text = getContext().getString(R.string.are_you_sure_you_want_to_delete_this_tag_);
				DialogFactory.showQuestionWarning(getActivity(), title, text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface changeMetaDialog, int which) {
						PhotoTagPresenter.callDeleteImageTagWs(getContext(),pin, image.getId(), PhotoTagFragment.this);
                        // The popup is kept in the field so dismisDeleteTagDialogue can reach it
                        // later, then dismissed here.
                        deleteTagWindow = dialog;
                        dialog.dismiss();
					}
				});
			}
		});

	}

    /**
     * Returns true when the footer is hidden (GONE), not when it is visible.
     */
    public boolean getFooterVisibility(){
        return footer.getVisibility()== View.GONE;
    }

	public void showFooter() {
		footer.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		footer.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);

		image = (Doc) getArguments().getSerializable(Doc.class.getCanonicalName());


        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a mode argument the header defaults to back-only.
            mode = bundle.getInt(KEY_FUNCTION_MODE, HeaderMenu.Config_Back);
            entityObjectId = bundle.getString("entity_object");
            entityId =  bundle.getString("entity");
            ONLY_VIEW = bundle.getBoolean(MODE_ONLY_VIEW);
            NEW_ENTITY = bundle.getBoolean(MODE_NEW_ENTITY);
        }

        // A new entity or missing edit permission always forces back-only, so the tutorial can
        // only show in add-tag mode with edit rights.
        if(NEW_ENTITY) {
            mode = HeaderMenu.Config_Back;
        }else if(!DocumentPermissionHelper.canEditImage(image, entityId)){
            mode = HeaderMenu.Config_Back;
        }else if(!NEW_ENTITY && mode == HeaderMenu.Config_BackAndAddTag && PersistentUtil.isFirstTimeUser(getContext())) {

            // The first-time flag is cleared before the tutorial is shown, so it appears once.
            PersistentUtil.setIsFirstTimeUser(getContext(), false);

            // Show info
            DialogFactory.showTaggingTutorial(getActivity());
        }

		// Registered here and unregistered in onDestroy, so the two calls pair over the fragment's
		// life.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ArrayList<EntityObject> eventArray) {
	}

	@Override
	public void onDetach() {
		((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
		super.onDetach();
	}


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // View-only mode overrides whatever mode onCreate chose, each time the fragment resumes.
        if (ONLY_VIEW) {
            mode = HeaderMenu.Config_Back;
        }
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(mode, this);
        // The navigator's own footer menu is hidden while this screen is shown.
        fragmentNavigator.setFooterMenuVisibility(false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads the large version of the image into the PinView once the view exists, so
		// displayedImage is already bound.
		ImageUtil.load(getActivity(), image.getLarge(), displayedImage);
	}

    private void makeCallToGetCurrentPins() {
        // Asks for the image's current tags; the reply arrives through this fragment's callback
        // methods.
        PhotoTagPresenter.callGetCurrentTagWs(getContext(), image.getId(), this);
    }
}
