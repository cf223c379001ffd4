/*
 * Builds and sends web-service requests about action objects: validating, adding, updating,
 * returning and deleting one item's action, doing the same for groups of items, reading history
 * pages, and a few related lookups. Each nested class pairs a static execute, which turns the
 * caller's maps into a JSONObject body and fills a URL template from WebserviceWrapper, with two
 * overrides. persistAsync turns the parsed reply into the value handed to the Callback, and
 * loadAsync reports to the listener on the other path. The call object is created first and then
 * handed to its ResponseListener, so the reply comes back into that same call. Calls share no
 * state; each holds at most an entity object id used when mapping the reply.
 */
package com.drarovo.sdk.webservice.calls;

import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectValidate;
import com.drarovo.sdk.data.dto.ActionCalculationFields;
import com.drarovo.sdk.data.dto.LinkedActionData;
import com.drarovo.sdk.data.gson.GsonActionObject;
import com.drarovo.sdk.data.gson.GsonActionObjectValidate;
import com.drarovo.sdk.data.gson.GsonActionObjects;
import com.drarovo.sdk.data.gson.GsonMessage;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface only groups the call classes. Member classes of an interface are implicitly public
 * and static, so callers write ActionObjectWSCalls.AddActionObject.execute(...) without any
 * enclosing instance.
 */
public interface ActionObjectWSCalls {
	/**
	 * Sends one item's action form to the validate endpoint and gives the callback an
	 * ActionObjectValidate built only from the reply's success flag.
	 */
	class ValidateActionObject extends GeneralWSCall<GsonActionObjectValidate, ActionObjectValidate, JSONObject> {
		private final String entityObjectId;

		/**
		 * The constructor is private, so the static execute is the only way to start this call.
		 */
		private ValidateActionObject(Callback<ActionObjectValidate> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
			this.entityObjectId = entityObjectId;
		}

