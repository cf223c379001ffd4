/*
 * Static helpers that turn attachment and attachment-folder operations into web service calls and
 * route each result back to a screen. Most methods build an anonymous Callback that returns the
 * given Context, shows an error dialog on failure, toggles the progress indicator and, on success,
 * either notifies a listener interface or starts a fresh attachment list load. The list loaders
 * store their folder id in the static callWithFolderID, and several attach, delete and detach
 * helpers read it when they refresh; until a list is loaded it holds 0. Uploads bypass
 * ApiWebService: doAttachmentUpload checks the size and builds UploadParams, then uploadNew sends
 * a multipart request through Retrofit and reports to an UploadCallback.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.data.model.UploadCallback;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.logger.RemoteLogger;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.gson.GsonCreateFolder;
import com.drarovo.sdk.data.gson.GsonFolderMessageResponse;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.UploadParams;
import com.drarovo.sdk.webservice.datakit.DataManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CameraUtil;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class AttachmentPresenter extends CommonPresenter {
	private static final String TAG                      = "AttachmentPresenter";
	private static final boolean FIXED_LENGTH_STREAMING_MODE = true;
	private static final int MAX_RETRIES = 0;
	/**
	 * 52,428,800 bytes (50 × 1024 × 1024). Both upload paths accept a file only when its length is
	 * strictly below this, so a file of exactly 50 MiB is rejected; File.length() gives 0 for a
	 * missing path, so such a path passes the check.
	 */
	private static final int IMAGE_UPLOAD_MAX_SIZE = 50 * 1024 * 1024;
	private static final String CHANNEL_ONE_ID = "Item Tracker";
	/**
	 * Folder id of the latest list load, shared by every caller in the process. getAttachments,
	 * getAttachmentsByEntity and getAttachmentsWithEntityObject store their folder_id here, the
	 * filter overload of getAttachments stores 0, and the refresh after an attach, delete or
	 * detach reuses it. A refresh always goes through getAttachments, even when the list was first
	 * loaded by entity.
	 */
	private static int callWithFolderID;

	/**
	 * Sends the ids in attachmentIds as one string for the given type and folder; the listener
	 * only sees success, since a failure ends at the error dialog inside the Callback.
	 */
	public static void addAttachmentsToFolder(Context context, String type, int folderId, String attachmentIds, CommonPresenter.OnFolderTransactionsWebserviceCallbacks callback) {
		ApiWebService.Attachments.executeAddAttachmentsToFolder(true, type, folderId, attachmentIds, new Callback<GsonFolderMessageResponse>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				// Failure path repeated in every Callback here: the message goes to a dialog and
				// the listener is not called, so a screen waiting on a callback gets no signal.
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, GsonFolderMessageResponse obj) {
				if (callback != null) {
					callback.onAddAttachmentsToFolderDone(obj);
				}
			}
		});
	}

	/**
	 * Attach the image
	 */
	public static void attachToEntityObject(Context context, String entityObjectID, String path) {
		// Set before the request is sent, whatever its outcome; dettachFromEntityObject instead
		// sets it only in onLoadDone.
		EntityListBaseFragment.MAKE_WS_CALL = true;
		ApiWebService.Attachments.executeAttachToEntityObject(true, entityObjectID, path, new Callback<Attachment>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachment obj) {
				// The new Attachment goes out on the default EventBus rather than to a listener,
				// so only subscribers registered for Attachment receive it.
				EventBus.getDefault().post(obj);
			}
		});
	}

	/**
	 * Attaches the same attachIds to each entity in eoids, with one request per entity. An empty
	 * attachIds sends nothing and calls nothing back; an empty eoids likewise sends nothing.
	 */
	public static void attachToEntityObjects(Context context, ArrayList<String> eoids, final String[] attachIds, String objtype, final OnAttachmentsWebserviceCallbacks callback) {
		EntityListBaseFragment.MAKE_WS_CALL = true;

		if(attachIds.length > 0){
			for(String eoid: eoids){
				ApiWebService.EntityObjects.executeAttachMultipleEntityObject(true, eoid, objtype, attachIds, new Callback<EntityObject>() {
					@Override
					public Context getApplicationContext() {
						return context;
					}

					@Override
					public void onError(String message, int errorType) {
						DialogFactory.showError(getApplicationContext(), message);
					}

					@Override
					public void showProgress(boolean show) {
						if (show) {
							MaterialProgressFactory.show(getApplicationContext());
						} else {
							MaterialProgressFactory.hide();
						}
					}

					@Override
					public void onLoadDone(boolean makeWSCall, EntityObject obj) {
						if (callback != null) {
							// Each successful request calls onAttachDone and starts its own list
							// reload, so three entities give three onAttachDone calls and three
							// reloads of the folder in callWithFolderID, scoped by objtype.
							callback.onAttachDone();
							getAttachments(context, objtype, callback, null, callWithFolderID);
						}
					}
				});
			}
		}
	}

	/**
	 * Deletes all attachments with the given ids in one request.
	 */
	public static void callDelete(Context context, String[] draroVoIds, String scope, OnAttachmentsWebserviceCallbacks callback) {
		EntityListBaseFragment.MAKE_WS_CALL = true;

		ApiWebService.Attachments.executeDeleteAttachments(true, draroVoIds, new Callback<Boolean>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Boolean obj) {
				// The listener hears only when the server reports true; a false result ends
				// silently. The reload starts before onDeleteAttachmentsDone and uses the folder
				// remembered from the last list load.
				if (callback != null && obj) {
					getAttachments(context, scope, callback, null, callWithFolderID);
					callback.onDeleteAttachmentsDone(obj);
				}
			}
		});
	}

	public static void callDetachMultiple(Context context, String eoid, Docs docList, String scope, OnAttachmentsWebserviceCallbacks callback) {
		EntityListBaseFragment.MAKE_WS_CALL = true;

		// Collects the id of every Doc in docList, in list order, into the array the detach
		// request takes; an empty docList still sends a request with no ids.
		ArrayList<String> ids = new ArrayList<>();
		for (int i=0;i<docList.size();i++) ids.add(docList.get(i).getId());

		ApiWebService.EntityObjects.executeDetachMultipleEntityObject(true, eoid, ids.toArray(new String[0]), new Callback<EntityObject>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, EntityObject obj) {
				// The caller is told only through the reload into onLoadAttachmentsDone; a null
				// callback means no reload at all.
				if (callback != null) {
					getAttachments(context, scope, callback, null, callWithFolderID);
				}
			}
		});
	}

	/**
	 * Creates a folder named name for attachments of attachmentType and hands the parsed
	 * GsonCreateFolder to onCreateFolderDone.
	 */
	public static void createAttachmentsFolder(Context context, String name, String attachmentType, OnFolderTransactionsWebserviceCallbacks callback) {
		ApiWebService.Attachments.executeCreateAttachmentFolder(true, name, attachmentType, new Callback<GsonCreateFolder>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, GsonCreateFolder obj) {
				if (callback != null) {
					callback.onCreateFolderDone(obj);
				}
			}
		});
	}

	/**
	 * Deletes folderId within the given type; the response is parsed into the same
	 * GsonCreateFolder type used for creation.
	 */
	public static void deleteAttachmentsFolder(Context context, String type, int folderId, OnFolderTransactionsWebserviceCallbacks callback) {
		ApiWebService.Attachments.executeDeleteAttachmentFolder(true, type, folderId, new Callback<GsonCreateFolder>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, GsonCreateFolder obj) {
				if (callback != null) {
					callback.onDeleteFolderDone(obj);
				}
			}
		});
	}

	/**
	 * Detaches the attachment at path from entity eoid; no listener is involved, so the only
	 * effects are the progress text, an error dialog, or the MAKE_WS_CALL flag on success.
	 */
	public static void dettachFromEntityObject(Context context, String eoid, String path) {
		ApiWebService.Attachments.executeDetachFromEntityObject(true, eoid, path, new Callback<Attachment>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					// Unlike the other helpers, the indicator here shows the detaching text from
					// the string resources.
					MaterialProgressFactory.show(getApplicationContext(), context.getString(R.string.detaching));
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachment obj) {
				EntityListBaseFragment.MAKE_WS_CALL = true;
			}
		});
	}

	/**
	 * Attaches ids to objectID with the type fixed to Image; an empty list returns before any
	 * request or callback.
	 */
	public static void doAttach(final Context context, ArrayList<String> ids, String objectID, final OnMainWebserviceCallbacks callback) {
		if(ids.isEmpty()) return;

		ApiWebService.EntityObjects.executeAttachMultipleEntityObject(true, objectID, "Image", ids.toArray(new String[0]), new Callback<EntityObject>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, EntityObject obj) {
				if (callback != null) {
					callback.onDoAttachDone();
				}
			}
		});
	}

	/**
	 * Checks the file size, then either uploads through executeUploadAttachment or stops. With
	 * capturedImageInfo null, or with needToUpload true, both paths build the same UploadParams
	 * and upload; with needToUpload false nothing is sent. The indicator shown here is hidden by
	 * uploadNew's response handlers or by the catch blocks below.
	 */
	public static void doAttachmentUpload(Context context, String parameterName, String fileToUpload,
										  String fileNameWithExtension, String type, String entityObjectId,
										  CapturedImageInfo capturedImageInfo, UploadCallback uploadCallback) {
		// The log line embeds capturedImageInfo through its toString.
		RemoteLogger.log(context, "HomeActivity->doAttachmentUpload=file["
				+ fileToUpload + "];nameWithExtension[" + fileNameWithExtension + "];type[" + type
				+ "];capturedImageInfo[" + capturedImageInfo + "]");

		File file = new File(fileToUpload);
		long fileSize = file.length();
		// If the MIME lookup throws, contentType stays null and is still passed to setContentType.
		String contentType = null;
		try {
			contentType = CameraUtil.getMimeType(fileToUpload);
		} catch (Exception ex) {
		}
		// A 10 MB photo (10,485,760 bytes) takes this branch. An oversize file only shows the
		// too_large_file dialog: no progress appears and uploadCallback receives neither call.
		if (fileSize < IMAGE_UPLOAD_MAX_SIZE) {
			MaterialProgressFactory.show(context);
			if (capturedImageInfo != null) {
				if (capturedImageInfo.needToUpload) {
					UploadParams uploadParams = new UploadParams(fileToUpload, parameterName,
							fileNameWithExtension, type, entityObjectId, Util.getDevice());
					uploadParams.setContentType(type, contentType);
					try {
						// Exceptions thrown while building the request, such as a file name
						// without a dot in uploadNew, land in this catch: the indicator is hidden
						// and onUploadFailed is called. Network failures arrive later through
						// uploadNew instead.
						executeUploadAttachment(context, uploadParams, uploadCallback);
					} catch (Exception ex) {
						LogService.err(TAG, ex.getMessage(), ex);
						MaterialProgressFactory.hide();
						uploadCallback.onUploadFailed();
					}
				} else {
					// No upload is wanted, so the indicator is hidden and uploadCallback receives
					// neither call.
					MaterialProgressFactory.hide();
					Attachment attachment = new Doc();
					attachment.setLocal(true);
					attachment.setUrl(fileToUpload);
					attachment.setName(fileNameWithExtension);
					attachment.setType(type);
				}
			} else {
				// Without capture info the file is always uploaded, with the same failure handling
				// as the needToUpload branch.
				try {
					UploadParams uploadParams = new UploadParams(fileToUpload, parameterName,
							fileNameWithExtension, type, entityObjectId, Util.getDevice());
					uploadParams.setContentType(type, contentType);
					executeUploadAttachment(context, uploadParams, uploadCallback);
				} catch (Exception ex) {
					LogService.err(TAG, ex.getMessage(), ex);
					MaterialProgressFactory.hide();
					uploadCallback.onUploadFailed();
				}
			}

		} else {
			DialogFactory.showError(context, context.getString(R.string.too_large_file));
		}

	}

	/**
	 * Replaces the content of attachmentID with the file at filepath under the form name file,
	 * with the same size limit as doAttachmentUpload. No callback is taken; an exception hides the
	 * indicator and is logged.
	 */
	public static void doDocumentUpdate(Context context, String filepath, String filename, String type, String attachmentID) {
		File file = new File(filepath);
		long fileSize = file.length();
		if (fileSize < IMAGE_UPLOAD_MAX_SIZE) {
			MaterialProgressFactory.show(context);
			try {
				UploadParams uploadParams = new UploadParams(filepath, "file",	filename, type);
				ApiWebService.Attachments.executeUpdateAttachment(context, attachmentID, uploadParams);
			} catch (Exception ex) {
				MaterialProgressFactory.hide();
				LogService.err(TAG, ex.getMessage(), ex);
			}
		} else {
			DialogFactory.showError(context, context.getString(R.string.too_large_file));
		}
	}

	public static void executeUploadAttachment(final Context context, UploadParams params,
											   UploadCallback uploadCallback) throws Exception {
		// Always posts (method 1) to the attachments endpoint; the throws clause lets callers
		// catch request-building errors.
		uploadNew(context, 1, WebserviceWrapper.ATTACHMENTS, params, uploadCallback);
	}

	/**
	 * Lists attachments in a folder and remembers folder_id for later refreshes. An empty result
	 * also produces a toast.
	 */
	public static void getAttachments(final Context context, String scope,
									  final OnAttachmentsWebserviceCallbacks callback, String query, int folder_id) {
		// Stored before the request, so later refreshes reuse this folder even if this load fails.
		callWithFolderID = folder_id;
		// The filter slot is null here and the search query is passed through; every list loader
		// in this class sends the same attached_to_objects,tags string.
		ApiWebService.Attachments.executeGetAttachments(folder_id,true, scope, null, query, "attached_to_objects,tags", new Callback<Attachments>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachments obj) {
                if (callback != null) {
                    // Both branches deliver the result with the original query so the listener can
                    // tell which search it answers; an empty list only adds the toast.
                    if(obj.getAttachmentList().size()>0){
                        callback.onLoadAttachmentsDone(obj, query);
                    }else {
						LogService.toast(context,"No Attachments available.");
						callback.onLoadAttachmentsDone(obj, query);
                    }
                }
			}
		});
	}

	/**
	 * Like getAttachments, this passes an empty list to the listener as well.
	 */
	public static void getAttachmentsByEntity(final Context context, String scope, final OnAttachmentsWebserviceCallbacks callback, String query, int folder_id, String entityId) {
		// Also recorded in callWithFolderID, but refreshes after attach or delete call
		// getAttachments, not this entity-scoped loader, and no toast is shown here.
		callWithFolderID = folder_id;
		ApiWebService.Attachments.executeGetAttachmentsByEntity(folder_id,entityId, true, scope, null, query, "attached_to_objects,tags", new Callback<Attachments>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachments obj) {
				if (callback != null) {
					callback.onLoadAttachmentsDone(obj, query);
				}
			}
		});
	}

	/**
	 * Loads one folder's contents by name and id for onLoadFolderDetailsDone; it leaves
	 * callWithFolderID unchanged, so refreshes keep the folder of the last list load.
	 */
	public static void getAttachmentsFoldersDetails(final Context context, String folderName, int folderId, String scope, final OnFolderDetailsWSCallbacks callback, String query) {
		ApiWebService.Attachments.executeGetFolderDetailsAttachments(folderName, folderId, true, scope, null, query, "attached_to_objects,tags", new Callback<Attachments>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachments obj) {
				if (callback != null) {
					callback.onLoadFolderDetailsDone(obj, query);
				}
			}
		});
	}

	public static void getAttachmentsWithEntityObject(final Context context, String scope, String eoid, final OnAttachmentsWebserviceCallbacks callback, String query, int folder_id) {
		// Scopes the list to attachments of entity eoid and records folder_id the same way
		// getAttachments does.
		callWithFolderID = folder_id;
		ApiWebService.Attachments.executeGetAttachmentsWithEntitiyObject(folder_id, eoid, true, scope, null, query, "attached_to_objects,tags", new Callback<Attachments>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachments obj) {
				if (callback != null) {
					callback.onLoadAttachmentsDone(obj, query);
				}
			}
		});
	}

	/**
	 * Wraps the file as one multipart form-data part: the part name is appIdentifier, the file
	 * name sent is the file's own name (for /sdcard/x/photo.jpg, photo.jpg), and the body's media
	 * type comes from parsing type.
	 */
	private static MultipartBody.Part prepareFilePart(Context context, String appIdentifier, File fileUri, String type) {
		RequestBody file = RequestBody.create(MediaType.parse(type), fileUri);
		return MultipartBody.Part.createFormData(appIdentifier, fileUri.getName(), file);
	}

	public static void updateAttachmentsFolder(Context context, String newName, int id, String fname, OnFolderTransactionsWebserviceCallbacks callback) {
		ApiWebService.Attachments.executeUpdateAttachmentFolder(true, newName, id, fname, new Callback<GsonCreateFolder>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, GsonCreateFolder obj) {
				if (callback != null) {
					callback.onUpdateAttachmentFolderDone(obj);
				}
			}
		});
	}

	/**
	 * Builds and enqueues the multipart upload directly through the Retrofit service from
	 * DataManager. The Authorization header joins the stored token type and access token with one
	 * space, e.g. Bearer then the token, and a device header carries Android.
	 */
	private static void uploadNew(final Context context, int method, String url, UploadParams params, final UploadCallback uploadCallback) {
		Map<String, String> headerMap = new HashMap<>();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		String accessToken = prefs.getString("access_token", "");
		String prepareBearer = prefs.getString("token_type", "") + " " + accessToken;
		headerMap.put("Authorization", prepareBearer);
		headerMap.put("device", "Android");

		Map<String, RequestBody> partMap = new HashMap<>();
		// entity_object_id and device are sent only when an entity id is set; type and name are
		// always sent.
		if (params.getEntityObjectId() != null) {
			partMap.put("entity_object_id",
					RequestBody.create(MultipartBody.FORM, params.getEntityObjectId()));
			partMap.put("device",RequestBody.create(MultipartBody.FORM, params.getDevice()));
		}
		partMap.put("type",
				RequestBody.create(MultipartBody.FORM, params.getDocumentType()));
		// name is the file name up to its last dot: report.final.pdf gives report.final. The name
		// must contain a dot, because lastIndexOf returns -1 otherwise and substring(0, -1) throws
		// before anything is sent.
		partMap.put(
				"name",
				RequestBody.create(MultipartBody.FORM, params.getFileNameWithExtension().substring(0, params.getFileNameWithExtension().lastIndexOf('.'))));

		List<MultipartBody.Part> files = new ArrayList<>();
		File uploadFile = new File(params.getAbsoluteFilePath());

		files.add(prepareFilePart(context, params.getParameterName(), uploadFile,
				params.getContentType()));

		Call<ResponseBody> call = null;
		// Any method other than 1 is sent as PUT; the only caller, executeUploadAttachment, passes
		// 1.
		if (method == 1) {// 1= POST
			call = DataManager.getInstance(context).getApiService().postMultipart(headerMap, url,
					partMap, files);
		} else {// 2 = PUT
			call = DataManager.getInstance(context).getApiService().putMultipart(headerMap, url,
					partMap, files);
		}
		// enqueue runs the request asynchronously, so uploadNew returns at once and the outcome
		// reaches uploadCallback later.
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MaterialProgressFactory.hide();
				uploadCallback.onUploadFailed();
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				MaterialProgressFactory.hide();
				// isSuccessful covers HTTP 200 to 299; the body is not read, and onUploadCompleted
				// always gets an empty string. Any other status, or a transport failure, calls
				// onUploadFailed, and the indicator is hidden in each case.
				if (response.isSuccessful()) {
					uploadCallback.onUploadCompleted("");
				} else {
					uploadCallback.onUploadFailed();
				}
			}

		});
	}

	private static String getUserAgent() {
		return "RetrofitUploadService/6.8.1";
	}

	/**
	 * Filter-based overload: resets callWithFolderID to 0, sends filter with no query, always
	 * passes null as the query to the listener and shows no toast on an empty list.
	 */
	public static void getAttachments(Context context, String scope, String filter,
									  final OnAttachmentsWebserviceCallbacks callback) {
		callWithFolderID = 0;
		ApiWebService.Attachments.executeGetAttachments(0,true, scope, filter, null, "attached_to_objects,tags", new Callback<Attachments>() {
			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String message, int errorType) {
				DialogFactory.showError(getApplicationContext(), message);
			}

			@Override
			public void showProgress(boolean show) {
				if (show) {
					MaterialProgressFactory.show(getApplicationContext());
				} else {
					MaterialProgressFactory.hide();
				}
			}

			@Override
			public void onLoadDone(boolean makeWSCall, Attachments obj) {
				if (callback != null) {
					callback.onLoadAttachmentsDone(obj, null);
				}
			}
		});
	}

	/**
	 * Describes a captured photo for doAttachmentUpload, where only needToUpload decides whether
	 * the file is uploaded. The first constructor leaves entityType and entityId null, the second
	 * leaves entityObjectId null; toString prints all five fields for the upload log.
	 */
	public static class CapturedImageInfo {
		public final String capturedPhotoPath;
		public String entityObjectId;
		String entityType;
		Integer entityId;
		final boolean needToUpload;

		public CapturedImageInfo(String capturedPhotoPath, String entityObjectId, boolean needToUpload) {
			this.capturedPhotoPath = capturedPhotoPath;
			this.entityObjectId = entityObjectId;
			this.needToUpload = needToUpload;
		}

		public CapturedImageInfo(String capturedPhotoPath, String entityType, Integer entityId, boolean needToUpload) {
			this.capturedPhotoPath = capturedPhotoPath;
			this.entityType = entityType;
			this.entityId = entityId;
			this.needToUpload = needToUpload;
		}

		@Override
		public String toString() {
			return "CapturedImageInfo{" +
					"capturedPhotoPath='" + capturedPhotoPath + '\'' +
					", entityObjectId='" + entityObjectId + '\'' +
					", entityType='" + entityType + '\'' +
					", entityId=" + entityId +
					", needToUpload=" + needToUpload +
					'}';
		}
	}

    /**
     * Attaches one attachment to each entity in eoids and navigates back once, after the first
     * success; it does no list reload and never calls the listener, which only has to be non-null.
     * fragmentNavigator must be a SlidingFragmentNavigator, or the cast throws when the first
     * success arrives.
     */
    public static void attachToEntityObjects(final FragmentNavigationListener fragmentNavigator, final Context context, String attchId, ArrayList<String> eoids, String objtype, final OnAttachmentsWebserviceCallbacks callback) {
        EntityListBaseFragment.MAKE_WS_CALL = true;

        final String[] attIds = {attchId};
        // A one-element array acts as a flag that every anonymous callback in the loop can change,
        // since captured locals must be effectively final.
        final boolean[] wentBack = {false};

        for(String eoid: eoids){
            ApiWebService.EntityObjects.executeAttachMultipleEntityObject(true, eoid, objtype, attIds, new Callback<EntityObject>() {
                @Override
                public Context getApplicationContext() {
                    return context;
                }

                @Override
                public void onError(String message, int errorType) {
                    DialogFactory.showError(getApplicationContext(), message);
                }

                @Override
                public void showProgress(boolean show) {
                    if (show) {
                        MaterialProgressFactory.show(getApplicationContext());
                    } else {
                        MaterialProgressFactory.hide();
                    }
                }

                @Override
                public void onLoadDone(boolean makeWSCall, EntityObject obj) {
                    // Runs once per successful id, but only the first success goes back.
                    if (callback != null && !wentBack[0]) {
                        wentBack[0] = true;
                        ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
                    }
                }
            });
        }
    }

	/**
	 * Same per-entity attach as the array version, without onAttachDone, reloading the list in
	 * callWithFolderID after each success.
	 */
	public static void attachToEntityObjects(Context context, String attchId, ArrayList<String> eoids, String objtype, final OnAttachmentsWebserviceCallbacks callback) {
		EntityListBaseFragment.MAKE_WS_CALL = true;

		final String[] attIds = {attchId};

		for(String eoid: eoids){
			ApiWebService.EntityObjects.executeAttachMultipleEntityObject(true, eoid, objtype, attIds, new Callback<EntityObject>() {
				@Override
				public Context getApplicationContext() {
					return context;
				}

				@Override
				public void onError(String message, int errorType) {
					DialogFactory.showError(getApplicationContext(), message);
				}

				@Override
				public void showProgress(boolean show) {
					if (show) {
						MaterialProgressFactory.show(getApplicationContext());
					} else {
						MaterialProgressFactory.hide();
					}
				}

				@Override
				public void onLoadDone(boolean makeWSCall, EntityObject obj) {
					if (callback != null) {
						// Only the gallery-choosing mode is switched, to adding docs to a new
						// entity; any other mode is left as it is. With several entities, the
						// first success makes the switch.
						if(GeneralFilteredFragment.MODE == GeneralFilteredFragment.MODE_CHOOSE_FROM_ASSET_GALLERY) {
							GeneralFilteredFragment.MODE = GeneralFilteredFragment.MODE_ADD_TO_NEW_ENTITY_DOCS;
						}
						getAttachments(context, objtype, callback, null, callWithFolderID);
					}
				}
			});
		}
	}
}
