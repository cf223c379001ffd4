/*
 * Lists document attachments and lets the user create, view, edit, open, share, attach, detach and
 * delete them, using a ViewFlipper with three screens: child 0 is the list, child 1 is a form for
 * a new text note, and child 2 shows an existing text note. A new or edited note is written to a
 * timestamped .txt file in app storage. It then goes to the local action-attachment list when
 * action-attachment mode is on, to a pending queue when the caller is a new entity, and otherwise
 * to the host activity for upload or update. Other documents are downloaded and opened in an
 * external viewer: by file path up to Android 10, and through a MediaStore download entry above
 * it. Selection, attachment and delete flows depend on state inherited from the parent list
 * fragment (MODE, FLAG, documents, selectedDocs). The fragment registers with EventBus in
 * onCreate, unregisters in onDestroy, and receives Doc events and entity-selection results on the
 * main thread.
 */
package com.drarovo.fragments;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.common.GeneralFilteredListFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.NotesAdapter;
import com.drarovo.logger.RemoteLogger;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.FilterWidget;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.ActionAttachementManager;
import com.drarovo.utils.CameraUtil;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.DownloadNewReportAsync;
import com.drarovo.utils.DownloadReportAsync;
import com.drarovo.utils.FileUtils;
import com.drarovo.utils.GetTextNoteFromLocalFile;
import com.drarovo.utils.GetTextNoteFromWebserviceAsync;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Document list fragment that reuses the generic filtered list, adapter and options widget from
 * its parent and adds note editing, downloading and attach flows on top of them.
 */
public class NotesFragment extends GeneralFilteredListFragment {
    private static final String TAG = NotesFragment.class.getSimpleName();
    private static final int CREATE_REQUEST_CODE = 40;
    private static final int OPEN_REQUEST_CODE = 41;
    private static final int SAVE_REQUEST_CODE = 42;
    public static boolean MAKE_WS_CALL = true;
    private ViewFlipper flipper;
    private CellView title;
    private CellView note;
    private EditText noteContent;
    /**
     * True from startAttacheExistingDocument until finishAttacheExistingDocument. While set, Done
     * finishes attaching, the list header shows Done, and the note viewer is read-only with a
     * Select button.
     */
    private boolean attachingExistingNote = false;
    /**
     * Document last tapped in the list; executeDocumentUpdate and the header_select branch read
     * it, so it must be set by onItemClick before either runs.
     */
    private Doc currentDoc;
    /**
     * Id of currentDoc captured at tap time; it is the target of server updates and the key used
     * to drop the old local action attachment.
     */
    private String currentDocId;



    /**
     * onItemClick uses TXT, lowercased to "txt", as the URL suffix that opens a document in the
     * in-app note viewer instead of downloading it.
     */
    public enum DocTypes {
        DOC,
        DOCX,
        PDF,
        XLS,
        XLSX,
        TXT
    }

    @Override
    public Class<? extends Fragment> getCurrentFragmentType() {
        return getClass();
    }

