/*
 * Builds the web-service calls for objects embedded in an entity object: listing, creating,
 * validating, paginating, searching, showing and deleting them. Each execute fills the "{{n}}"
 * placeholders of a WebserviceWrapper template with replaceFirst, builds a JSON body or query
 * string, and passes it to the inherited execute with a ResponseListener bound to the call. None
 * of these classes use StorageService: every loadAsync is empty, and persistAsync either forwards
 * the response with onLoad(true, ...) and hides progress, or reports onLoad(false, null) and
 * releases. PaginateEmbeddedObjects and ShowEmbeddedObjects run their requests through a
 * ListEmbeddedObjects instance.
 */
package com.drarovo.sdk.webservice.calls;

import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface EmbeddedObjectWSCalls {

	public static class ListEmbeddedObjects extends
			GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private final String entityObjectId;
		private final String entityEmbedId;

		private ListEmbeddedObjects(Callback<EmbeddedObject> callback,
				String entityObjectId, String entityEmbedId) {
			super(callback, JSONObject.class);
			this.entityEmbedId = entityEmbedId;
			this.entityObjectId = entityObjectId;
		}

		public static void execute(boolean showProgress, String entityObjectId,
				String entityEmbedId, int offset, int limit, String sort,
				Map<String, String> fieldFilters, Callback callback) {

			// "{{0}}" takes the entity object id and "{{1}}" the embed id; the braces are escaped
			// because replaceFirst treats its first argument as a regex.
			String processedWS = WebserviceWrapper.LIST_EMBEDDED_OBJECTS.replaceFirst(
					"\\{\\{0\\}\\}", entityObjectId);
			processedWS = processedWS.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);

			GeneralWSCall call = new ListEmbeddedObjects(callback,
					entityObjectId, entityEmbedId);

			// The paging, sort and filter options go in the JSON body built by toJsonParams rather
			// than in the URL.
			call.execute(showProgress, 1, processedWS,
					toJsonParams(offset, limit, sort, fieldFilters),
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});

		}

		/**
		 * Builds {"offset", "limit"} plus optional "sort" and "field_filters". Null sort or null
		 * fieldFilters leave the key out, but offset and limit are always sent, even when zero.
		 */
		static JSONObject toJsonParams(int offset, int limit, String sort,
				Map<String, String> fieldFilters) {
			JSONObject result = new JSONObject();
			try {
				result.put("offset", offset);
				result.put("limit", limit);

				if (sort != null) {
					result.put("sort", sort);
				}

				if (fieldFilters != null) {
					JSONObject fieldFiltersJSONObject = new JSONObject();
					try {
						// Each filter value that parses as a JSON array is sent as an array,
						// others as a string: {"status":"[\"a\",\"b\"]","name":"x"} becomes
						// {"status":["a","b"],"name":"x"}.
						for (String key : fieldFilters.keySet()) {
							String fieldFilter = fieldFilters.get(key);
							if (fieldFilter != null
									&& JsonUtil.isJSONValidArray(fieldFilter)) {
								fieldFiltersJSONObject.put(key,
										new JSONArray(fieldFilter));
							} else {
								fieldFiltersJSONObject.put(key,
										fieldFilters.get(key));
							}
						}
					} catch (JSONException e) {
						// A failure here skips the remaining filters, but field_filters is still
						// added with the entries put so far.
						LogService.err("EXECUTE_PARAMS_ERROR",
								e.getMessage(), e);
					}

					result.put("field_filters", fieldFiltersJSONObject);
				}
			} catch (JSONException e) {
				// Any other JSON failure is only logged; the partly built object is still returned
				// and sent.
				LogService.err("EXECUTE_PARAMS_ERROR",
						e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			// The response reaches the listener directly without being stored, and the progress
			// indicator is turned off here.
			getResponseListener().onLoad(true, responseObject);
			getResponseListener().showProgress(false);

		}

	}

	public static class CreateEmbeddableObject extends
			GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private CreateEmbeddableObject(Callback<EmbeddedObject> callback) {
			super(callback, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entityObjectId,
				String entityEmbedId, String embeddedObjectId,
				HashMap<String, String> fieldsValues,
                                  Callback callback) {

			String processedWS = WebserviceWrapper.EMBED_NEW_OBJECT.replaceFirst("\\{\\{0\\}\\}",
					entityObjectId);
			processedWS = processedWS
					.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);

			GeneralWSCall call = new CreateEmbeddableObject(callback);

			JSONObject result = new JSONObject();
			try {
				
				// TextUtils.isEmpty is true for null and "", so the key is sent only for a real
				// id.
				if (!TextUtils.isEmpty(embeddedObjectId)) {
					result.put("embedded_object_id",
							embeddedObjectId);
				}
				
				// fieldsValues must not be null or the loop throws. Each value is sent as a plain
				// string, and a key named "embedded_object_id" overwrites the id put above.
				for (String key : fieldsValues.keySet()) {
					result.put(key, fieldsValues.get(key));
				}
			} catch (JSONException e) {
				LogService.err("EXECUTE_PARAMS_ERROR",
						e.getMessage(), e);
			}

			call.execute(showProgress, 1, processedWS, result,
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});

		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			// The created object in the response is not passed on; the listener only gets
			// onLoad(false, null) before the call is released.
			getResponseListener().onLoad(false, null);
			release();
		}

	}

	public static class ValidateEmbeddableObject
			extends
				GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private ValidateEmbeddableObject(Callback<EmbeddedObject> callback) {
			super(callback, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entityObjectId,
				String entityEmbedId, String embeddedObjectId,
				HashMap<String, String> fieldsValues, Callback callback) {

			String processedWS = WebserviceWrapper.VALIDATE_EMBEDDABLE_OBJECT.replaceFirst(
					"\\{\\{0\\}\\}", entityObjectId);
			processedWS = processedWS.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);
			// Unlike create, the embedded object id is part of the URL ("{{2}}") and is not added
			// to the body.
			processedWS = processedWS.replaceFirst("\\{\\{2\\}\\}", embeddedObjectId);

			GeneralWSCall call = new ValidateEmbeddableObject(callback);

			JSONObject result = new JSONObject();
			try {
				// fieldsValues must not be null; each entry becomes a string field of the body.
				for (String key : fieldsValues.keySet()) {
					result.put(key, fieldsValues.get(key));
				}
			} catch (JSONException e) {
				LogService.err("EXECUTE_PARAMS_ERROR",
						e.getMessage(), e);
			}

			call.execute(showProgress, 1, processedWS, result,
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});

		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			// As with create, the validated response is not forwarded; the listener gets
			// onLoad(false, null).
			getResponseListener().onLoad(false, null);
			release();
		}

	}

	public static class PaginateEmbeddedObjects
			extends
				GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private PaginateEmbeddedObjects(Callback<EmbeddedObject> callback) {
			super(callback, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entityObjectId,
				String entityEmbedId, String searchTerm, int limit, int offset,
				Callback callback) {

			String processedWS = WebserviceWrapper.PAGINATE_EMBEDDED_OBJECTS.replaceFirst(
					"\\{\\{0\\}\\}", entityObjectId);
			processedWS = processedWS.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);
			// Paging goes in the query string, not a body: searchTerm "abc", limit 20, offset 40
			// gives "?search_term=abc&limit=20&offset=40"; an empty or null term gives
			// "?limit=20&offset=40".
			processedWS += "?";
			if (!TextUtils.isEmpty(searchTerm)) {
				processedWS += "search_term=" + searchTerm + "&";
			}
			processedWS += "limit=" + limit + "&";
			processedWS += "offset=" + offset;

			// The request runs on a ListEmbeddedObjects instance, so that class's loadAsync and
			// persistAsync handle the response instead of the overrides below.
			GeneralWSCall call = new ListEmbeddedObjects(callback,
					entityObjectId, entityEmbedId);

			call.execute(showProgress, 0, processedWS, null,
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});
		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			getResponseListener().onLoad(true, responseObject);
			getResponseListener().showProgress(false);
		}

	}

	public static class SearchEmbeddableObjects
			extends
				GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private SearchEmbeddableObjects(Callback<EmbeddedObject> callback) {
			super(callback, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entityObjectId,
				String entityEmbedId, int offset, int limit, String sort,
				String search, String barcode, Callback callback) {

			String processedWS = WebserviceWrapper.SEARCH_EMBEDDED_OBJECTS.replaceFirst(
					"\\{\\{0\\}\\}", entityObjectId);
			processedWS = processedWS.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);

			GeneralWSCall call = new SearchEmbeddableObjects(callback);

			// The search options travel in the JSON body built by toJsonParams.
			call.execute(showProgress, 1, processedWS,
					toJsonParams(offset, limit, sort, search, barcode),
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});
		}

		/**
		 * Like the listing variant but with plain "search" and "barcode" keys and no field
		 * filters; each null argument omits its key.
		 */
		static JSONObject toJsonParams(int offset, int limit, String sort,
				String search, String barcode) {
			JSONObject result = new JSONObject();
			try {
				result.put("offset", offset);
				result.put("limit", limit);

				if (sort != null) {
					result.put("sort", sort);
				}

				if (search != null) {
					result.put("search", search);
				}

				if (barcode != null) {
					result.put("barcode", barcode);

				}

			} catch (JSONException e) {
				LogService.err("EXECUTE_PARAMS_ERROR",
						e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			// Search results go straight to the listener, which also hides progress.
			getResponseListener().onLoad(true, responseObject);
			getResponseListener().showProgress(false);
		}

	}

	public static class ShowEmbeddedObjects
			extends
				GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private ShowEmbeddedObjects(Callback<EmbeddedObject> callback) {
			super(callback, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entityObjectId,
				String entityEmbedId, String embeddedObjectId, Callback callback) {

			String processedWS = WebserviceWrapper.SHOW_EMBEDDED_OBJECT.replaceFirst("\\{\\{0\\}\\}",
					entityObjectId);
			processedWS = processedWS.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);
			// "{{2}}" takes the embedded object id, so the request targets one object.
			processedWS = processedWS.replaceFirst("\\{\\{2\\}\\}", embeddedObjectId);

			// As in pagination, a ListEmbeddedObjects instance runs the request and handles the
			// response.
			GeneralWSCall call = new ListEmbeddedObjects(callback,
					entityObjectId, entityEmbedId);

			call.execute(showProgress, 0, processedWS, null,
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});

		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			getResponseListener().onLoad(true, responseObject);
			getResponseListener().showProgress(false);
		}

	}

	public static class DeleteEmbeddedObjects
			extends
				GeneralWSCall<EmbeddedObject, EmbeddedObject, JSONObject> {

		private DeleteEmbeddedObjects(Callback<EmbeddedObject> callback) {
			super(callback, JSONObject.class);
		}

		public static void execute(boolean showProgress, String entityObjectId,
                                   String entityEmbedId,
                                   List<String> embeddedObjectIdList,
                                   String deleteComment,
                                   Callback callback) {

			String processedWS = WebserviceWrapper.DELETE_EMBEDDED_OBJECTS.replaceFirst("\\{\\{0\\}\\}",
					entityObjectId);
			processedWS = processedWS.replaceFirst("\\{\\{1\\}\\}", entityEmbedId);

            // Ids go into one comma-separated query value with empty ids skipped: ["a", "", "b"]
            // gives "?embedded_object_ids=a,b" once the trailing comma is cut below.
            StringBuilder processedParams = new StringBuilder(processedWS);
            if (embeddedObjectIdList != null && embeddedObjectIdList.isEmpty() == false) {
                processedParams.append("?embedded_object_ids=");
                for (String embeddedObjectId : embeddedObjectIdList) {
                    if (!TextUtils.isEmpty(embeddedObjectId)) {
                        processedParams.append(embeddedObjectId);
                        processedParams.append(",");
                    }
                }
                
                // drop the trailing separator
                processedParams = new StringBuilder(processedParams.substring(0, processedParams.length() - 1));
            }

            if (TextUtils.isEmpty(deleteComment) == false) {

                // The comment joins with "&" when an id list already opened the query, otherwise
                // it opens it with "?".
                if (processedParams.toString().contains("?")) {
                    processedParams.append("&delete_comment=");
                    processedParams.append(deleteComment);
                } else {
                    processedParams.append("?delete_comment=");
                    processedParams.append(deleteComment);
                }

            }
            
			GeneralWSCall call = new DeleteEmbeddedObjects(callback);

			// No body is sent; ids and comment travel only in the URL.
			call.execute(showProgress, 3, processedParams.toString(), null,
					new ResponseListener<EmbeddedObject, JSONObject>(call) {
					});

		}

		@Override
		protected void loadAsync() {
		}

		@Override
		protected void persistAsync(EmbeddedObject responseObject)
				throws InvalidUserSessionException {
			// The server reply to the delete is passed to the listener as is; nothing local is
			// removed.
			getResponseListener().onLoad(true, responseObject);
			getResponseListener().showProgress(false);
		}

	}

}
