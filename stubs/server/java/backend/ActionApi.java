// Stand-in for the product's back end (the real one can't be had): actions, action objects
// (perform, return, edit, delete, validate, history), group and variable actions, calendar.
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.failIf;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class ActionApi {
    private final Store s;

    ActionApi(Store store) {
        this.s = store;
    }

    void register(BackendServer srv) {
        srv.route("GET", "actions", this::listActions);
        srv.route("GET", "actions/{action}/action_objects/{ao}/{*}", this::extraCall);
        srv.route("POST", "actions/{action}/group/validate", r -> group(r, false, true));
        srv.route("POST", "actions/{action}/group", r -> group(r, false, false));
        srv.route("POST", "actions/{action}/group_return/validate", r -> group(r, true, true));
        srv.route("POST", "actions/{action}/group_return", r -> group(r, true, false));
        srv.route("POST", "actions/{action}/variable", this::variable);
        srv.route("POST", "entities/{id}/group_actions", this::groupActionList);
        srv.route("GET", "entities/{id}/group_action_jobs", r -> Json.obj("group_action_jobs", 0));
        srv.route("GET", "objects/{id}/actions/{action}/mapped/{field}", this::mapped);
        srv.route("GET", "objects/{id}/actions/{action}/calculations", this::calculations);
        srv.route("GET", "objects/{id}/action_objects", this::history);
        srv.route("POST", "objects/{id}/action_objects/{x}/return", r -> returnAction(r, false));
        srv.route("POST", "objects/{id}/action_objects/{x}/validate_return", r -> returnAction(r, true));
        srv.route("POST", "objects/{id}/action_objects/{x}/validate", r -> perform(r, true));
        srv.route("POST", "objects/{id}/action_objects/{x}", r -> perform(r, false));
        srv.route("GET", "objects/{id}/action_objects/{x}", r -> renderActionObject(actionObject(r.p("x"), r.p("id")), r.user));
        srv.route("PUT,PATCH", "objects/{id}/action_objects/{x}", this::updateActionObject);
        srv.route("DELETE", "objects/{id}/action_objects/{x}", this::deleteActionObject);
        srv.route("GET", "calendar", this::calendar);
    }

    // ---------------------------------------------------------------- shapes

    JsonObject action(String idOrKey) {
        JsonObject a = idOrKey == null ? null : s.actions.get(idOrKey);
        if (a == null) {
            for (JsonObject x : s.actions.values()) {
                if (idOrKey != null && idOrKey.equals(Json.str(x, "key"))) {
                    return x;
                }
            }
            throw error(404, "Action " + idOrKey + " not found");
        }
        return a;
    }

    static List<JsonObject> actionFields(JsonObject action) {
        return Json.objects(Json.a(action, "fields"));
    }

    static boolean isReturnField(JsonObject f) {
        return Json.bool(f, "is_return_field", false);
    }

    JsonObject renderAction(JsonObject a) {
        JsonObject out = Json.obj("id", null, "key", null, "name", null, "icon", null, "type", "StandardAction", "entity_id", null,
                "entity_embed_id", null, "return_name", null, "creates_entity_objects_for_entity_with_id", null,
                "is_returnable", false, "is_auto_returnable", false, "will_change_object", false, "change_return_name", false,
                "allow_attachment_on_open", true, "allow_attachment_on_return", true, "show_on_all_objects", true,
                "perform_on_not_returned", false, "is_creating_entity_objects", false, "track_gps", false,
                "extra_calls", new JsonArray(), "filter_by_object_field", null, "filter_by_status", null,
                "change_entity_object_fields", new JsonArray(), "linked_action", null,
                "on_mobile_perform_group_action_before_scan_records", "scan_first", "on_mobile_populating_variable_fields", null);
        for (Map.Entry<String, JsonElement> e : a.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonArray fields = new JsonArray();
        for (JsonObject f : actionFields(a)) {
            JsonObject rf = Json.obj("id", null, "key", null, "name", null, "type", null, "order", 0,
                    "is_required", false, "is_required_return", false, "is_editable", true, "is_editable_return", true,
                    "is_open_field", !isReturnField(f), "is_return_field", false, "is_filtered", false, "disable_me", false,
                    "has_different_value_for_every_item", false, "list_options", new JsonArray(), "filtered_list_ids", new JsonArray(),
                    "source_entity_id", null, "parent_field", new JsonObject(), "extra_details", new JsonObject(), "delimiter", null,
                    "description", "", "show_on_all_filter_entity_objects", true, "show_on_filter_entity_object_ids", new JsonArray(),
                    "filtered_by_same_value_for_field_with_id", null);
            f.entrySet().forEach(e -> rf.add(e.getKey(), e.getValue().deepCopy()));
            if (!Json.o(rf, "extra_details").has("long_name")) {
                Json.o(rf, "extra_details").addProperty("long_name", Json.str(rf, "name"));
            }
            fields.add(rf);
        }
        out.add("fields", fields);
        return out;
    }

    JsonObject actionObject(String id, String recordId) {
        JsonObject ao = id == null ? null : s.actionObjects.get(id);
        failIf(ao == null || (recordId != null && !recordId.equals(Json.str(ao, "entity_object_id"))), 404, "Action object " + id + " not found");
        return ao;
    }

    JsonObject renderActionObject(JsonObject ao, JsonObject user) {
        JsonObject action = action(Json.str(ao, "action_id"));
        JsonObject values = Json.o(ao, "values");
        JsonObject rec = s.records.get(Json.str(ao, "entity_object_id"));
        String displayName = null;
        String displayValue = null;
        for (JsonObject f : actionFields(action)) {
            String v = Json.str(values, Json.str(f, "key"));
            if (displayName == null && v != null && !isReturnField(f)) {
                displayName = Json.str(f, "name");
                displayValue = s.display(f, v);
            }
        }
        JsonObject creator = s.users.get(Json.str(ao, "user_id"));
        JsonObject out = Json.obj("id", Json.str(ao, "id"), "action_id", Json.str(action, "id"),
                "entity_object_id", Json.str(ao, "entity_object_id"), "embedded_into_object_id", Json.str(ao, "embedded_into_object_id"),
                "entity_object_display_name", rec == null ? null : s.displayName(rec),
                "created_at", Json.str(ao, "created_at"), "updated_at", Json.str(ao, "updated_at"),
                "returned", Json.bool(ao, "returned", false), "returned_at", Json.str(ao, "returned_at"),
                "can_be_deleted", rec != null && s.can(user, "delete", Json.str(rec, "entity_id")),
                "display_field_name", displayName == null ? Json.str(action, "name") : displayName,
                "display_field_value", displayValue == null ? "" : displayValue,
                "entity_action", Json.obj("id", Json.str(action, "id"), "name", Json.str(action, "name"), "key", Json.str(action, "key")),
                "user", Json.obj("id", Json.str(ao, "user_id"), "full_name", Store.fullName(creator)),
                "predefined_forms", new JsonArray());
        JsonObject byType = new JsonObject();
        Store.ATTACHMENT_TYPES.forEach(t -> byType.add(t, new JsonArray()));
        for (String attId : Json.strings(ao, "attachment_ids")) {
            JsonObject att = s.attachments.get(attId);
            if (att != null) {
                byType.getAsJsonArray(Json.str(att, "type")).add(s.renderAttachment(att));
            }
        }
        out.add("images", byType.get("image"));
        out.add("videos", byType.get("video"));
        out.add("documents", byType.get("document"));
        out.add("voice_notes", byType.get("voice_note"));
        for (JsonObject f : actionFields(action)) {
            out.add(Json.str(f, "key"), s.outValue(f, Json.str(values, Json.str(f, "key"))));
        }
        return out;
    }

    private Object listActions(Req r) {
        String embedded = r.q("get_embedded");
        return Json.arr(s.actions.values().stream()
                .filter(a -> s.can(r.user, "view", Json.str(a, "entity_id")))
                .filter(a -> embedded == null || Boolean.parseBoolean(embedded) == (Json.str(a, "entity_embed_id") != null))
                .map(this::renderAction).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- perform and return

    /** action_fields as sent (object or JSON text), plus uploads named by field key. */
    private JsonObject fieldsIn(Req r, JsonObject action, List<JsonObject> loose) {
        JsonObject in = actionFieldsOnly(r);
        Set<String> keys = actionFields(action).stream().map(f -> Json.str(f, "key")).collect(Collectors.toSet());
        loose.addAll(s.storeUploads(r, keys, in));
        return in;
    }

    private JsonObject entityObjectFields(Req r) {
        JsonElement raw = r.body.get("entity_object_fields");
        if (raw != null && !raw.isJsonObject()) {
            raw = Json.parse(Json.str(raw));
        }
        return raw != null && raw.isJsonObject() ? raw.getAsJsonObject() : null;
    }

    /** Field changes an action makes on its record in one phase ("open" or "return"). */
    private Map<String, String> recordChanges(JsonObject rec, JsonObject action, String phase, JsonObject supplied, JsonObject aoValues) {
        JsonObject ent = s.entity(Json.str(rec, "entity_id"));
        JsonObject given = null;
        if (supplied != null) {
            for (Map.Entry<String, JsonElement> e : supplied.entrySet()) {
                String k = e.getKey();
                boolean mine = k.equals(Json.str(ent, "key")) || k.equals(Json.str(ent, "id")) || k.equals(Json.str(rec, "id"));
                if (e.getValue().isJsonObject() && (mine || supplied.size() == 1)) {
                    given = e.getValue().getAsJsonObject();
                }
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (JsonObject cf : Json.objects(Json.a(action, "change_entity_object_fields"))) {
            JsonObject f = Store.field(ent, Json.str(cf, "key"));
            String target = Json.str(Json.o(cf, "entity"), "id");
            if (f == null || !phase.equals(Json.str(cf, "change_type")) || (target != null && !target.equals(Json.str(ent, "id")))) {
                continue;
            }
            List<String> allowed = Json.strings(cf, "filtered_list_ids");
            String v = given != null && given.has(Json.str(f, "key")) ? s.normalize(f, given.get(Json.str(f, "key"))) : null;
            if (!allowed.isEmpty() && (v == null || !allowed.contains(v))) {
                v = allowed.get(0);
            }
            if (v != null) {
                out.put(Json.str(f, "key"), v);
            }
        }
        if (phase.equals("open")) {
            JsonObject copy = Json.o(action, "_copy_on_open");
            if (copy != null) {
                copy.entrySet().forEach(e -> out.put(Json.str(e.getValue()), Json.str(aoValues, e.getKey())));
            }
        } else {
            Json.strings(action, "_clear_on_return").forEach(k -> out.put(k, null));
        }
        return out;
    }

    private void applyChanges(JsonObject rec, Map<String, String> changes, JsonObject user, JsonObject action) {
        JsonObject ent = s.entity(Json.str(rec, "entity_id"));
        for (Map.Entry<String, String> e : changes.entrySet()) {
            JsonObject f = Store.field(ent, e.getKey());
            if (f != null) {
                s.setValue(rec, f, e.getValue(), user, action);
            }
        }
        s.touch(rec);
    }

    /** Normalizes the open (or return) values of an action and checks the required ones. */
    private JsonObject actionValues(JsonObject action, JsonObject in, boolean returning, boolean checkRequired) {
        JsonObject out = new JsonObject();
        for (JsonObject f : actionFields(action)) {
            if (isReturnField(f) != returning) {
                continue;
            }
            String key = Json.str(f, "key");
            String v = in.has(key) ? s.normalize(f, in.get(key)) : null;
            failIf(checkRequired && v == null && Json.bool(f, returning ? "is_required_return" : "is_required", false), 422, Json.str(f, "name") + " can't be blank");
            if (in.has(key)) {
                out.add(key, Json.el(v));
            }
        }
        return out;
    }

    private List<JsonObject> openObjects(JsonObject rec, JsonObject action) {
        return s.actionObjectsOf(Json.str(rec, "id"), Json.str(action, "id")).stream()
                .filter(ao -> !Json.bool(ao, "returned", false)).collect(Collectors.toList());
    }

    /** Runs every check of performing action on rec; with commit set, also stores and applies it. */
    JsonObject open(JsonObject user, JsonObject rec, JsonObject action, JsonObject in, JsonObject supplied,
                    String embeddedInto, List<JsonObject> loose, boolean commit) {
        String entityId = Json.str(rec, "entity_id");
        failIf(!entityId.equals(Json.str(action, "entity_id")), 422, Json.str(action, "name") + " can't be performed on " + Json.str(s.entity(entityId), "name"));
        s.require(user, "view", entityId, "view " + s.displayName(rec));
        s.require(user, "actions_create", Json.str(action, "id"), "perform " + Json.str(action, "name"));
        failIf(Json.bool(rec, "is_archived", false), 422, s.displayName(rec) + " is archived");
        if (s.lockedForUser(rec, user)) {
            throw error(422, s.displayName(rec) + " is locked by " + Json.str(Json.o(rec, "locked_details"), "name"));
        }
        if (Json.bool(action, "is_returnable", false) && !Json.bool(action, "perform_on_not_returned", false)
                && !openObjects(rec, action).isEmpty()) {
            throw error(422, s.displayName(rec) + " already has an open " + Json.str(action, "name"));
        }
        JsonObject values = actionValues(action, in, false, true);
        Map<String, String> changes = recordChanges(rec, action, "open", supplied, values);
        if (!commit) {
            return null;
        }
        String id = s.nextId("action_objects");
        JsonObject ao = Json.obj("id", id, "action_id", Json.str(action, "id"), "entity_object_id", Json.str(rec, "id"),
                "embedded_into_object_id", embeddedInto, "values", values, "returned", false, "returned_at", null,
                "created_at", Store.now(), "updated_at", Store.now(), "user_id", Json.str(user, "id"),
                "attachment_ids", Json.arr(loose.stream().map(a -> Json.str(a, "id")).collect(Collectors.toList())));
        s.actionObjects.put(id, ao);
        applyChanges(rec, changes, user, action);
        s.notifyActorAndAdmins(user, Json.str(action, "name"), Store.fullName(user) + " performed " + Json.str(action, "name")
                + " on " + s.displayName(rec), entityId, List.of(Json.str(rec, "id")));
        return ao;
    }

    JsonObject close(JsonObject user, JsonObject rec, JsonObject ao, JsonObject in, JsonObject supplied,
                     List<JsonObject> loose, boolean commit) {
        JsonObject action = action(Json.str(ao, "action_id"));
        String name = Json.str(action, "return_name", "Return");
        failIf(!Json.bool(action, "is_returnable", false), 422, Json.str(action, "name") + " can't be returned");
        if (Json.bool(ao, "returned", false)) {
            throw error(422, Json.str(action, "name") + " " + Json.str(ao, "id") + " has already been returned");
        }
        s.require(user, "actions_return", Json.str(action, "id"), name + " " + s.displayName(rec));
        JsonObject values = actionValues(action, in, true, true);
        Map<String, String> changes = recordChanges(rec, action, "return", supplied, values);
        if (!commit) {
            return null;
        }
        JsonObject stored = Json.o(ao, "values");
        values.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
        ao.addProperty("returned", true);
        ao.addProperty("returned_at", Store.now());
        ao.addProperty("updated_at", Store.now());
        JsonArray atts = Json.a(ao, "attachment_ids");
        loose.forEach(a -> atts.add(Json.str(a, "id")));
        ao.add("attachment_ids", atts);
        applyChanges(rec, changes, user, action);
        s.notifyActorAndAdmins(user, name, Store.fullName(user) + " performed " + name + " on " + s.displayName(rec),
                Json.str(rec, "entity_id"), List.of(Json.str(rec, "id")));
        return ao;
    }

    private Object perform(Req r, boolean validateOnly) {
        JsonObject rec = s.record(r.p("id"));
        JsonObject action = action(r.p("x"));
        List<JsonObject> loose = new ArrayList<>();
        JsonObject in = validateOnly ? actionFieldsOnly(r) : fieldsIn(r, action, loose);
        JsonObject ao = open(r.user, rec, action, in, entityObjectFields(r), r.b("embedded_into_object_id"), loose, !validateOnly);
        return validateOnly ? Json.obj("success", true) : renderActionObject(ao, r.user);
    }

    private JsonObject actionFieldsOnly(Req r) {
        JsonElement raw = r.body.get("action_fields");
        JsonElement parsed = raw == null ? null : raw.isJsonObject() ? raw : Json.parse(Json.str(raw));
        return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private Object returnAction(Req r, boolean validateOnly) {
        JsonObject rec = s.record(r.p("id"));
        JsonObject ao = actionObject(r.p("x"), r.p("id"));
        List<JsonObject> loose = new ArrayList<>();
        JsonObject in = validateOnly ? actionFieldsOnly(r) : fieldsIn(r, action(Json.str(ao, "action_id")), loose);
        close(r.user, rec, ao, in, entityObjectFields(r), loose, !validateOnly);
        return validateOnly ? Json.obj("success", true) : renderActionObject(ao, r.user);
    }

    private Object updateActionObject(Req r) {
        JsonObject ao = actionObject(r.p("x"), r.p("id"));
        JsonObject action = action(Json.str(ao, "action_id"));
        s.require(r.user, "actions_create", Json.str(action, "id"), "edit " + Json.str(action, "name"));
        List<JsonObject> loose = new ArrayList<>();
        JsonObject in = fieldsIn(r, action, loose);
        JsonObject stored = Json.o(ao, "values");
        for (JsonObject f : actionFields(action)) {
            String key = Json.str(f, "key");
            boolean returning = isReturnField(f);
            if (!in.has(key) || (returning && !Json.bool(ao, "returned", false))) {
                continue;
            }
            failIf(!Json.bool(f, returning ? "is_editable_return" : "is_editable", true), 422, Json.str(f, "name") + " can't be changed");
            String v = s.normalize(f, in.get(key));
            failIf(v == null && Json.bool(f, returning ? "is_required_return" : "is_required", false), 422, Json.str(f, "name") + " can't be blank");
            stored.add(key, Json.el(v));
        }
        if (r.b("embedded_into_object_id") != null) {
            ao.addProperty("embedded_into_object_id", r.b("embedded_into_object_id"));
        }
        JsonArray atts = Json.a(ao, "attachment_ids");
        loose.forEach(a -> atts.add(Json.str(a, "id")));
        ao.add("attachment_ids", atts);
        ao.addProperty("updated_at", Store.now());
        return renderActionObject(ao, r.user);
    }

    /** DELETE objects/{record}/action_objects/{id}; an open returnable one gives back its record state. */
    private Object deleteActionObject(Req r) {
        JsonObject ao = actionObject(r.p("x"), r.p("id"));
        JsonObject action = action(Json.str(ao, "action_id"));
        JsonObject rec = s.record(Json.str(ao, "entity_object_id"));
        s.require(r.user, "delete", Json.str(rec, "entity_id"), "delete action history");
        JsonObject out = renderActionObject(ao, r.user);
        if (Json.bool(action, "is_returnable", false) && !Json.bool(ao, "returned", false)) {
            applyChanges(rec, recordChanges(rec, action, "return", null, Json.o(ao, "values")), r.user, action);
        }
        s.actionObjects.remove(Json.str(ao, "id"));
        return out;
    }

    private Object history(Req r) {
        JsonObject rec = s.record(r.p("id"));
        s.require(r.user, "view", Json.str(rec, "entity_id"), "view this record");
        String returned = r.q("returned");
        List<JsonObject> list = s.actionObjectsOf(Json.str(rec, "id"), r.q("action_id")).stream()
                .filter(ao -> returned == null || Json.bool(ao, "returned", false) == Boolean.parseBoolean(returned))
                .collect(Collectors.toList());
        return Json.arr(CoreApi.page(list, r.intArg("offset", 0), r.intArg("limit", 20)).stream()
                .map(ao -> renderActionObject(ao, r.user)).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- group and variable actions

    private Object groupActionList(Req r) {
        JsonObject ent = s.entity(r.p("id"));
        boolean returning = Json.bool(r.body, "return_actions", false);
        List<JsonObject> recs = new ArrayList<>();
        for (String id : Json.strings(r.body, "object_ids")) {
            recs.add(s.record(id));
        }
        JsonArray out = new JsonArray();
        for (JsonObject action : s.actions.values()) {
            boolean returnable = Json.bool(action, "is_returnable", false);
            if (!Json.str(ent, "id").equals(Json.str(action, "entity_id")) || (returning && !returnable)
                    || !s.can(r.user, returning ? "actions_return" : "actions_create", Json.str(action, "id"))) {
                continue;
            }
            JsonArray restricted = new JsonArray();
            List<JsonObject> blocked = recs.stream().filter(rec -> returning ? openObjects(rec, action).isEmpty()
                    : returnable && !Json.bool(action, "perform_on_not_returned", false) && !openObjects(rec, action).isEmpty())
                    .collect(Collectors.toList());
            if (!blocked.isEmpty()) {
                restricted.add(Json.obj("reason", returning ? "Not performed yet" : "Already performed and not returned",
                        "objects", blocked.stream().map(rec -> Json.obj("id", Json.str(rec, "id"), "display_name", s.displayName(rec)))
                                .collect(Collectors.toList())));
            }
            List<JsonObject> archived = recs.stream().filter(rec -> Json.bool(rec, "is_archived", false)).collect(Collectors.toList());
            if (!archived.isEmpty()) {
                restricted.add(Json.obj("reason", "Archived", "objects", archived.stream()
                        .map(rec -> Json.obj("id", Json.str(rec, "id"), "display_name", s.displayName(rec))).collect(Collectors.toList())));
            }
            out.add(Json.obj("action", renderAction(action), "could_be_applied", restricted.size() == 0, "restricted_message", restricted));
        }
        return out;
    }

    private Object group(Req r, boolean returning, boolean validateOnly) {
        JsonObject action = action(r.p("action"));
        List<String> ids = Json.strings(r.body, "object_ids");
        failIf(ids.isEmpty(), 422, "No records given");
        List<JsonObject> loose = new ArrayList<>();
        JsonObject in = validateOnly ? actionFieldsOnly(r) : fieldsIn(r, action, loose);
        JsonObject supplied = entityObjectFields(r);
        List<JsonObject> done = new ArrayList<>();
        for (boolean commit : validateOnly ? new boolean[] {false} : new boolean[] {false, true}) {
            for (String id : ids) {
                JsonObject rec = s.record(id);
                if (returning) {
                    List<JsonObject> open = openObjects(rec, action);
                    failIf(open.isEmpty(), 422, s.displayName(rec) + " has no open " + Json.str(action, "name"));
                    JsonObject ao = close(r.user, rec, open.get(0), in, supplied, new ArrayList<>(), commit);
                    if (commit) {
                        done.add(ao);
                    }
                } else {
                    JsonObject ao = open(r.user, rec, action, in, supplied, r.b("embedded_into_object_id"), new ArrayList<>(), commit);
                    if (commit) {
                        done.add(ao);
                    }
                }
            }
        }
        if (validateOnly) {
            return Json.obj("success", true);
        }
        JsonArray atts = Json.arr(loose.stream().map(a -> Json.str(a, "id")).collect(Collectors.toList()));
        done.forEach(ao -> {
            JsonArray mine = Json.a(ao, "attachment_ids");
            mine.addAll(atts);
            ao.add("attachment_ids", mine);
        });
        JsonObject out = renderActionObject(done.get(done.size() - 1), r.user);
        out.add("action_object_ids", Json.arr(done.stream().map(ao -> Json.str(ao, "id")).collect(Collectors.toList())));
        out.addProperty("message", done.size() + " record(s) processed");
        return out;
    }

    /** Variable action: one action object per record, shared action_fields plus per-record values. */
    private Object variable(Req r) {
        JsonObject action = action(r.p("action"));
        JsonObject shared = actionFieldsOnly(r);
        JsonObject unique = Json.o(r.body, "unique_attrs");
        failIf(unique == null || unique.size() == 0, 422, "unique_attrs can't be blank");
        for (boolean commit : new boolean[] {false, true}) {
            for (Map.Entry<String, JsonElement> e : unique.entrySet()) {
                JsonObject in = Json.copy(shared);
                JsonObject own = e.getValue().isJsonObject() ? Json.o(e.getValue().getAsJsonObject(), "values") : null;
                if (own != null) {
                    own.entrySet().forEach(v -> in.add(v.getKey(), v.getValue()));
                }
                open(r.user, s.record(e.getKey()), action, in, entityObjectFields(r), null, new ArrayList<>(), commit);
            }
        }
        return Json.obj("message", unique.size() + " action object(s) created");
    }

    // ---------------------------------------------------------------- helpers for the action form

    /**
     * Values for a record the action should create. The app calls this with three orders:
     * record/action/field (notes), action/record/action object (after saving) and
     * entity/old action/action; the segments are recognised by what they point at.
     */
    private Object mapped(Req r) {
        String a = r.p("id");
        String b = r.p("action");
        String c = r.p("field");
        JsonObject ao = s.actionObjects.get(c);
        JsonObject rec;
        JsonObject action;
        if (ao != null && b.equals(Json.str(ao, "entity_object_id")) && a.equals(Json.str(action(Json.str(ao, "action_id")), "id"))) {
            rec = s.record(b);
            action = action(a);
        } else if (s.records.containsKey(a) && s.actions.containsKey(b)) {
            rec = s.record(a);
            action = action(b);
            ao = null;
        } else if (s.entities.containsKey(a) && s.actions.containsKey(c)) {
            rec = null;
            action = action(c);
            ao = null;
        } else {
            throw error(404, "Nothing to map for " + a + "/" + b + "/" + c);
        }
        String target = Json.str(action, "creates_entity_objects_for_entity_with_id") != null
                ? Json.str(action, "creates_entity_objects_for_entity_with_id") : rec != null ? Json.str(rec, "entity_id") : a;
        Map<String, String> byName = new LinkedHashMap<>();
        int count = 1;
        if (rec != null) {
            Store.fields(s.entity(Json.str(rec, "entity_id"))).forEach(f -> byName.put(Json.str(f, "name"), Store.value(rec, Json.str(f, "key"))));
        }
        if (ao != null) {
            for (JsonObject f : actionFields(action)) {
                String v = Json.str(Json.o(ao, "values"), Json.str(f, "key"));
                byName.put(Json.str(f, "name"), v);
                count = "NumericCreateRecordsField".equals(Json.str(f, "type")) && v != null ? Json.toInt(v, 1) : count;
            }
        }
        JsonObject mapping = new JsonObject();
        for (JsonObject f : Store.fields(s.entity(target))) {
            String v = byName.get(Json.str(f, "name"));
            if (v != null) {
                mapping.add(Json.str(f, "key"), s.outValue(f, v));
            }
        }
        return Json.obj("total_objects", count, "entity_id", target, "field_mapping_values", mapping);
    }

    /** Date fields with an extra_details default (date_now plus days/months/years) get their value. */
    private Object calculations(Req r) {
        s.record(r.p("id"));
        JsonObject out = new JsonObject();
        for (JsonObject f : actionFields(action(r.p("action")))) {
            JsonObject def = Json.o(Json.o(f, "extra_details"), "default_value");
            if (def != null && Json.bool(def, "date_now", false)) {
                int sign = "-".equals(Json.str(def, "direction")) ? -1 : 1;
                java.time.ZonedDateTime t = Instant.now().atZone(java.time.ZoneOffset.UTC)
                        .plusDays(sign * Json.num(def, "days", 0)).plusMonths(sign * Json.num(def, "months", 0))
                        .plusYears(sign * Json.num(def, "years", 0));
                out.addProperty(Json.str(f, "key"), Store.iso(t.toInstant()));
            }
        }
        return out;
    }

    /** An extra call of an action (a receipt): JSON {url} for API clients, else the PDF itself. */
    private Object extraCall(Req r) {
        JsonObject ao = actionObject(r.p("ao"), null);
        JsonObject action = action(Json.str(ao, "action_id"));
        JsonObject rec = s.record(Json.str(ao, "entity_object_id"));
        List<String> lines = new ArrayList<>();
        lines.add(Json.str(s.company, "company_name") + " - " + Json.str(action, "name") + " " + Json.str(ao, "id"));
        lines.add("Record: " + s.displayWithSecondary(rec));
        lines.add("Performed: " + Json.str(ao, "created_at") + " by " + Store.fullName(s.users.get(Json.str(ao, "user_id"))));
        for (JsonObject f : actionFields(action)) {
            lines.add(Json.str(f, "name") + ": " + s.display(f, Json.str(Json.o(ao, "values"), Json.str(f, "key"))));
        }
        lines.add("Returned: " + (Json.bool(ao, "returned", false) ? Json.str(ao, "returned_at") : "no"));
        byte[] pdf = pdf(lines);
        String name = r.p("*").replaceAll("[^A-Za-z0-9._-]", "_");
        String accept = r.headers.getFirst("Accept");
        if (accept != null && accept.contains("application/json") && !accept.contains("application/pdf")) {
            JsonObject file = s.saveFile(pdf, name.endsWith(".pdf") ? name : name + ".pdf", "application/pdf");
            return Json.obj("url", s.fileUrl(Json.str(file, "id")), "message", "Document generated");
        }
        return new Raw(pdf, "application/pdf", name.endsWith(".pdf") ? name : name + ".pdf");
    }

    /** A one-page PDF with one line of Helvetica text per entry. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 750 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        }
        text.append("ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- calendar

    /** Action objects whose due date (their first open date field) falls in the range. */
    private Object calendar(Req r) {
        Instant start = Store.parseInstant(r.q("start_date"));
        Instant end = Store.parseInstant(r.q("end_date"));
        if (start == null) {
            start = Instant.now().minus(Duration.ofDays(31));
        }
        if (end == null) {
            end = start.plus(Duration.ofDays(62));
        } else if (r.q("end_date").length() <= 10) {
            end = end.plus(Duration.ofDays(1));
        }
        String onlyObject = r.q("object_id");
        String onlyEntity = r.q("entityId") != null ? r.q("entityId") : r.q("entity_id");
        JsonArray out = new JsonArray();
        for (JsonObject ao : s.actionObjects.values()) {
            JsonObject rec = s.records.get(Json.str(ao, "entity_object_id"));
            JsonObject action = s.actions.get(Json.str(ao, "action_id"));
            if (rec == null || action == null || !s.can(r.user, "view", Json.str(rec, "entity_id"))
                    || (onlyObject != null && !onlyObject.equals(Json.str(rec, "id")))
                    || (onlyEntity != null && !onlyEntity.equals(Json.str(rec, "entity_id")))) {
                continue;
            }
            Instant due = null;
            for (JsonObject f : actionFields(action)) {
                String type = Json.str(f, "type");
                String v = Json.str(Json.o(ao, "values"), Json.str(f, "key"));
                if (due == null && !isReturnField(f) && ("DateField".equals(type) || "DueDateField".equals(type) || "DateTimeField".equals(type))) {
                    due = Store.parseInstant(v);
                }
            }
            if (due == null || due.isBefore(start) || !due.isBefore(end)) {
                continue;
            }
            boolean returned = Json.bool(ao, "returned", false);
            String bg = returned ? "#9E9E9E" : due.isBefore(Instant.now()) ? "#E53935" : "#1E88E5";
            JsonObject ent = s.entity(Json.str(rec, "entity_id"));
            JsonObject shown = renderActionObject(ao, r.user);
            out.add(Json.obj("start_date", Json.str(ao, "created_at"), "end_date", Store.iso(due), "bg_color", bg, "text_color", "#FFFFFF",
                    "display_name", Json.str(action, "name") + ": " + s.displayName(rec), "object_id", Json.str(rec, "id"),
                    "entity_object", Json.obj("id", Json.str(rec, "id"), "display_name", s.displayName(rec)),
                    "entity", Json.obj("id", Json.str(ent, "id"), "name", Json.str(ent, "name")),
                    "action_object", Json.obj("id", Json.str(ao, "id"), "entityObjectId", Json.str(rec, "id"), "returned", returned,
                            "displayFieldName", Json.str(shown, "display_field_name"), "displayFieldValue", Json.str(shown, "display_field_value"))));
        }
        return Json.obj("objects", out);
    }
}