    @Override
    protected String getType() {
        // Returns the localized document type, or an empty string once the fragment is detached;
        // the value tags attachments sent to the category chooser and filters EventBus
        // attachments.
        if (getActivity() != null) return getActivity().getString(R.string.type_document);
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null entityObjectId means the list is not bound to an entity; option_1, option_4,
        // header_back and finishAttacheExistingDocument branch on this.
        if (getArguments() != null && getArguments().containsKey("entity_object")) {
            entityObjectId = getArguments().getString("entity_object");
        }else {
            entityObjectId = null;
        }
        // Must stay paired with the unregister in onDestroy; otherwise the bus keeps delivering
        // Doc and selection events to a destroyed fragment.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.notes_layout, container, false);

        flipper = (ViewFlipper) v.findViewById(R.id.notesFlipper);

        title = (CellView) v.findViewById(R.id.name);
        note = (CellView) v.findViewById(R.id.note);
        noteContent = (EditText) v.findViewById(R.id.view_note_txtView);
        // Lets a long note scroll inside the EditText on the third screen.
        noteContent.setMovementMethod(new ScrollingMovementMethod());

        initList(v);

        refreshOptionsWidget(PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.DOCUMENTS);


        // Action-attachment mode shows only the attachments being collected, so the
        // assigned/unassigned filter is hidden.
        if(GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE)
            filterWidget.setVisibility(View.GONE);

        setSearcBarStuff(v);
        // Starts on the list screen with the matching header and the sliding menu enabled.
        showFirstScreen();

        if(optionsWidget!=null){
            optionsWidget.hideFolderRelatedBtns();
        }
        postCreate();
        onListInitialised();
        // Pushes whatever documents are already held into the adapter, so the list is not empty
        // while data is fetched.
        docsAdapter.update(documents);
        return v;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event arrives during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Builds a fresh note file, for example DOCUMENT_yyyyMMdd_HHmmss_<random>.txt, in a "document"
     * folder under app storage. createTempFile adds a unique random part, so two notes saved in
     * the same second still get separate files. An IOException is turned into a toast by both
     * callers.
     */
    private File createNoteFile(Context c) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "DOCUMENT_" + timeStamp + "_";
        File storageDir = new File(FileUtils.getStorage(c), "document");
        // mkdirs returns false when the folder already exists, so its result is not checked; if
        // the folder truly cannot be created, createTempFile throws.
        storageDir.mkdirs();

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".txt",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Done has three meanings: finish attaching existing notes, save the edited note for
            // an existing entity, or, for a new entity, just return to the list.
            case R.id.header_done:
                if (attachingExistingNote) {
                    finishAttacheExistingDocument();
                } else if(!callerIsNewEntity()) {
                    executeDocumentUpdate();
                }else {
                	onBackPressed();
                }
                break;
            case R.id.header_save:
                // Save on the new-note form writes and routes the note.
                executeDocumentUpload();
                break;
            case R.id.import_document:
                // Importing needs storage permission; without a helper or a granted permission the
                // click does nothing.
                if (getPermissionHelper() == null
                        || !getPermissionHelper().checkStoragePermission(getView())) {
                    return;
                }

                ((HomeActivity) getActivity()).setUploadCallback(this);
                CameraUtil.dispatchTakeDocumentIntent(81, getActivity());

                break;
            case R.id.option_1:
                // The flag tells the add-document dialog whether the list is bound to an entity.
                if(entityObjectId != null)
                    DialogFactory.showAddDocument(getActivity(), true, this, v);
                else
                    DialogFactory.showAddDocument(getActivity(), false, this, v);
                break;
            case R.id.option_2:
                MixpanelHelper.sendEvent(getActivity(),"Documents: Share");
                // Sharing works on the adapter's own selection and shows an error when nothing is
                // selected.
                if(docsAdapter.getSelectedItems().size() > 0)
                    shareAttachments();
                else
                    DialogFactory.showError(getActivity(),"Please select the items you want to share","Share");
                break;

            case R.id.option_3:
                MixpanelHelper.sendEvent(getActivity(),"Documents: Attach to");
                // Attaching passes the selected ids and this fragment's type to the category
                // chooser screen.
                if(selectedDocs.size() > 0) {
                    Bundle b = new Bundle();
                    b.putString("attachmentType", getType());
                    b.putSerializable("attachmentIds", selectedDocs.getIds());
                    fragmentNavigator.navigateTo(AttachChooseCategoryFragment.class, true, true, true, b);
                }else
                    DialogFactory.showError(getActivity(),"Please select the items you want to attach","Add To");
                break;
            case R.id.option_4:
                MixpanelHelper.sendEvent(getActivity(),"Documents: Delete");
                // Deleting accepts either the fragment's selectedDocs or the adapter selection; if
                // selectedDocs is empty it is replaced by the adapter selection, so the count
                // shown and the items acted on match.
                if(selectedDocs.size() > 0 || ((NotesAdapter)docsAdapter).getSelectedItems().size() > 0) {
                    if(selectedDocs.size() == 0)
                        selectedDocs = ((NotesAdapter)docsAdapter).getSelectedItems();
                    // For a document bound to an entity, the dialog offers detach (first callback)
                    // or delete (second). Both reset the header and switch off multiple selection
                    // before calling the server.
                    if(entityObjectId != null)
                        DialogFactory.showDetachOrDelete(getActivity(), "Delete", "Are you sure you want to delete " + selectedDocs.size() + (selectedDocs.size() > 1 ? " documents" : " document"),
                                (dialog, which) -> {
                                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
                                    optionsWidget.isMultipleSelectionEnabled(false);
                                    callDetachMultiple(entityObjectId, selectedDocs);
                                },
                                (dialog, which) -> {
                                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
                                    optionsWidget.isMultipleSelectionEnabled(false);
                                    callDeleteMultiple(selectedDocs);
                                });
                    else
                        DialogFactory.showQuestionWarning(getActivity(), "Delete", "Are you sure you want to delete " + selectedDocs.size() + (selectedDocs.size() > 1 ? " documents" : " document"),
                                (dialog, which) -> {
                                    optionsWidget.isMultipleSelectionEnabled(false);
                                    // A new entity's documents exist only in the local queue, so
                                    // they are removed from it with no server call.
                                    if (callerIsNewEntity()) {
                                        removeDocumentsFromQueue(selectedDocs);
                                    } else {
                                        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
                                        callDeleteMultiple(selectedDocs);
                                    }
                                });
                }else
                    DialogFactory.showError(getActivity(),"There are no attachments selected","Delete");
                break;

            case R.id.header_back:
                // Inside an entity or action the fragment is left; otherwise back works like
                // onBackPressed.
                if(entityObjectId != null || actionObjectId!=null) goBack();
                else {
                    if (flipper.getDisplayedChild() != 0) {
                        showFirstScreen();
                    } else {
                        ((SlidingFragmentNavigator)fragmentNavigator).toggleSlidingMenu();
                    }
                }
                break;
            case R.id.header_select:

                // Select on the note viewer attaches currentDoc to this entity. It then drops it
                // from the list so it is not offered again, and returns to the list.
                ArrayList<String> entObjIDS = new ArrayList<>();
                entObjIDS.add(entityObjectId);
                callAttachToEntityObjects(currentDoc.getId(), entObjIDS);
                ((NotesAdapter)docsAdapter).removeDoc(currentDoc);
                onBackPressed();

                break;
            case R.id.add_existing_document:
                // Switches the list into "pick unassigned notes" mode.
                startAttacheExistingDocument();
                break;
            case R.id.add_new_document:

                MixpanelHelper.sendEvent(getActivity(),"Documents: Add");

                // Opens the blank new-note form.
                showSecondScreen();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the form or viewer back returns to the list; from the list it toggles the sliding
        // menu.
        if (flipper.getDisplayedChild() != 0) {
            showFirstScreen();
        } else {
            ((SlidingFragmentNavigator)fragmentNavigator).toggleSlidingMenu();
        }
    }

