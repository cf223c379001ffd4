/*
 * Lists voice-note attachments for an entity object, an action or an entity not yet saved, and
 * handles recording, sharing, attaching, deleting and playback from the header and option buttons.
 * A new recording takes one of three paths depending on mode: it becomes a local action
 * attachment, it is queued locally for a new entity, or it is uploaded at once through
 * HomeActivity. The fragment registers on the default EventBus in onCreate and unregisters in
 * onDestroy, so its @Subscribe handlers get recorded files and attach requests on the main thread
 * only while it exists. entityObjectId comes from the "entity_object" argument in onCreate and
 * again in onUpdate, and it decides between detach-or-delete and plain delete.
 */
package com.drarovo.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.data.model.Doc;
import com.drarovo.fragments.common.GeneralFilteredListFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.AudioRecDialog;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.ActionAttachementManager;
import com.drarovo.utils.CameraUtil;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioNotesFragment extends GeneralFilteredListFragment {
	private static final String TAG = AudioNotesFragment.class.getSimpleName();
	public static final String FROM_ENTITY_OBJECT = "fromEntityObject";
	public static final String FROM_ACTION_OBJECT = "FROM_ACTION_OBJECT";
	public static  Boolean MODE_ATTACH_NEW_AUDIO_FROM_ASSET_PANDA_GALLERY=false;
	/**
	 * Dialog returned by showAddAudioPopup, kept so onPause can stop it; it stays null until the
	 * popup has been shown once.
	 */
	private AudioRecDialog recorder;

	public AudioNotesFragment() {
		super();
	}

	@Override
	public Class<? extends Fragment> getCurrentFragmentType() {
		return getClass();
	}

	@Override
	protected String getType() {
		// Needs an attached activity; the same value is sent as "attachmentType" when navigating
		// to AttachChooseCategoryFragment.
		return getActivity().getString(R.string.type_voice_note);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		Bundle bundle = getArguments();

		// With no arguments or no key, entityObjectId is cleared to null, which later selects the
		// plain delete dialog and a false FROM_ENTITY_OBJECT flag.
		if(bundle != null && bundle.containsKey("entity_object")) {
			entityObjectId = bundle.getString("entity_object");
		} else {
			entityObjectId = null;
		}
		// Paired with the unregister in onDestroy, so events are delivered for the fragment's
		// whole lifetime, including while it is paused.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		refreshOptionsWidget(PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VOICE_NOTES);
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.header_text_notes));
		// The widget is refreshed first, then guarded for null before the folder buttons are
		// hidden.
		if (optionsWidget != null) {
			optionsWidget.hideFolderRelatedBtns();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Doc doc) {
	}

	@Override
	public void onFragmentResume() {
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.header_text_notes));
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection,this);
		super.onFragmentResume();
	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			// Done and back both leave the screen through the sliding navigator's back handling.
			case R.id.header_done:
			case R.id.header_back:
				((SlidingFragmentNavigator)fragmentNavigator).processBackPressed();
				break;
			case R.id.option_1:

				MixpanelHelper.sendEvent(getActivity(), "Voice notes: Add");

				// Handles the popup's secondary buttons: upload starts an audio capture intent,
				// and uploadFromAsset opens the "add a quick audio" menu item, passing whether
				// MODE equals 1.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.upload:
								CameraUtil.dispatchTakeAudioIntent(15, requireActivity());
								break;
							case R.id.uploadFromAsset:

								((SlidingFragmentNavigator)fragmentNavigator).selectMenuItem("add a quick audio",optionsWidget.getoption_1View(),entityObjectId,true,MODE== 1);

								break;
						}
					}
				};
				// The recording popup opens only when both the storage and microphone checks pass.
				if(getPermissionHelper().checkStoragePermission(getView())&& getPermissionHelper().checkMicrophonePermission(getView())) {
					recorder = DialogFactory.showAddAudioPopup(
							getActivity(),
							(filePath, fileName) -> {
								// The displayed name is the user's name plus the extension from
								// the last path segment. For example, "/rec/a1.m4a" with "Meeting"
								// gives segment "a1.m4a", dot index 2, and the name "Meeting.m4a".
								String[] splitFileName = filePath.split("/");
								String displayedName = fileName + splitFileName[splitFileName.length - 1].substring(splitFileName[splitFileName.length - 1].lastIndexOf('.'));

								// Action mode is checked first, then a new entity; otherwise the
								// file is uploaded with this fragment passed along as the last
								// argument.
								if (IN_ACTION_ATTACHEMENTS_MODE) {
									handleActionVoiceNoteAttachement(filePath, displayedName);
								} else {
									if (callerIsNewEntity()) {
										handleNewNoteForNewEntity(filePath, displayedName);
									} else {
										// send to server
										((HomeActivity) getActivity()).doAttachmentUpload("file", filePath, displayedName, "VoiceNote",  entityObjectId, this);
									}
								}
							},
							onClickListener);
				}else{
					// The settings shortcut appears only for a permanent denial; other denials
					// show nothing from this branch.
					if(getPermissionHelper().checkIfPermissionForAudioNotesIsDeniedWithNeverAskAgain(getView())){
						Snackbar.make(getView(), R.string.permissions_not_granted_retry, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
							@Override public void onClick(View v) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", v.getContext().getPackageName(), null);
								intent.setData(uri);
								v.getContext().startActivity(intent);
							}
						}).show();
					}
				}

				break;
			case R.id.option_2:

				MixpanelHelper.sendEvent(getActivity(), "Voice notes: Share");

				// Share looks only at the adapter's current selection, not at selectedDocs.
				if(docsAdapter.getSelectedItems().size() > 0) {
					shareAttachments();
				} else {
					DialogFactory.showError(getActivity(), "Please select the items you want to share", "Share");
				}
				break;
			case R.id.option_3:
				MixpanelHelper.sendEvent(getActivity(), "Voice notes: Attach to");

				// A non-empty selectedDocs takes priority; otherwise it is replaced by the
				// adapter's selection, so the following steps act on that list.
				if(selectedDocs.size() > 0 || docsAdapter.getSelectedItems().size() > 0) {
					if(selectedDocs.size() == 0){
						selectedDocs = docsAdapter.getSelectedItems();
					}
					Bundle bundle = new Bundle();
					bundle.putString("attachmentType", getType());
					bundle.putSerializable("attachmentIds", selectedDocs.getIds());
					fragmentNavigator.navigateTo(AttachChooseCategoryFragment.class, true, true, true, bundle);
				} else {
					DialogFactory.showError(getActivity(), "Please select the items you want to attach", "Add To");
				}
				break;
			case R.id.option_4:
				MixpanelHelper.sendEvent(getActivity(), "Voice notes: Delete");

				if(selectedDocs.size() > 0 || docsAdapter.getSelectedItems().size() > 0) {

					if(selectedDocs.size() == 0){
						selectedDocs = docsAdapter.getSelectedItems();
					}

					// For example, one item gives "Are you sure you want to delete 1 note" and
					// three give "... 3 notes".
					String message = "Are you sure you want to delete " + selectedDocs.size() + (selectedDocs.size() > 1 ? " notes" : " note");
					// With an entity object, the first listener detaches and the second deletes;
					// both reset the header and turn off multiple selection before the call.
					if(entityObjectId != null) { // Delete or Detach
						DialogFactory.showDetachOrDelete(getActivity(), "Delete", message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, AudioNotesFragment.this);
								optionsWidget.isMultipleSelectionEnabled(false);

								callDetachMultiple(entityObjectId, selectedDocs);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, AudioNotesFragment.this);
								optionsWidget.isMultipleSelectionEnabled(false);

								callDeleteMultiple(selectedDocs);
							}
						});
					} else { // Delete
						DialogFactory.showQuestionWarning(getActivity(), "Delete", message,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										optionsWidget.isMultipleSelectionEnabled(false);
										// Notes of a new entity exist only in the local queue, so
										// they are removed from it instead of being deleted on the
										// server.
										if(callerIsNewEntity()) {
											removeDocumentsFromQueue(selectedDocs);
										}else{
											((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, AudioNotesFragment.this);
											optionsWidget.isMultipleSelectionEnabled(false);
											callDeleteMultiple(selectedDocs);

										}
								}
							});
					}
				} else {
					DialogFactory.showError(getActivity(), "There are no attachments selected", "Delete");
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		super.onItemClick(adapterView, view, position, arg3);
		// While multiple selection is on, clicks go only to the superclass; otherwise the player
		// opens.
		if(!isMultipleSelectionOn){
			// Sized to the adapter count; slots stay null where the item or its URL is null.
			final String[] files = new String[docsAdapter.getCount()];

			int i = 0;
			if (docsAdapter != null && docsAdapter.getCount() > 0) {
				for (i = 0; i < docsAdapter.getCount(); i++) {
					if (docsAdapter.getItem(i) != null) {
						if (docsAdapter.getItemForPosition(i).getUrl() != null) {
							files[i] = docsAdapter.getItemForPosition(i).getUrl();
						}
					}
				}

				Bundle bundle = new Bundle();
				// The player receives the clicked position together with the whole documents list.
				bundle.putInt("KEY_AUDIO_NOTES_BUNDLE_POSITION", position);
				bundle.putSerializable("KEY_AUDIO_NOTES_BUNDLE_ARRAY", documents);

				// Flags: an entity object sets FROM_ENTITY_OBJECT true plus ids, and an action
				// object sets FROM_ACTION_OBJECT true. When neither is present, FROM_ENTITY_OBJECT
				// is set false; when both are present, both flags are set.
				if (entityObjectId != null) {
					bundle.putBoolean(FROM_ENTITY_OBJECT, true);
					bundle.putString("entity_object", entityObjectId);
					bundle.putString("entity", entityId);
				}
				if (actionObjectId != null) {
					bundle.putBoolean(FROM_ACTION_OBJECT, true);

				} else if (entityObjectId == null) {
					bundle.putBoolean(FROM_ENTITY_OBJECT, false);
				}

				// The fourth argument is true only when MODE is 1.
				fragmentNavigator.navigateTo(AudioNotesPlayFragment.class, true, true, MODE == 1, bundle);
			}
		}
	}

	@Override
	public void onUpdate(Bundle args) {
		// Re-reads the entity object the same way onCreate does; null args clear it.
		if (args != null && args.containsKey("entity_object")) {
			entityObjectId = args.getString("entity_object");
		} else {
			entityObjectId = null;
		}
		// For a new entity, the note is removed locally by DOC_POSITION, and the default of -1
		// leaves the list unchanged; otherwise the attachment is deleted by its id.
		if (args != null && args.getBoolean("voiceNoteToDelete")) {
			if (callerIsNewEntity()) {
				int position = args.getInt("DOC_POSITION", -1);
				if (position >= 0) {
					documents.remove(position);
					docsAdapter.notifyDataSetChanged();
				}
			} else {
				callDelete(args.getString("attachmentId"));
			}
		}
	}

	public void handleActionVoiceNoteAttachement(String filePath, String fileName){

		// The id is the current time in milliseconds as a decimal string. If setup throws, the
		// error is logged and the Doc is still added with whatever id was already set.
		ActionAttachement actionAttachement = new ActionAttachement();
		try {
			actionAttachement.setLocalUrl(filePath);
			actionAttachement.setUrl(filePath);
			actionAttachement.setName(fileName);
			actionAttachement.setType("VoiceNote");
			actionAttachement.setId("" + System.currentTimeMillis());
			ActionAttachementManager.addActionAttachement(actionAttachement);
		} catch (Exception e) {
			LogService.err(TAG, e.getMessage());
		}
		Doc attachment = new Doc();
		attachment.setLocalUrl(filePath);
		attachment.setUrl(filePath);
		attachment.setName(fileName);
		// The list row reuses the action attachment's id so both refer to the same item.
		attachment.setId(actionAttachement.getId());
		docsAdapter.add(attachment);
		// Hidden because the list now holds at least one item.
		emptyListTxtView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any recording when the fragment leaves the foreground; it is skipped if the popup
		// was never opened.
		if (recorder != null) {
			recorder.stop();
		}
	}

	@Override
	public void toggleSelection(boolean isSelectionOn) {
		isMultipleSelectionOn = isSelectionOn;
		optionsWidget.isMultipleSelectionEnabled(isSelectionOn);
		// Turning selection off also drops the documents gathered for multi-item actions.
		if(!isSelectionOn){
			clearSelectedDocuments();
		}
	}

	/**
	 * Marks the note as local, shows it in the list and hands it to onFutureUpload for a later
	 * upload, since the entity has no server id yet.
	 */
	private void handleNewNoteForNewEntity(String filePath, String displayedName) {
		final Doc attachment = new Doc();
		attachment.setLocal(true);
		attachment.setLocalUrl(filePath);
		attachment.setUrl(filePath);
		attachment.setName(displayedName);
		attachment.setType(getActivity().getString(R.string.type_voice_note));
		docsAdapter.add(attachment);
		((HomeActivity) getActivity()).onFutureUpload(attachment, 3);
		emptyListTxtView.setVisibility(View.GONE);
	}

	/**
	 * Unlike the popup's upload branch, this adds a local row before starting the immediate
	 * upload.
	 */
	private void handleVoiceNote(String filePath, String displayedName) {
		final Doc attachment = new Doc();
		attachment.setLocal(true);
		attachment.setLocalUrl(filePath);
		attachment.setUrl(filePath);
		attachment.setName(displayedName);
		attachment.setType(getActivity().getString(R.string.type_voice_note));
		docsAdapter.add(attachment);
		((HomeActivity) getActivity()).doAttachmentUpload("file", filePath, displayedName, "VoiceNote", entityObjectId, this);
		emptyListTxtView.setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final Map<String, String> file) {
		// Only single-entry maps are handled: the key is the displayed name and the value is the
		// file path; any other size is ignored.
		if(file.size() == 1) {
			Map.Entry<String, String> entry = file.entrySet().iterator().next();
			final String displayedName = entry.getKey();
			final String filePath = entry.getValue();

			if (IN_ACTION_ATTACHEMENTS_MODE) {
				handleActionVoiceNoteAttachement(filePath, displayedName);
			} else {
            /*
             * Audio notes on new entities are added locally and queued for a later upload
             */
				if (callerIsNewEntity()) {
					handleNewNoteForNewEntity(filePath, displayedName);
				} else {
					handleVoiceNote(filePath, displayedName);
				}
			}
		}
	}


	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Map.Entry<String[], ArrayList<EntityObject>> docsToAdd) {
		// docsToAttach is stored even when no object ids are collected, but the attach call runs
		// only if there is at least one id.
		docsToAttach = docsToAdd.getKey();
		final ArrayList<String> entityObjectIdsToAttach = new ArrayList<>();
		for(EntityObject sdkEntityObject : docsToAdd.getValue()) {
			entityObjectIdsToAttach.add(sdkEntityObject.getId());
		}
		if(!entityObjectIdsToAttach.isEmpty()) {
			callAttachToEntityObjects(entityObjectIdsToAttach);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Pair<String, ArrayList<EntityObject>> attachmentIdAndEntityObjects) {
		// Attaches the single attachment id in first to every object in second; the call runs even
		// when the list is empty.
		final ArrayList<String> entityObjectIdsToAttach = new ArrayList<>();
		for(EntityObject sdkEntityObject : attachmentIdAndEntityObjects.second) {
			entityObjectIdsToAttach.add(sdkEntityObject.getId());
		}
		callAttachToEntityObjects(attachmentIdAndEntityObjects.first, entityObjectIdsToAttach);
	}

}