		/**
		 * The body always carries id, device and entity_object_id; every other key is added only
		 * when its input is non-null and non-empty. This method always sends a plain request,
		 * never a multipart one.
		 */
		public static void execute(String device, boolean showProgress, String entObjId, String acId, String embeddedIntoObjectId, HashMap<String, String> actionFields, Map<String, Map<String, String>> entityObjectFields,
								   HashMap<String, String> imageActionFileLocationMap, HashMap<String, String> imageActionBodyFielsMap, LinkedActionData linkedActionData,
								   Callback callback) {
			// The call is built before the body so it can be passed to the ResponseListener at the
			// end, which routes the reply back into this object's persistAsync.
			ValidateActionObject call = new ValidateActionObject(callback, entObjId, acId);

			final JSONObject params = new JSONObject();
			try {
				params.put("id", acId);
				params.put("device", device);
				params.put("entity_object_id", entObjId);

				// An empty or null map leaves the key out entirely instead of sending an empty
				// object.
				if (actionFields != null && !actionFields.isEmpty())
					params.put("action_fields", new JSONObject(actionFields));

				// TextUtils.isEmpty is true for both null and "", so either value leaves
				// embedded_into_object_id out of the body.
				if (!TextUtils.isEmpty(embeddedIntoObjectId))
					params.put("embedded_into_object_id", embeddedIntoObjectId);

				// Each of the three linked maps goes under its own key, and only when it is
				// non-null with at least one entry. A LinkedActionData whose maps are all empty
				// adds nothing.
				if (linkedActionData != null) {
					if (linkedActionData.getLinkedActionValues() != null && linkedActionData.getLinkedActionValues().size() > 0) {
						params.put("linked_action_fields", new JSONObject(linkedActionData.getLinkedActionValues()));
					}

					if (linkedActionData.getLinkedChangeValues() != null && linkedActionData.getLinkedChangeValues().size() > 0) {
						params.put("open_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeValues()));
						for (String key : linkedActionData.getLinkedChangeValues().keySet()) {
							Map<String, String> map = linkedActionData.getLinkedChangeValues().get(key);
						}
					}

					if (linkedActionData.getLinkedChangeReturnhangeValues() != null && linkedActionData.getLinkedChangeReturnhangeValues().size() > 0) {
						params.put("return_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeReturnhangeValues()));
					}
				}


				// Each outer key becomes a nested object. For example, {"e1": {"f1": "v1"}} is
				// sent as "entity_object_fields": {"e1": {"f1": "v1"}}.
				if (entityObjectFields != null && !entityObjectFields.isEmpty()) {
					JSONObject entityMap = new JSONObject();
					for (String key : entityObjectFields.keySet()) {
						entityMap.put(key, new JSONObject(entityObjectFields.get(key)));
					}

					params.put("entity_object_fields", entityMap);

				}

			} catch (JSONException e) {
				// A JSONException is only logged. The request below still goes out, carrying
				// whatever keys were put before the failure.
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// replaceFirst takes a regex, and the escaped pattern matches the literal text {{0}}
			// or {{1}}. Only the first occurrence of each is filled, with entObjId and acId. The
			// replacement is also regex replacement syntax, so an id containing $ or a backslash
			// is not inserted as written.
			call.execute(showProgress, 1,
					WebserviceWrapper.ACTION_OBJECT_VALIDATE.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId), params,
					new ResponseListener<GsonActionObjectValidate, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			// The listener gets onLoad(false, null) before progress is hidden, so Callback code
			// must accept a null value when the first flag is false.
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjectValidate result) throws InvalidUserSessionException {
			// Only getSuccess() from the reply reaches the callback. release() comes after the
			// callback has run.
			getResponseListener().onLoad(true, new ActionObjectValidate(result.getSuccess()));
			release();
		}

	}

	/**
	 * Validates a return. Unlike ValidateActionObject, the body has no id, entity_object_id or
	 * embedded id; those ids travel only in the URL.
	 */
	class ReturnActionObjectValidate extends GeneralWSCall<GsonActionObjectValidate, ActionObjectValidate, JSONObject> {

		private final String entityObjectId;

		private ReturnActionObjectValidate(Callback<ActionObjectValidate> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
			this.entityObjectId = entityObjectId;
		}

		/**
		 * The parameter order differs from ValidateActionObject: linkedActionData comes before
		 * imageActionBodyFielsMap and device comes last. Callers must match this order, because
		 * many of these arguments share a type.
		 */
		public static void execute(boolean showProgress, String entObjId, String acId, HashMap<String, String> actionFields, Map<String, Map<String, String>> entityObjectFields,
								   HashMap<String, String> imageActionFileLocationMap, LinkedActionData linkedActionData,
								   HashMap<String, String> imageActionBodyFielsMap, String device, Callback callback) {
			ReturnActionObjectValidate call = new ReturnActionObjectValidate(callback, entObjId, acId);
			JSONObject params = new JSONObject();
			try {
				params.put("device", device);
				if (actionFields != null && !actionFields.isEmpty())
					params.put("action_fields", new JSONObject(actionFields));

				if (linkedActionData != null) {
					if (linkedActionData.getLinkedActionValues() != null && linkedActionData.getLinkedActionValues().size() > 0) {
						params.put("linked_action_fields", new JSONObject(linkedActionData.getLinkedActionValues()));
					}


					if (linkedActionData.getLinkedChangeValues() != null && linkedActionData.getLinkedChangeValues().size() > 0) {
						params.put("open_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeValues()));
					}

					if (linkedActionData.getLinkedChangeReturnhangeValues() != null && linkedActionData.getLinkedChangeReturnhangeValues().size() > 0) {
						params.put("return_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeReturnhangeValues()));
					}

				}
				if (entityObjectFields != null && !entityObjectFields.isEmpty()) {
					JSONObject entityMap = new JSONObject();
					for (String key : entityObjectFields.keySet()) {
						JSONObject mapObject = new JSONObject(entityObjectFields.get(key));
						entityMap.put(key, mapObject);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// Uses the return-validate template with the same {{0}} entity and {{1}} action
			// substitution.
			call.execute(showProgress, 1,
					WebserviceWrapper.ACTION_OBJECT_VALIDATE_RETURN_FINAL
							.replaceFirst("\\{\\{0\\}\\}", entObjId)
							.replaceFirst("\\{\\{1\\}\\}", acId), params,
					new ResponseListener<GsonActionObjectValidate, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjectValidate result) throws InvalidUserSessionException {
			getResponseListener().onLoad(true, new ActionObjectValidate(result.getSuccess()));
			release();
		}
	}

	/**
	 * Adds one action to one entity object, as a multipart upload when images are supplied, and
	 * maps the reply into an ActionObject.
	 */
	class AddActionObject extends GeneralWSCall<GsonActionObject, ActionObject, JSONObject> {
		private final String entityObjectId;

		private AddActionObject(Callback<ActionObject> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
			this.entityObjectId = entityObjectId;
		}

		/**
		 * Builds the same body keys and rules as ValidateActionObject. The difference is that
		 * image maps here decide how the request is sent.
		 */
		public static void execute(String device, boolean showProgress, String entObjId, String acId, String embeddedIntoObjectId, HashMap<String, String> _actionFields, Map<String, Map<String, String>> _entityObjectFields,
								   HashMap<String, String> imageActionFileLocationMap, HashMap<String, String> imageActionBodyFielsMap, LinkedActionData linkedActionData, Callback callback) {
			// The variable is typed as the raw GeneralWSCall, so execute and executeMultipart are
			// resolved against the base class.
			GeneralWSCall call = new AddActionObject(callback, entObjId, acId);
			JSONObject params = new JSONObject();

			try {
				params.put("id", acId);
				params.put("device", device);
				params.put("entity_object_id", entObjId);
				if (_actionFields != null && !_actionFields.isEmpty())
					params.put("action_fields", new JSONObject(_actionFields));

				if (!TextUtils.isEmpty(embeddedIntoObjectId))
					params.put("embedded_into_object_id", embeddedIntoObjectId);

				if (linkedActionData != null) {
					if (linkedActionData.getLinkedActionValues() != null && linkedActionData.getLinkedActionValues().size() > 0) {
						params.put("linked_action_fields", new JSONObject(linkedActionData.getLinkedActionValues()));
					}

					if (linkedActionData.getLinkedChangeValues() != null && linkedActionData.getLinkedChangeValues().size() > 0) {
						params.put("open_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeValues()));
						for (String key : linkedActionData.getLinkedChangeValues().keySet()) {
							Map<String, String> map = linkedActionData.getLinkedChangeValues().get(key);
						}
					}

					if (linkedActionData.getLinkedChangeReturnhangeValues() != null && linkedActionData.getLinkedChangeReturnhangeValues().size() > 0) {
						params.put("return_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeReturnhangeValues()));
					}

				}

				if (_entityObjectFields != null && !_entityObjectFields.isEmpty()) {

					JSONObject entityMap = new JSONObject();
					for (String key : _entityObjectFields.keySet()) {
						JSONObject mapObject = new JSONObject(_entityObjectFields.get(key));
						entityMap.put(key, mapObject);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// Multipart is chosen when either image map has an entry. For example, an empty
			// file-location map with one body-field entry still goes multipart. Only when both are
			// null or empty is a plain request sent.
			if ((imageActionFileLocationMap != null && imageActionFileLocationMap.size() > 0) ||
					(imageActionBodyFielsMap != null && imageActionBodyFielsMap.size() > 0)) {
				// The body JSON travels with the images under the part name "body". The slot after
				// the two image maps is passed as null.
				call.executeMultipart(showProgress, 1,
						true,
						WebserviceWrapper.ACTION_OBJECT_ADD.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
						imageActionFileLocationMap,
						imageActionBodyFielsMap,
						null, "body",
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			} else {
				call.execute(showProgress, 1,
						WebserviceWrapper.ACTION_OBJECT_ADD.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			}
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// The reply is mapped by DraroVoMapper.persistActionObject together with the entity id
			// saved at construction, and the mapped object is what the callback receives.
			getResponseListener().onLoad(true, DraroVoMapper.persistActionObject(result, entityObjectId));
			release();

		}
	}

	/**
	 * Updates an existing action's fields, sending either multipart or plain with request code 2
	 * to the same template that AddActionObject uses.
	 */
	class UpdateActionObject extends GeneralWSCall<GsonActionObject, ActionObject, JSONObject> {
		private final String entityObjectId;

		private UpdateActionObject(Callback<ActionObject> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
			this.entityObjectId = entityObjectId;
		}

		/**
		 * This body has no device, id or entity_object_id, unlike the add call. Only the fields,
		 * the optional embedded id and the linked data are sent.
		 */
		public static void execute(boolean showProgress, String entObjId, String acId, String embeddedIntoObId, HashMap<String, String> _actionFields,
								   HashMap<String, String> imageActionFileLocationMap, LinkedActionData linkedActionData,
								   Callback callback) {
			GeneralWSCall call = new UpdateActionObject(callback, entObjId, acId);
			// This stays null when _actionFields is null or empty. Any exception while copying is
			// logged, and the object may then hold only the entries copied before it.
			JSONObject actionFieldsObject = null;
			try {
				if (_actionFields != null && !_actionFields.isEmpty()) {
					actionFieldsObject = new JSONObject();
					for (String key : _actionFields.keySet()) {
						actionFieldsObject.put(key, _actionFields.get(key));
					}
				}
			} catch (Exception e) {
				LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
			}

			try {
				// params is built only when action fields exist. With empty _actionFields the body
				// is null, and the embedded id and linked data are dropped even if supplied.
				JSONObject params = null;
				if (actionFieldsObject != null) {
					params = new JSONObject();
					if (!TextUtils.isEmpty(embeddedIntoObId))
						params.put("embedded_into_object_id", embeddedIntoObId);
					params.put("action_fields", actionFieldsObject);


					if (linkedActionData != null) {
						if (linkedActionData.getLinkedActionValues() != null && linkedActionData.getLinkedActionValues().size() > 0) {
							params.put("linked_action_fields", new JSONObject(linkedActionData.getLinkedActionValues()));
						}

						if (linkedActionData.getLinkedChangeValues() != null && linkedActionData.getLinkedChangeValues().size() > 0) {
							params.put("open_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeValues()));
						}

						if (linkedActionData.getLinkedChangeReturnhangeValues() != null && linkedActionData.getLinkedChangeReturnhangeValues().size() > 0) {
							params.put("return_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeReturnhangeValues()));
						}
					}

				}
				// Only the file-location map selects multipart here. There is no separate
				// body-field image map in this signature.
				if (imageActionFileLocationMap != null && imageActionFileLocationMap.size() > 0) {
					// This multipart overload takes a single image map, the part name, params and
					// a trailing boolean. It is a different overload from the one the add call
					// uses.
					call.executeMultipart(showProgress, 2,
							true,
							WebserviceWrapper.ACTION_OBJECT_ADD.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
							imageActionFileLocationMap,
							"body",
							params, false,
							new ResponseListener<GsonActionObject, JSONObject>(call) {
							});
				} else {
					call.execute(showProgress, 2,
							WebserviceWrapper.ACTION_OBJECT_ADD.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
							params,
							new ResponseListener<GsonActionObject, JSONObject>(call) {
							});
				}
			} catch (Exception e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// The entity id saved at construction is used to map the reply into the ActionObject
			// given to the callback.
			getResponseListener().onLoad(true, DraroVoMapper.persistActionObject(result, entityObjectId));

		}
	}

	/**
	 * Deletes one action object, sending request code 3 with the ids both in the URL and in the
	 * body.
	 */
	class DeleteActionObject extends GeneralWSCall<GsonActionObject, ActionObject, JSONObject> {

		private final String entityObId;

		private DeleteActionObject(Callback<ActionObject> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
			this.entityObId = entityObjectId;
		}

		public static void execute(boolean showProgress, String enObjectId, String acId, Callback callback) {
			GeneralWSCall call = new DeleteActionObject(callback, enObjectId, acId);
			// The body repeats the entity id and action id that are already substituted into the
			// URL.
			JSONObject params = new JSONObject();
			try {
				params.put("entity_object_id", enObjectId);
				params.put("id", acId);
			} catch (JSONException e) {
				e.printStackTrace();
				e.printStackTrace();
			}
			call.execute(showProgress, 3,
					WebserviceWrapper.ACTION_OBJECT_DELETE.replaceFirst("\\{\\{0\\}\\}", enObjectId).replaceFirst("\\{\\{1\\}\\}", acId),
					params, new ResponseListener<GsonActionObject, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			// On this path the call is only released; the callback gets neither onLoad nor a
			// progress change.
			release();
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// The mapped object reaches the callback with false as the first argument, unlike the
			// other calls here.
			getResponseListener().onLoad(false, DraroVoMapper.persistActionObject(result, entityObId));
			release();
		}
	}

	/**
	 * Asks for one history entry of an action on an entity object, wrapped in a one-element list.
	 */
	class GetRecentHistoryAction extends GeneralWSCall<GsonActionObjects, List<ActionObject>, JSONArray> {
		private GetRecentHistoryAction(Callback<List<ActionObject>> responseListener, String entObjId, String
				acId, int offset) {
			super(responseListener, JSONArray.class);
		}

		/**
		 * The query string is built by plain concatenation, so ids are inserted without URL
		 * encoding. A null isReturned omits the returned filter, so all three Boolean states give
		 * different URLs.
		 */
		public static void execute(boolean showProgress, String entObjId, String acId, int offset,
								   Boolean isReturned, Callback callback) {
			GeneralWSCall call = new GetAllHistoryActions(callback, entObjId, acId, offset);
			String url = WebserviceWrapper.ACTION_OBJECTS.replaceFirst("\\{\\{0\\}\\}", entObjId);
			// For entObjId "e7" and acId "a3" this appends
			// "?action_id=a3&entity_object_id=e7&limit=1".
			url += "?action_id=" + acId + "&entity_object_id=" + entObjId + "&limit=1";
			if (isReturned != null)
				url += (isReturned ? "&returned=true" : "&returned=false");

			// Request code 0 is sent with a null body; everything the server needs is in the query
			// string.
			call.execute(showProgress, 0, url, null, new
					ResponseListener<GsonActionObjects, JSONArray>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjects result) throws InvalidUserSessionException {
			// Only the first element of the reply is wrapped, so the list handed to the callback
			// has exactly one item.
			List<ActionObject> list = new ArrayList<>();

			list.add(new ActionObject(result.get(0)));
			getResponseListener().onLoad(true, list);
			release();
		}
	}

	/**
	 * Reads a page of up to ten history entries for an action on an entity object.
	 */
	class GetAllHistoryActions extends GeneralWSCall<GsonActionObjects, List<ActionObject>,
			JSONArray> {
		/**
		 * The value 10 set here is not read when the URL is built; the query string hard-codes its
		 * own 10. Changing the page size means changing both.
		 */
		public final int limit;

		private GetAllHistoryActions(Callback<List<ActionObject>> responseListener, String entObjId, String acId,
									 int offset) {
			super(responseListener, JSONArray.class);
			limit = 10;
		}

		public static void execute(boolean showProgress, String entObjId, String acId, int offset,
								   Boolean isReturned, Callback callback) {
			GeneralWSCall call = new GetAllHistoryActions(callback, entObjId, acId, offset);
			String url = WebserviceWrapper.ACTION_OBJECTS.replaceFirst("\\{\\{0\\}\\}", entObjId);
			// offset is a page index, multiplied by ten. Page 0 sends offset=0 for entries 1 to
			// 10, and page 2 sends offset=20 for entries 21 to 30.
			url += "?action_id=" + acId + "&entity_object_id=" + entObjId + "&limit=10&offset=" + offset * 10;
			if (isReturned != null)
				url += (isReturned ? "&returned=true" : "&returned=false");

			call.execute(showProgress, 0, url, null, new
					ResponseListener<GsonActionObjects, JSONArray>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjects result) throws InvalidUserSessionException {
			List<ActionObject> list = new ArrayList<>();
			// Each reply element is wrapped in order. An empty reply still reaches the callback,
			// as an empty list.
			for (GsonActionObject res : result) {
				list.add(new ActionObject(res));
			}

			getResponseListener().onLoad(true, list);
			release();
		}
	}

	/**
	 * Posts a return for one action on one entity object, multipart when images are supplied, and
	 * maps the reply into an ActionObject.
	 */
	class ReturnActionObject extends GeneralWSCall<GsonActionObject, ActionObject, JSONObject> {
		private final String entityObjectId;

		private ReturnActionObject(Callback<ActionObject> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
			this.entityObjectId = entityObjectId;
		}

		/**
		 * Same parameter order and body rules as ReturnActionObjectValidate; only the endpoint and
		 * the reply type differ.
		 */
		public static void execute(boolean showProgress, String entObjId, String acId, HashMap<String, String> actionFields, Map<String, Map<String, String>> entityObjectFields,
								   HashMap<String, String> imageActionFileLocationMap, LinkedActionData linkedActionData,
								   HashMap<String, String> imageActionBodyFielsMap, String device, Callback callback) {
			GeneralWSCall call = new ReturnActionObject(callback, entObjId, acId);
			JSONObject params = new JSONObject();
			try {
				params.put("device", device);
				if (actionFields != null && !actionFields.isEmpty())
					params.put("action_fields", new JSONObject(actionFields));

				if (linkedActionData != null) {
					if (linkedActionData.getLinkedActionValues() != null && linkedActionData.getLinkedActionValues().size() > 0) {
						params.put("linked_action_fields", new JSONObject(linkedActionData.getLinkedActionValues()));
					}

					if (linkedActionData.getLinkedChangeValues() != null && linkedActionData.getLinkedChangeValues().size() > 0) {
						params.put("open_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeValues()));
					}

					if (linkedActionData.getLinkedChangeReturnhangeValues() != null && linkedActionData.getLinkedChangeReturnhangeValues().size() > 0) {
						params.put("return_linked_change_fields", new JSONObject(linkedActionData.getLinkedChangeReturnhangeValues()));
					}
				}

				if (entityObjectFields != null && !entityObjectFields.isEmpty()) {

					JSONObject entityMap = new JSONObject();
					for (String key : entityObjectFields.keySet()) {
						JSONObject mapObject = new JSONObject(entityObjectFields.get(key));
						entityMap.put(key, mapObject);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// As in AddActionObject, an entry in either image map is enough to switch to
			// multipart.
			if ((imageActionFileLocationMap != null && imageActionFileLocationMap.size() > 0) ||
					(imageActionBodyFielsMap != null && imageActionBodyFielsMap.size() > 0)) {

				call.executeMultipart(showProgress, 1,
						true,
						WebserviceWrapper.ACTION_OBJECT_RETURN.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
						imageActionFileLocationMap,
						imageActionBodyFielsMap,
						null, "body",
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			} else {
				call.execute(showProgress, 1,
						WebserviceWrapper.ACTION_OBJECT_RETURN.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			}
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// The entity id saved at construction is passed to the mapper along with the reply.
			getResponseListener().onLoad(true, DraroVoMapper.persistActionObject(result, entityObjectId));
			release();

		}
	}

	/**
	 * Creates several variables under one action and passes the reply GsonMessage straight to the
	 * callback. The constructor is package-private rather than private.
	 */
	class AddVariableAction extends GeneralWSCall<GsonMessage, GsonMessage, JSONObject> {


		AddVariableAction(Callback<GsonMessage> responseListener) {
			super(responseListener, JSONObject.class);
		}

		/**
		 * The caller supplies the finished params object, and this method adds no keys to it. A
		 * non-empty _actionFields selects multipart, where it fills the slot other calls use for
		 * image file locations and stringRequestBodyHashMap supplies extra parts.
		 */
		public static void execute(boolean showProgress, String acId, JSONObject params, HashMap<String,
				RequestBody> stringRequestBodyHashMap, HashMap<String, String> _actionFields, Callback callback) {
			GeneralWSCall call = new AddVariableAction(callback);

			if (_actionFields != null && _actionFields.size() > 0) {
				call.executeMultipart(showProgress, 1,
						true,
						WebserviceWrapper.CREATE_MULTIPLE_VARIABLE.replaceFirst("\\{\\{0\\}\\}", acId),
						_actionFields,
						null,
						stringRequestBodyHashMap, "body",
						params,
						new ResponseListener<GsonMessage, JSONObject>(call) {
						});
			} else {
				// The plain branch substitutes acId into both {{0}} and {{1}}, while the multipart
				// branch fills only {{0}}.
				call.execute(showProgress, 1,
						WebserviceWrapper.CREATE_MULTIPLE_VARIABLE.replaceFirst("\\{\\{0\\}\\}", acId).replaceFirst("\\{\\{1\\}\\}", acId),
						params, new ResponseListener<GsonMessage, JSONObject>(call) {
						});
			}

		}

		@Override
		protected void loadAsync() {
			// This loadAsync turns progress on and sends no onLoad, whereas most calls here hide
			// progress.
			getResponseListener().showProgress(true);
		}

		@Override
		protected void persistAsync(GsonMessage result) throws InvalidUserSessionException {
			getResponseListener().onLoad(true, result);
			release();
		}
	}

	/**
	 * Reads one action object with request code 0 and a null body, using the same template as the
	 * add call, and returns the unmapped Gson object.
	 */
	class GetActionObjectDetail extends GeneralWSCall<GsonActionObject, GsonActionObject, JSONObject> {


		private GetActionObjectDetail(Callback<GsonActionObject> responseListener, String entityObjectId, String actionId) {
			super(responseListener, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entObjId, String acId, Callback callback) {
			GeneralWSCall call = new GetActionObjectDetail(callback, entObjId, acId);
			call.execute(showProgress, 0,
					WebserviceWrapper.ACTION_OBJECT_ADD.replaceFirst("\\{\\{0\\}\\}", entObjId).replaceFirst("\\{\\{1\\}\\}", acId),
					null, new ResponseListener<GsonActionObject, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// No mapping takes place; the parsed Gson object is the callback value.
			getResponseListener().onLoad(true, result);
			release();
		}
	}

	/**
	 * Validates a return for several items at once and passes the raw validation reply to the
	 * callback.
	 */
	class AddGroupReturnActionValidate extends GeneralWSCall<GsonActionObjectValidate, GsonActionObjectValidate, JSONObject> {
		private AddGroupReturnActionValidate(Callback<GsonActionObjectValidate> responseListener, List<String> itemIds, String actionId) {
			super(responseListener, JSONObject.class);
		}

		/**
		 * object_ids is sent only together with non-empty action fields. With empty fields, no
		 * item ids are sent even if itemIds has entries.
		 */
		public static void execute(String device, boolean showProgress, List<String> itemIds, String acId, HashMap<String, String> _actionFields,
								   Map<String, Map<String, String>> entityObjectFields, Map<String, String> linkedItemsForChange, String entityObjectType,
								   HashMap<String, String> imageActionFileLocationMap, Callback callback) {
			GeneralWSCall call = new AddGroupReturnActionValidate(callback, itemIds, acId);
			JSONObject params = new JSONObject();

			try {
				params.put("device", device);
				if (_actionFields != null && !_actionFields.isEmpty()) {
					params.put("action_fields", new JSONObject(_actionFields));
					params.put("object_ids", new JSONArray(itemIds));
				}

				if (linkedItemsForChange != null && !linkedItemsForChange.isEmpty()) {

					// Every pair from linkedItemsForChange goes into one object stored under
					// entityObjectType. For type "T" and pairs a=1, b=2 the body gets
					// "entity_object_fields": {"T": {"a": "1", "b": "2"}}. Putting the same object
					// on each pass leaves the result the same after every loop.
					JSONObject entityMap = new JSONObject();
					// all fields are collected under the entity object type
					JSONObject fieldFetchMap = new JSONObject();
					for (String key : linkedItemsForChange.keySet()) {
						fieldFetchMap.put(key, linkedItemsForChange.get(key));

						entityMap.put(entityObjectType, fieldFetchMap);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// Only {{0}} is filled, with the action id; the item ids travel in the body.
			call.execute(showProgress, 1,
					WebserviceWrapper.ACTION_GROUP_VALIDATE_MULTI_RETURN.replaceFirst("\\{\\{0\\}\\}", acId),
					params, new ResponseListener<GsonActionObjectValidate, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjectValidate result) throws InvalidUserSessionException {
			// The raw validation object is passed on without being turned into an
			// ActionObjectValidate.
			getResponseListener().onLoad(true, result);
			release();
		}
	}

	/**
	 * Validates one action applied to several items and reduces the reply to its success flag.
	 */
	class AddGroupActionValidate extends GeneralWSCall<GsonActionObjectValidate,
			ActionObjectValidate, JSONObject> {

		private AddGroupActionValidate(Callback<ActionObjectValidate> responseListener, List<String> itemIds, String actionId) {
			super(responseListener, JSONObject.class);
		}

		public static void execute(String device, boolean showProgress, List<String> itemIds, String acId,
								   String embeddedIntoObId, HashMap<String, String> actionFields,
								   Map<String,
										   Map<String, String>> entityObjectFields, HashMap<String, String> linkedItemsForChange,
								   Callback callback) {

			// entityObjectFields format is <ebjectWebId, <fieldWebId, valueId>>
			GeneralWSCall call = new AddGroupActionValidate(callback, itemIds, acId);
			// Follows the same body rules as AddGroupAction below, so both calls send matching
			// shapes.
			JSONObject params = new JSONObject();

			try {
				params.put("device", device);

				// object_ids and embedded_into_object_id are added only when action fields are
				// present. Entity fields are handled independently after that.
				if (actionFields != null && !actionFields.isEmpty()) {
					params.put("action_fields", new JSONObject(actionFields));
					params.put("object_ids", new JSONArray(itemIds));

					if (!TextUtils.isEmpty(embeddedIntoObId))
						params.put("embedded_into_object_id", embeddedIntoObId);
				}

				if (entityObjectFields != null && !entityObjectFields.isEmpty()) {

					JSONObject entityMap = new JSONObject();
					for (String key : entityObjectFields.keySet()) {
						JSONObject mapObject = new JSONObject(entityObjectFields.get(key));
						entityMap.put(key, mapObject);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// acId fills both placeholders in the group-validate template.
			call.execute(showProgress, 1,
					WebserviceWrapper.ACTION_GROUP_OBJECT_VALIDATE_MULTIPLE
							.replaceFirst("\\{\\{0\\}\\}", acId)
							.replaceFirst("\\{\\{1\\}\\}", acId),
					params, new ResponseListener<GsonActionObjectValidate, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjectValidate result) throws InvalidUserSessionException {
			// As in the single-item validate, only getSuccess() from the reply reaches the
			// callback.
			getResponseListener().onLoad(true, new ActionObjectValidate(result.getSuccess()));
			release();
		}
	}

	/**
	 * Posts a return for a group of items. The raw Gson object reaches the callback without going
	 * through DraroVoMapper.
	 */
	class AddGroupReturnAction extends GeneralWSCall<GsonActionObject, GsonActionObject, JSONObject> {
		private AddGroupReturnAction(Callback<GsonActionObject> responseListener, List<String> itemIds, String actionId) {
			super(responseListener, JSONObject.class);
		}

		/**
		 * Builds exactly the body of AddGroupReturnActionValidate: device, then object_ids
		 * together with action fields, then linked items grouped under entityObjectType.
		 */
		public static void execute(String device, boolean showProgress, List<String> itemIds, String acId, HashMap<String, String> _actionFields, Map<String,
				Map<String, String>> entityObjectFields, Map<String, String> linkedItemsForChange, String entityObjectType,
								   HashMap<String, String> imageActionFileLocationMap, Callback callback) {
			GeneralWSCall call = new AddGroupReturnAction(callback, itemIds, acId);

			JSONObject params = new JSONObject();

			try {
				params.put("device", device);

				if (_actionFields != null && !_actionFields.isEmpty()) {
					params.put("action_fields", new JSONObject(_actionFields));
					params.put("object_ids", new JSONArray(itemIds));
				}

				if (linkedItemsForChange != null && !linkedItemsForChange.isEmpty()) {

					JSONObject entityMap = new JSONObject();
					// all fields are collected under the entity object type
					JSONObject fieldFetchMap = new JSONObject();
					for (String key : linkedItemsForChange.keySet()) {
						fieldFetchMap.put(key, linkedItemsForChange.get(key));

						entityMap.put(entityObjectType, fieldFetchMap);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// Only the file-location map chooses multipart. Both remaining map slots are passed as
			// null, and the body goes under "body".
			if (imageActionFileLocationMap != null && imageActionFileLocationMap.size() > 0) {

				call.executeMultipart(showProgress, 1,
						true,
						WebserviceWrapper.ACTION_GROUP_OBJECT_RETURN.replaceFirst("\\{\\{0\\}\\}", acId),
						imageActionFileLocationMap,
						null,
						null,
						"body",
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			} else {
				call.execute(showProgress, 1,
						WebserviceWrapper.ACTION_GROUP_OBJECT_RETURN.replaceFirst("\\{\\{0\\}\\}", acId),
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			}
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// The Gson object is handed over as parsed.
			getResponseListener().onLoad(true, result);
			release();
		}
	}

	/**
	 * Adds one action to a group of items and maps the reply through DraroVoMapper.
	 */
	class AddGroupAction extends GeneralWSCall<GsonActionObject, ActionObject, JSONObject> {
		private AddGroupAction(Callback<ActionObject> responseListener, List<String> itemIds, String actionId) {
			super(responseListener, JSONObject.class);
		}

		/**
		 * Same body rules as AddGroupActionValidate; image files additionally decide between a
		 * multipart and a plain request.
		 */
		public static void execute(String device, boolean showProgress, List<String> itemIds, String acId, String embeddedIntoObId, HashMap<String, String> _actionFields,
								   Map<String, Map<String, String>> entityObjectFields, HashMap<String, String> imageActionFileLocationMap, Callback callback) {
			GeneralWSCall call = new AddGroupAction(callback, itemIds, acId);

			JSONObject params = new JSONObject();
			try {
				params.put("device", device);

				if (_actionFields != null && !_actionFields.isEmpty()) {
					params.put("action_fields", new JSONObject(_actionFields));
					params.put("object_ids", new JSONArray(itemIds));

					if (!TextUtils.isEmpty(embeddedIntoObId))
						params.put("embedded_into_object_id", embeddedIntoObId);
				}

				if (entityObjectFields != null && !entityObjectFields.isEmpty()) {

					JSONObject entityMap = new JSONObject();
					for (String key : entityObjectFields.keySet()) {
						JSONObject mapObject = new JSONObject(entityObjectFields.get(key));
						entityMap.put(key, mapObject);
					}

					params.put("entity_object_fields", entityMap);
				}
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}

			// A non-empty file-location map sends multipart, with both extra map slots null.
			if (imageActionFileLocationMap != null && imageActionFileLocationMap.size() > 0) {
				call.executeMultipart(showProgress, 1,
						true,
						WebserviceWrapper.ACTION_GROUP_OBJECT_ADD.replaceFirst("\\{\\{0\\}\\}", acId),
						imageActionFileLocationMap,
						null,
						null, "body",
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			} else {
				// Only this plain branch also replaces {{1}}; the multipart branch above fills
				// just {{0}}.
				call.execute(showProgress, 1,
						WebserviceWrapper.ACTION_GROUP_OBJECT_ADD
								.replaceFirst("\\{\\{0\\}\\}", acId)
								.replaceFirst("\\{\\{1\\}\\}", acId),
						params,
						new ResponseListener<GsonActionObject, JSONObject>(call) {
						});
			}
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObject result) throws InvalidUserSessionException {
			// null is passed as the entity id because a group call has no single entity object to
			// map against.
			getResponseListener().onLoad(true, DraroVoMapper.persistActionObject(result, null));

			release();
		}
	}

	/**
	 * Asks the server to re-authenticate the session and wraps the reply's redirect value in an
	 * ActionObjectValidate.
	 */
	class SessionReAuthUser extends GeneralWSCall<GsonActionObjectValidate, ActionObjectValidate, JSONObject> {
		private SessionReAuthUser(Callback<ActionObjectValidate> responseListener) {
			super(responseListener, JSONObject.class);
		}

		public static void execute(String device, boolean showProgress, String sessionType, Callback callback) {
			GeneralWSCall call = new SessionReAuthUser(callback);
			JSONObject params = new JSONObject();
			try {
				// session_type and device are the only body keys.
				params.put("session_type", sessionType);
				params.put("device", device);
			} catch (JSONException e) {
				LogService.err(ActionObjectWSCalls.class.getSimpleName(), e.getMessage(), e);
			}
			// The URL is used as is, with no placeholder substitution.
			call.execute(showProgress, 1,
					WebserviceWrapper.RE_AUTH_USER,
					params,
					new ResponseListener<GsonActionObjectValidate, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(GsonActionObjectValidate result) throws InvalidUserSessionException {
			// Here the ActionObjectValidate is built from getRedirect(), not from getSuccess() as
			// in the validate calls.
			getResponseListener().onLoad(true, new ActionObjectValidate(result.getRedirect()));
			release();
		}
	}

	/**
	 * Fetches calculation-field values for an action on an entity object. The reply type is
	 * already the DTO, so no mapping step is needed.
	 */
	class GetActionCalculationFieldValues extends GeneralWSCall<ActionCalculationFields, ActionCalculationFields, JSONObject> {
		private GetActionCalculationFieldValues(Callback<ActionCalculationFields> responseListener) {
			super(responseListener, JSONObject.class);
		}

		public static void execute(boolean showProgress, String enObjectId, String actionId, Callback callback) {
			GeneralWSCall call = new GetActionCalculationFieldValues(callback);
			// Request code 0 with a null body; the entity id goes into {{0}} and the action id
			// into {{1}}.
			call.execute(showProgress, 0,
					WebserviceWrapper.ACTION_CALCULATION_FIELDS
							.replaceFirst("\\{\\{0\\}\\}", enObjectId)
							.replaceFirst("\\{\\{1\\}\\}", actionId)
					, null
					, new ResponseListener<ActionCalculationFields, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() throws InvalidUserSessionException {
			getResponseListener().onLoad(false, null);
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(ActionCalculationFields result) throws InvalidUserSessionException {
			// The parsed DTO is passed to the callback unchanged.
			getResponseListener().onLoad(true, result);
			release();
		}
	}

	/**
	 * Fetches a report URL for an action object; the reply is typed as a String and passed on
	 * unchanged.
	 */
	class GetActionExtraCallReportUrl extends GeneralWSCall<String, String, JSONObject> {

		/**
		 * The constructor keeps none of its arguments; they are used only for building the URL in
		 * execute.
		 */
		private GetActionExtraCallReportUrl(Callback<String> responseListener, String actionId, String actionObjectId, String format) {
			super(responseListener, JSONObject.class);
		}

		public static void execute(boolean showProgress, String actionId, String actionObjectId, String format,
								   Callback callback) {
			GeneralWSCall call = new GetActionExtraCallReportUrl(callback, actionId, actionObjectId, format);
			// format is concatenated directly onto the filled template with no separator. Any
			// separator the server expects must already be in the template or in format.
			String url = WebserviceWrapper.ACTION_OBJECT_EXTRA_CALL_REPORT_URL
					.replaceFirst("\\{\\{0\\}\\}", actionId)
					.replaceFirst("\\{\\{1\\}\\}", actionObjectId) + format;

			// Request code 0 with a null body; every argument is carried in the URL.
			call.execute(showProgress, 0, url, null
					, new ResponseListener<String, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() {
			getResponseListener().showProgress(false);
		}

		@Override
		protected void persistAsync(String result) throws InvalidUserSessionException {
			// The string result reaches the callback, after which the call is released.
			getResponseListener().onLoad(true, result);
			release();
		}
	}
}