    private void executeDocumentUpload() {
        try {
            // Spaces in the title become underscores and ".txt" is appended later, so "My note" is
            // uploaded as "My_note.txt".
            String fileName = title.getValue().replace(' ', '_');
            if (fileName.length() == 0) {
                DialogFactory.showError(getActivity(), "Please add a name!");
                return;
            }

            if (getPermissionHelper() == null
                    || !getPermissionHelper().checkStoragePermission(getView())) {
                return;
            }

            // The note file is created only after the name and permission checks pass, so a
            // rejected save leaves no empty file behind.
            File f = createNoteFile(getActivity());

            // Only the PrintWriter constructor can throw here (FileNotFoundException); write
            // errors are kept inside the writer, not thrown.
            PrintWriter writer = new PrintWriter(f);
            writer.write(note.getValue());
            writer.flush();
            writer.close();

            // The note is routed by mode: local action attachment, pending queue for a new entity,
            // or direct upload to the bound entity.
            if(GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE){
                handleActionNoteAttachement(f.getAbsolutePath(), fileName + ".txt");
            }else if(callerIsNewEntity()){
               handleNewNoteForNewEntity(f.getAbsolutePath(), fileName + ".txt");
            }else
                ((HomeActivity)getActivity()).doAttachmentUpload("file", f.getAbsolutePath(),
                    fileName + ".txt", "Document", entityObjectId, this);

        } catch (IOException e) {
            Toast.makeText(getActivity(), "Cannot upload document.", Toast.LENGTH_SHORT).show();
        }
    }
    private void executeDocumentUpdate() {

        LogService.log(TAG, "executeDocumentUpdate: do update!");
        // In action mode a non-local note was already saved and is shown read-only, so Done just
        // leaves the viewer.
        if(IN_ACTION_ATTACHEMENTS_MODE && !currentDoc.isLocal()){
            onBackPressed();
            return;
        }
        try {
            String fileName;
            // The name comes from the stored document, not the title field; the edited text is
            // written to a new timestamped file, and only this name is kept.
            fileName = currentDoc.getName();
            if (fileName.length() == 0) {
                DialogFactory.showError(getActivity(), "Please add a name!");
                return;
            }

            if (getPermissionHelper() == null
                    || !getPermissionHelper().checkStoragePermission(getView())) {
                return;
            }

            File f = createNoteFile(getActivity());

            PrintWriter writer = new PrintWriter(f);
            writer.write(noteContent.getText().toString());
            writer.flush();
            writer.close();
            // In action mode the edit replaces the local attachment: the old entry is removed by
            // id, then a new one is added with a new time-based id.
            if(GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE){
                removeActionAttachement(currentDocId);
                handleActionNoteAttachement(f.getAbsolutePath(), fileName);
            }else
                ((HomeActivity) getActivity()).doDocumentUpdate(f
                    .getAbsolutePath(), fileName.endsWith(".txt") ? fileName : fileName + ".txt", "Document", currentDocId, this);

        } catch (IOException e) {
            Toast.makeText(getActivity(), "Cannot upload document.", Toast.LENGTH_SHORT).show();
        }
    }

    private String getFileType(String fileUrl){
        String type = "*/*";
        try {
            if( fileUrl.contains(".doc") || fileUrl.contains(".docx") ) {
                type = "application/msword";
            }else if ( fileUrl.contains(".pdf") ) {
                type = "application/pdf";
            }
            else
                if( fileUrl.contains(".ppt") || fileUrl.contains(".pptx") ) {
                    type = "application/vnd.ms-powerpoint";
                }
                else
                    if(fileUrl.contains(".xls") || fileUrl.contains(".xlsx")){
                    type = "application/vnd.ms-excel";
                }
                    else
                        if(fileUrl.contains(".zip") || fileUrl.contains(".rar")){
                            type = fileUrl.contains(".zip") ? "application/zip" : "application/x-rar-compressed";
                        }
                        else
                            if(fileUrl.contains(".rtf")) {
                                type = "application/rtf";
                            }
                            else
                                if(fileUrl.contains(".wav") || fileUrl.contains(".mp3")){
                                    type = "audio/x-wav";
                                }
                                else
                                    if(fileUrl.contains(".gif")){
                                        type	= "image/gif";
                                    }else
                                        if( fileUrl.contains(".jpg") || fileUrl.contains(".jpeg") || fileUrl.contains(".png") ) {
                                            type = "image/jpeg";
                                        }
                                        else
                                            if(fileUrl.contains(".txt")){
                                                type = "text/plain";
                                            }
                                            else
                                                if(fileUrl.contains(".3gp") || fileUrl.contains(".mpg") ||
                                                        fileUrl.contains(".mpeg") || fileUrl.contains(".mpe") ||
                                                        fileUrl.contains(".mp4") || fileUrl.contains(".avi")){
                                                    type = "video/*";
                                                }
        } catch (ActivityNotFoundException e) {
            DialogFactory.noApplicationAvailable(getActivity());
            type = "";
        }
        return type;
    }

    /**
     * Download path for Android 10 and below: saves the file under app storage in "download" and
     * opens it with an external viewer.
     */
    private void downloadDocument(Doc doc){
        if (getPermissionHelper() == null
                || !getPermissionHelper().checkStoragePermission(getView())) {
            return;
        }
        String urlString = doc.getUrl();
        // Takes the text after the last dot, so "files/report.pdf" gives "pdf"; with no dot,
        // lastIndexOf returns -1 and the whole URL is returned.
        String extension = urlString.substring(urlString.lastIndexOf(".")+1);
        String type = getFileType(urlString);
        new File(FileUtils.getStorage(getActivity()), "/download").mkdirs();
        // The document name is used directly as part of the file name, prefixed with "Document -
        // ".
        File file = new File(FileUtils.getStorage(getActivity()), "/download/" + "Document - " + doc.getName());
        // Rejects a name that resolves outside the download folder, for example one containing
        // "../", before anything is written.
        if (!isInsideDirectory(new File(FileUtils.getStorage(getActivity()), "/download"), file)) {
            DialogFactory.showError(getActivity(), "Could not open the document.");
            return;
        }
        // Runs once the download finishes, with the saved file, and builds a VIEW intent for it.
        DownloadReportAsync downloadReportAsync = new DownloadReportAsync(getActivity(), file, result -> {
            try {
                Intent intentOpenFile = new Intent(Intent.ACTION_VIEW);
                intentOpenFile.setDataAndType(Uri.fromFile(result), type);
                intentOpenFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentOpenFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When Util.canDisplay accepts the file, the MIME type is looked up from the
                // extension instead of the guess. setFlags replaces the whole flag set, so after
                // these calls only FLAG_GRANT_READ_URI_PERMISSION remains. Otherwise a
                // no-application dialog is shown and the activity is still started with the
                // guessed type.
                if(Util.canDisplay(result.getAbsolutePath(), getActivity(), extension)){
                    intentOpenFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intentOpenFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentOpenFile.setDataAndType(Uri.fromFile(result), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                }else {
                    DialogFactory.noApplicationAvailable(getActivity());
                }
                startActivity(intentOpenFile);
            } catch (ActivityNotFoundException e) {
                DialogFactory.noApplicationAvailable(getActivity());
            }
        });
        downloadReportAsync.execute(urlString);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling such as "download2" from matching the "download" prefix. An IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Download path for Android 11 and above: creates a MediaStore Downloads entry and streams the
     * document into it instead of writing a file path.
     */
    private void downloadNewDocument(Doc doc){
        if (getPermissionHelper() == null
                || !getPermissionHelper().checkStoragePermission(getView())) {
            return;
        }
        String urlString = doc.getUrl();
        String extension = urlString.substring(urlString.lastIndexOf(".")+1);
        String type = getFileType(urlString);

        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, doc.getName());
        contentValues.put(MediaStore.Downloads.MIME_TYPE, type);
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        // IS_PENDING=1 hides the new entry from other apps while it is written; the same values go
        // to the download task along with the entry's Uri.
        contentValues.put(MediaStore.Downloads.IS_PENDING, 1);

        // The entry is created on the primary external volume, in the public Downloads folder set
        // by RELATIVE_PATH.
        final Uri contentUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        final ContentResolver resolver = getActivity().getContentResolver();

        Uri file = resolver.insert(contentUri, contentValues);
        DownloadNewReportAsync downloadReportAsync = new DownloadNewReportAsync(getActivity(), file, contentValues, result -> {
            try{
                Intent intentOpenFile = new Intent(Intent.ACTION_VIEW);
                // Opens the content Uri with the substring-guessed type and grants read access to
                // the viewer.
                intentOpenFile.setDataAndType(result, type);
                intentOpenFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentOpenFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentOpenFile);
            } catch (ActivityNotFoundException e) {
                DialogFactory.noApplicationAvailable(getActivity());
            }
        });
        downloadReportAsync.execute(urlString);
    }

    /**
     * Re-enables the sliding menu that the form and viewer disable. The header shows Done while
     * attaching existing notes, so the user can finish that mode.
     */
    private void showFirstScreen() {
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(true);
        flipper.setDisplayedChild(0);

        if (attachingExistingNote) {
            ((HeaderedFragmentNavigator) fragmentNavigator)
                    .setHeaderConfiguration(HeaderMenu.Config_BackAndDone, this);
        }else if(IN_ACTION_ATTACHEMENTS_MODE){
            ((HeaderedFragmentNavigator) fragmentNavigator)
                    .setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
        }else if(callerIsNewEntity()){
            ((HeaderedFragmentNavigator) fragmentNavigator)
                    .setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
        }else {
            ((HeaderedFragmentNavigator) fragmentNavigator)
                    .setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
        }

        ((HeaderedFragmentNavigator) fragmentNavigator)
                .setHeaderText(getActivity().getString(R.string.header_text_documents));

    }

    /**
     * The title and body are cleared each time, so the form never keeps a previous draft.
     */
    private void showSecondScreen() {
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(false);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                HeaderMenu.Config_BackAndSave, this);
        title.setValue("");
        note.setValue("");
        flipper.setDisplayedChild(1);
    }

    /**
     * Clears the text before the content loads asynchronously, so the previous note never flashes;
     * the editing rules are set after the load starts.
     */
    private void showThirdScreen(final String title, Doc doc) {
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(false);
        flipper.setDisplayedChild(2);
        noteContent.setText("");
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(title);

        getNoteContent(doc);

        if (attachingExistingNote) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                    HeaderMenu.Config_BackAndSelect, this);
            noteContent.setFocusable(false);
            noteContent.setFocusableInTouchMode(false);
        } else {
            noteContent.setFocusable(true);
            noteContent.setFocusableInTouchMode(true);
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                    HeaderMenu.Config_Done, this);
        }
        // This check runs last and overrides the editable state set above: a saved, non-local note
        // in action mode is always read-only.
        if(IN_ACTION_ATTACHEMENTS_MODE && !doc.isLocal()){
            noteContent.setFocusable(false);
            noteContent.setFocusableInTouchMode(false);
            LogService.toast(getActivity(), "Saved note can not be modified");
        }
        
    }

    /**
     * MODE 3 makes onItemClick attach a tapped document at once; FLAG selects unassigned
     * attachments. The list is filtered from whatever allUnfilteredAttachements holds at this
     * point, and the options menu is hidden so only Done remains.
     */
    private void startAttacheExistingDocument() {
        attachingExistingNote = true;
        MODE = 3;
        FLAG = "notAssignedToAttachments";
        getAttachmentsWSCall(0, null);
        filterAttachementsNotAttachedToEntityObject(allUnfilteredAttachements);
        docsAdapter.update(this.documents);

        if (this.documents != null && this.documents.size() > 0) {
            emptyListTxtView.setVisibility(View.GONE);
        } else {
            emptyListTxtView.setVisibility(View.VISIBLE);
        }
        optionsWidget.dismissFabMenu();
        optionsWidget.setVisibility(View.GONE);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                HeaderMenu.Config_Done, this);
        LogService.toast(getActivity(), "You can attach unassigned notes, when finished click Done");
    }

    /**
     * Leaves attach mode: MODE goes back to 1 when unbound and to 2 when bound to an entity or
     * action. The list is fetched again, limited to this entity, and the assigned filter is
     * applied to the widget and the list.
     */
    private void finishAttacheExistingDocument() {
        MODE = entityObjectId == null && actionObjectId == null ? 1 : 2;
        attachingExistingNote = false;
        getAttachmentsWSCall(0, null);
        filterByEntityObject(allUnfilteredAttachements);
        FLAG = "assignedToAttachments";
        filterWidget.filter(FilterWidget.ASSIGNED);
        OnFiltered(FilterWidget.ASSIGNED);
        optionsWidget.setVisibility(View.VISIBLE);
        if(this.entityObjectId != null){
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                    HeaderMenu.Config_BackAndMultipleSelection, this);
        }else{
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                    HeaderMenu.Config_BackAndMultipleSelection, this);
        }
    }

    /**
     * A remote note is fetched from its URL; a local note is read from the file path stored in its
     * URL field. Both tasks write into noteContent.
     */
    private void getNoteContent(Doc doc) {
        if(!doc.isLocal())
            new GetTextNoteFromWebserviceAsync(getContext(), noteContent).execute(doc.getUrl());
        else {
            new GetTextNoteFromLocalFile(getContext(), noteContent).execute(doc.getUrl());
        }
    }

    /**
     * For an entity not yet saved, the note stays local, with the file path as both URLs. It is
     * shown in the list and handed to the activity's future-upload queue, then the form closes.
     */
    private void handleNewNoteForNewEntity(String filePath, String filename){
        Doc newDoc = new Doc();
        newDoc.setLocal(true);
        newDoc.setLocalUrl(filePath);
        newDoc.setUrl(filePath);
        newDoc.setName(filename);
        newDoc.setType(getActivity().getString(R.string.type_document));
        docsAdapter.add(newDoc);
        ((HomeActivity)getActivity()).onFutureUpload(newDoc, 4);
        emptyListTxtView.setVisibility(View.GONE);
        onBackPressed();

    }

    /**
     * The id is the current time in milliseconds as a string; the Doc added to the list shares it,
     * so removeActionAttachement can later find the entry through currentDocId.
     */
    private void handleActionNoteAttachement(String filePath, String filename){

        ActionAttachement actionAttachement = new ActionAttachement();
        try{
            actionAttachement.setLocalUrl(filePath);
            actionAttachement.setUrl(filePath);
            actionAttachement.setName(filename);
            actionAttachement.setLocal(true);
            actionAttachement.setType("Document");
            actionAttachement.setId(System.currentTimeMillis() +"");
            ActionAttachementManager.addActionAttachement(actionAttachement);
        }catch (Exception e){
            LogService.err(TAG, e.getMessage());
        }

        Doc newDoc = new Doc();
        newDoc.setLocal(true);
        newDoc.setLocalUrl(filePath);
        newDoc.setUrl(filePath);
        newDoc.setName(filename);
        newDoc.setId(actionAttachement.getId());
        docsAdapter.add(newDoc);
        emptyListTxtView.setVisibility(View.GONE);
        onBackPressed();
    }

    /**
     * Removes the document from the adapter, then the first local action attachment whose id
     * matches, ignoring case. The loop breaks right after the removal, so iteration never
     * continues past a change to the list.
     */
    private void removeActionAttachement(String docId){
        docsAdapter.remove(docId);
        for (ActionAttachement aA: ActionAttachementManager.getLocalAttachements()) {
            if(aA.getId()!= null && aA.getId().equalsIgnoreCase(docId)){
                ActionAttachementManager.getLocalAttachements().remove(aA);
                break;
            }
        }
    }
    /**
     * Accepts only attachments whose type matches this fragment's type, ignoring case. Each one is
     * marked local, registered with the manager and mirrored as a Doc that uses the local path as
     * both URLs.
     */
    @Override
    protected void handleDocFromEventbus(ActionAttachement actionAttachement) {
        if (getType().equalsIgnoreCase(actionAttachement.getType())) {
            actionAttachement.setLocal(true);
            ActionAttachementManager.addActionAttachement(actionAttachement);

            Doc newAttachament = new Doc();
            newAttachament.setType(getType());
            newAttachament.setLocalUrl(actionAttachement.getLocalUrl());
            newAttachament.setUrl(actionAttachement.getLocalUrl());
            newAttachament.setLocal(true);
            newAttachament.setName(actionAttachement.getName());
            newAttachament.setId(actionAttachement.getId());

            documents.add(newAttachament);
            refreshAdapter();
            // Keeps the empty-list text in sync after the append.
            emptyListTxtView.setVisibility(documents.size() > 0 ?
                    View.GONE : View.VISIBLE);



        }

    }
    
    /**
     * After a successful update the viewer closes and the list is shown.
     */
    @Override
    public void onUpdateCompleted() {
        super.onUpdateCompleted();
        showFirstScreen();
    }


    /**
     * For a new entity the list is rebuilt from the pending queue; otherwise the list screen is
     * shown and attachments are fetched again from the server.
     */
    @Override
    public void onUploadCompleted(String url) {
        if(callerIsNewEntity()){
            displayDocumentsFromQueue();
        }else {
            showFirstScreen();
            getAttachmentsWSCall(0, null);
        }
    }



    /**
     * Restores the header on return to this fragment. While attaching existing notes, the list
     * screen gets Done and the viewer gets Select; in every other case the multiple-selection
     * header is set last.
     */
    @Override
	public void onFragmentResume() {
		super.onFragmentResume();

        ((HeaderedFragmentNavigator) fragmentNavigator)
                .setHeaderText(getActivity().getString(R.string.header_text_documents));

		if(MODE == 11){
			((HeaderedFragmentNavigator) fragmentNavigator)
			.setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
		} else {
            if (this.entityObjectId != null) {
                ((HeaderedFragmentNavigator) fragmentNavigator)
                        .setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
            } else {
                ((HeaderedFragmentNavigator) fragmentNavigator)
                        .setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
            }

            if (attachingExistingNote) {
                if (flipper.getDisplayedChild() == 0) {
                    ((HeaderedFragmentNavigator) fragmentNavigator)
                            .setHeaderConfiguration(HeaderMenu.Config_Done, this);
                } else if(IN_ACTION_ATTACHEMENTS_MODE)
                    ((HeaderedFragmentNavigator) fragmentNavigator)
                            .setHeaderConfiguration(HeaderMenu.Config_BackAndSelect, this);
                else
                    ((HeaderedFragmentNavigator) fragmentNavigator)
                            .setHeaderConfiguration(HeaderMenu.Config_BackAndSelect, this);

            }
            if (!attachingExistingNote)
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(
                        HeaderMenu.Config_BackAndMultipleSelection, this);
        }
	}

    /**
     * Turning multiple selection off also clears the current selection, so a later share or delete
     * does not act on items selected earlier.
     */
    @Override
    public void toggleSelection(boolean isMultipleEnabled) {
        LogService.log("", "NotesFragment.toggleSelection()" + isMultipleEnabled);
        isMultipleSelectionOn = isMultipleEnabled;
        optionsWidget.isMultipleSelectionEnabled(isMultipleSelectionOn);
        if(!isMultipleSelectionOn)
            clearSelectedDocuments();
    }

    @Override
    public void updateAdapter(Docs documents) {
        docsAdapter.update(filterDocs(documents));
        emptyListTxtView.setVisibility(filterDocs(documents).size() > 0 ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // In attach-existing mode a tap attaches the document to this entity at once and removes
        // it from the list instead of opening it.
        if (MODE == 3) {
            String docId = ((Doc)docsAdapter.getItem(position)).getId();
            ArrayList<String> entObjIDS = new ArrayList<>();
            entObjIDS.add(entityObjectId);
            callAttachToEntityObjects(docId, entObjIDS);
            ((NotesAdapter)docsAdapter).remove(docId);
            return;
        }
        // Taps only change the selection while multiple selection is on, and nothing opens before
        // documents are loaded.
        if(isMultipleSelectionOn || documents==null){
            return;
        }
        currentDoc = docsAdapter.getItemForPosition(position);
        currentDocId = currentDoc.getId();
        // A document with no URL can be neither viewed nor downloaded, so the click is reported
        // remotely and an error is shown.
        if(TextUtils.isEmpty(currentDoc.getUrl())){
            RemoteLogger.sendEvent("clicked on document with no url, something is fishy. go checkout NotesFragment like ~ 300. By the way the document is " + currentDoc);
            DialogFactory.showError(getActivity(),"Could not open the document, please try to open the document from the ");
            return;
        }
        // The check is case-sensitive and has no dot: "note.txt" opens in the viewer, while
        // "NOTE.TXT" goes down the download path.
        if (currentDoc.getUrl().endsWith(DocTypes.TXT.toString().toLowerCase())) {
            showThirdScreen(currentDoc.getName(), currentDoc);
        } else {
            // Q is API 29, so Android 10 and below use the file-path download and newer versions
            // use MediaStore.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
                //Old way to get working on android 10-
                downloadDocument(currentDoc);
            }else {
                //New way to get working on android 11+
                downloadNewDocument(currentDoc);
            }
        }
    }

    /**
     * Any Doc posted on the bus returns this fragment to the list screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Doc event){
        showFirstScreen();
    }

    /**
     * The key holds the ids of the documents to attach, kept in docsToAttach; the value holds the
     * chosen entity objects. The attach call is made only when at least one entity was chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Map.Entry<String[], ArrayList<EntityObject>> selectedEntObjects){
        docsToAttach = selectedEntObjects.getKey();
        ArrayList<EntityObject> eos = selectedEntObjects.getValue();
        ArrayList<String> entIDS = new ArrayList<>();
        for (EntityObject eo : eos) {
            entIDS.add(eo.getId());
        }
        if(!entIDS.isEmpty()) {
            callAttachToEntityObjects(entIDS);
        }
    }

}
