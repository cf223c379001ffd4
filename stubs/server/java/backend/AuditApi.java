// Stand-in for the product's back end (the real one can't be had): audits and audit templates,
// audit entries with recomputed counts, audit field lists, barcode lookup, old-style audits.
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.failIf;

import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Serves the audit routes from the shared Store: audits and templates sit in one map told apart by
 * is_template, entries sit in a separate map linked by audit_id, and each render of a non-template
 * audit recounts its scanned and total items from the non-archived records that pass each audited
 * entity's filters, while old-style audits keep their own maps and counts.
 */
final class AuditApi {
    private static final List<String> AUDIT_KEYS = Arrays.asList("name", "start_date", "due_date", "method", "due_soon_days",
            "asset_details", "gps_location", "signature_required_to_close", "allow_scanning_after_due_date",
            "allow_user_without_edit_permission", "individual_audit", "comments", "audit_type", "recurrence_attributes",
            "audit_users_attributes", "audit_email_users_attributes", "audit_entities_attributes", "template_id");
    private static final List<String> USER_KEYS = Arrays.asList("id", "method", "asset_details", "gps_location",
            "signature_required_to_close", "comments");
    private static final List<String> FILTERABLE = Arrays.asList("StatusField", "ListField", "EntityListField", "YesNoField",
            "MultipleListField", "MultiSelectStatusField", "MultipleEntityListField");

    private final Store s;

    AuditApi(Store store) {
        this.s = store;
    }

    void register(BackendServer srv) {
        srv.route("GET", "audits", this::listAudits);
        srv.route("POST", "audits", r -> create(r, false));
        srv.route("GET", "audits/{id}/entity_objects", this::entityObjects);
        srv.route("POST", "audits/{id}/finish", this::finishMine);
        srv.route("POST", "audits/{id}/entries", r -> saveEntry(r, null));
        // the app asks by the object's id: the entry of that object in that audit
        srv.route("GET", "audits/{id}/entries/{object}", r -> {
            JsonObject e = entryFor(Json.str(audit(r.p("id"), false), "id"), r.p("object"));
            failIf(e == null, 404, "No entry for object " + r.p("object") + " in audit " + r.p("id"));
            JsonObject out = renderEntry(e);
            out.addProperty("audit_entry_id", Json.str(e, "id"));
            return Json.obj("audit_entry", out);
        });
        srv.route("PUT,PATCH,POST", "audits/{id}/entries/{entry}", r -> saveEntry(r, entry(r)));
        srv.route("GET", "audits/{id}", r -> render(audit(r.p("id"), false), r.user, r.q("column_name"), r.intArg("start", 0), r.intArg("limit", 50), true));
        srv.route("PUT,PATCH", "audits/{id}", r -> update(r, audit(r.p("id"), false)));
        srv.route("DELETE", "audits/{id}", r -> delete(r, audit(r.p("id"), false)));
        srv.route("POST", "audit_templates", r -> create(r, true));
        srv.route("GET", "audit_templates/{id}", r -> render(audit(r.p("id"), true), r.user, null, 0, 0, false));
        srv.route("PUT,PATCH", "audit_templates/{id}", r -> update(r, audit(r.p("id"), true)));
        srv.route("DELETE", "audit_templates/{id}", r -> delete(r, audit(r.p("id"), true)));
        srv.route("GET,POST", "entities/{id}/audit_filter_fields", r -> auditFields(r, true, null));
        srv.route("GET", "entities/{id}/audit_edit_fields", r -> auditFields(r, false, null));
        srv.route("GET", "audit_field_values", r -> auditFields(r, false, Json.strings(Json.el(r.q("field_ids")))));
        srv.route("POST", "objects/barcode", this::barcode);
        srv.route("GET", "objects/{id}/audit_history", this::history);

        srv.route("GET", "old_audits", this::listOld);
        srv.route("POST", "old_audits", this::createOld);
        srv.route("DELETE", "old_audits/{id}", r -> {
            JsonObject a = oldAudit(r);
            s.oldAudits.remove(Json.str(a, "id"));
            s.oldEntries.values().removeIf(e -> Json.str(a, "id").equals(Json.str(e, "audit_id")));
            return renderOld(a);
        });
        srv.route("PUT,PATCH,POST", "old_audits/{id}/complete", r -> {
            JsonObject a = oldAudit(r);
            a.addProperty("status", "completed");
            a.addProperty("end_date", Store.now());
            return renderOld(a);
        });
        srv.route("GET", "old_audits/{id}/entries", r -> Json.arr(oldEntriesOf(Json.str(oldAudit(r), "id")).stream()
                .map(this::renderOldEntry).collect(Collectors.toList())));
        srv.route("POST", "old_audits/{id}/entries", this::createOldEntry);
    }

    // ---------------------------------------------------------------- scope and shapes

    private JsonObject audit(String id, boolean template) {
        JsonObject a = id == null ? null : s.audits.get(id);
        failIf(a == null || Json.bool(a, "is_template", false) != template, 404, (template ? "Audit template " : "Audit ") + id + " not found");
        return a;
    }

    private void requireAudits(JsonObject user) {
        failIf(!s.rights(user, "pages").contains("audit"), 403, "You are not allowed to use audits");
    }

    private boolean assigned(JsonObject a, String userId) {
        return Json.objects(Json.a(a, "audit_users_attributes")).stream().anyMatch(u -> userId.equals(Json.str(u, "user_id")));
    }

    private boolean mayManage(JsonObject a, JsonObject user) {
        return Store.isAdmin(user) || Json.str(user, "id").equals(Json.str(a, "user_id"));
    }

    /** A record passes the filters when, for every filtered field, its value is one of the chosen values. */
    private boolean passes(JsonObject rec, List<JsonObject> filters) {
        Map<String, List<String>> byField = new LinkedHashMap<>();
        for (JsonObject f : filters) {
            String fieldId = Json.str(f, "field_id") != null ? Json.str(f, "field_id") : Json.str(f, "key");
            String value = Json.str(f, "value_id") != null ? Json.str(f, "value_id") : Json.str(f, "value_name");
            if (fieldId != null && value != null) {
                byField.computeIfAbsent(fieldId, k -> new ArrayList<>()).add(value);
            }
        }
        for (Map.Entry<String, List<String>> e : byField.entrySet()) {
            JsonObject field = s.anyField(e.getKey());
            if (field == null) {
                continue;
            }
            String stored = Store.value(rec, Json.str(field, "key"));
            String shown = s.display(field, stored);
            boolean ok = e.getValue().stream().anyMatch(v -> v.equalsIgnoreCase(stored == null ? "" : stored) || v.equalsIgnoreCase(shown)
                    || (stored != null && stored.startsWith("[") && Json.strings(Json.parse(stored)).contains(v)));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** The stored status; a scheduled audit whose start date has come becomes open. */
    private String status(JsonObject a) {
        String status = Json.str(a, "status", "open");
        Instant start = Store.parseInstant(Json.str(a, "start_date"));
        if (status.equals("scheduled") && (start == null || !start.isAfter(Instant.now()))) {
            a.addProperty("status", "open");
            return "open";
        }
        return status;
    }

    private List<JsonObject> scope(JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ea : Json.objects(Json.a(a, "audit_entities_attributes"))) {
            String entityId = Json.str(ea, "entity_id");
            if (!s.entities.containsKey(entityId)) {
                continue;
            }
            List<JsonObject> filters = Json.objects(Json.a(ea, "audit_entity_filters_attributes"));
            for (JsonObject rec : s.recordsOf(entityId)) {
                if (!Json.bool(rec, "is_archived", false) && passes(rec, filters)) {
                    out.add(rec);
                }
            }
        }
        return out;
    }

    private List<JsonObject> entriesOf(String auditId) {
        return s.auditEntries.values().stream().filter(e -> auditId.equals(Json.str(e, "audit_id"))).collect(Collectors.toList());
    }

    private JsonObject entryFor(String auditId, String objectId) {
        return objectId == null ? null : entriesOf(auditId).stream().filter(e -> objectId.equals(Json.str(e, "object_id"))).findFirst().orElse(null);
    }

    private JsonObject expandObject(JsonObject a, JsonObject rec, JsonObject entry) {
        JsonObject ent = s.entity(Json.str(rec, "entity_id"));
        JsonObject primary = Store.defaultField(ent);
        JsonObject secondary = Store.secondaryField(ent);
        JsonObject out = entry == null ? new JsonObject() : renderEntry(entry);
        out.addProperty("id", Json.str(rec, "id"));
        out.addProperty("object_id", Json.str(rec, "id"));
        out.addProperty("audit_id", Json.str(a, "id"));
        out.addProperty("entity_id", Json.str(ent, "id"));
        out.addProperty("audit_entity_id", Json.str(ent, "id"));
        out.add("audit_entry_id", Json.el(entry == null ? null : Json.str(entry, "id")));
        out.addProperty("status", entry == null ? "not-scanned" : Json.bool(entry, "manual_status", false) ? "manual" : "scanned");
        out.addProperty("scanned", entry != null);
        out.addProperty("primary_field_key", Json.str(primary, "key"));
        out.addProperty("primary_field", s.displayName(rec));
        out.add("secondary_field_key", Json.el(secondary == null ? null : Json.str(secondary, "key")));
        out.addProperty("secondary_field", secondary == null ? "" : s.display(secondary, Store.value(rec, Json.str(secondary, "key"))));
        out.addProperty("display_field_key", Json.str(primary, "key"));
        out.addProperty("display_field", s.displayWithSecondary(rec));
        out.addProperty("entity_exists", true);
        if (entry == null) {
            out.addProperty("new_item", false);
            out.addProperty("manual_status", false);
        }
        return out;
    }

    /** AuditData with counts computed from the objects in scope and the entries made. */
    private JsonObject render(JsonObject a, JsonObject user, String query, int start, int limit, boolean expand) {
        JsonObject out = Json.obj("id", null, "name", null, "account_id", Json.str(s.company, "id"), "user_id", null, "user_name", null,
                "template_id", null, "template_name", null, "start_date", null, "due_date", null, "end_date", null,
                "status", null, "method", "barcode_scan", "audit_type", null, "due_soon_days", 3, "individual_audit", false,
                "asset_details", true, "gps_location", false, "signature_required_to_close", false, "allow_scanning_after_due_date", true,
                "allow_user_without_edit_permission", false, "completion_comment", null, "comments", null,
                "audit_users_attributes", new JsonArray(), "audit_email_users_attributes", new JsonArray(),
                "recurrence_attributes", null, "audit_entities_attributes", new JsonArray());
        a.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> out.add(e.getKey(), e.getValue().deepCopy()));
        for (JsonObject ea : Json.objects(Json.a(out, "audit_entities_attributes"))) {
            JsonObject ent = s.entities.get(Json.str(ea, "entity_id"));
            ea.addProperty("entity_name", ent == null ? "" : Json.str(ent, "name"));
        }
        JsonObject template = s.audits.get(Json.str(a, "template_id"));
        out.add("template_name", Json.el(template == null ? null : Json.str(template, "name")));
        out.addProperty("audit_type_for_user", Json.str(user, "id").equals(Json.str(a, "user_id")) ? "created" : "assigned");
        Instant due = Store.parseInstant(Json.str(a, "due_date"));
        String status = status(a);
        out.addProperty("status", status);
        String dueStatus = "on_time";
        if (due != null && (status.equals("open") || status.equals("scheduled"))) {
            dueStatus = due.isBefore(Instant.now()) ? "past_due"
                    : due.isBefore(Instant.now().plus(Duration.ofDays(Json.num(out, "due_soon_days", 3)))) ? "due_soon" : "on_time";
        }
        out.addProperty("due_status", dueStatus);
        if (Json.bool(a, "is_template", false)) {
            out.addProperty("scanned_items_count", 0);
            out.addProperty("total_items_count", 0);
            return out;
        }
        List<JsonObject> inScope = scope(a);
        List<JsonObject> entries = entriesOf(Json.str(a, "id"));
        Set<String> scanned = entries.stream().map(e -> Json.str(e, "object_id")).filter(id -> id != null).collect(Collectors.toSet());
        out.addProperty("scanned_items_count", inScope.stream().filter(rec -> scanned.contains(Json.str(rec, "id"))).count());
        out.addProperty("total_items_count", inScope.size());
        if (expand) {
            out.add("expand_details", Json.obj("entities_attributes", expandDetails(a, inScope, query, start, limit)));
            Set<String> scopeIds = inScope.stream().map(rec -> Json.str(rec, "id")).collect(Collectors.toSet());
            out.add("custom_records", Json.arr(entries.stream().filter(e -> !scopeIds.contains(Json.str(e, "object_id")))
                    .map(this::renderEntry).collect(Collectors.toList())));
        }
        return out;
    }

    /** start is a page number counted from 1, as the app sends it. */
    private JsonArray expandDetails(JsonObject a, List<JsonObject> inScope, String query, int start, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject ea : Json.objects(Json.a(a, "audit_entities_attributes"))) {
            String entityId = Json.str(ea, "entity_id");
            List<JsonObject> objects = inScope.stream().filter(rec -> entityId.equals(Json.str(rec, "entity_id")))
                    .filter(rec -> query == null || s.displayWithSecondary(rec).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                    .sorted(Comparator.comparing(rec -> s.displayName(rec).toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
            out.add(Json.obj("entity_id", entityId, "total", objects.size(), "entity_objects", Json.arr(CoreApi.page(objects, (Math.max(1, start) - 1) * limit, limit)
                    .stream().map(rec -> expandObject(a, rec, entryFor(Json.str(a, "id"), Json.str(rec, "id")))).collect(Collectors.toList()))));
        }
        return out;
    }

    // ---------------------------------------------------------------- audits and templates

    private Object listAudits(Req r) {
        boolean templates = "template".equalsIgnoreCase(r.q("type"));
        boolean assignedOnly = "assigned".equalsIgnoreCase(r.q("audit_type"));
        String query = r.q("query");
        String status = r.q("status");
        List<JsonObject> list = s.audits.values().stream()
                .filter(a -> Json.bool(a, "is_template", false) == templates)
                .filter(a -> templates || Store.isAdmin(r.user) || mayManage(a, r.user) || assigned(a, r.userId()))
                .filter(a -> !assignedOnly || assigned(a, r.userId()))
                .filter(a -> query == null || Json.str(a, "name", "").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                .filter(a -> status == null || status.equalsIgnoreCase(Json.str(a, "status"))
                        || "closed".equalsIgnoreCase(status) && Arrays.asList("completed", "incomplete").contains(Json.str(a, "status")))
                .sorted(Comparator.comparingInt((JsonObject a) -> Json.toInt(Json.str(a, "id"), 0)).reversed())
                .collect(Collectors.toList());
        JsonArray audits = new JsonArray();
        // the app sends "start" as a page number counted from 1
        int limit = r.intArg("limit", 25);
        CoreApi.page(list, (Math.max(1, r.intArg("start", 1)) - 1) * limit, limit)
                .forEach(a -> audits.add(render(a, r.user, null, 0, 0, false)));
        return Json.obj("audits", audits, "total_audits", list.size());
    }

    private JsonObject auditParams(Req r) {
        JsonObject p = Json.o(r.body, "audit");
        return p != null ? p : r.body;
    }

    /** Copies the allowed keys, filling user names and checking entities. */
    private void apply(JsonObject a, JsonObject p) {
        for (String key : AUDIT_KEYS) {
            if (p.has(key)) {
                a.add(key, p.get(key).deepCopy());
            }
        }
        for (String key : Arrays.asList("start_date", "due_date")) {
            String v = Json.str(a, key);
            if (v != null && !v.isEmpty()) {
                String iso = Store.isoDate(v);
                failIf(iso == null, 422, key.replace('_', ' ') + " is not a valid date");
                a.addProperty(key, iso);
            } else {
                a.add(key, Json.el(null));
            }
        }
        for (JsonObject u : Json.objects(Json.a(a, "audit_users_attributes"))) {
            JsonObject user = s.users.get(Json.str(u, "user_id"));
            failIf(user == null, 422, "Unknown audit user " + Json.str(u, "user_id"));
            u.addProperty("user_name", Store.fullName(user));
            u.addProperty("email", Json.str(user, "email"));
        }
        for (JsonObject ea : Json.objects(Json.a(a, "audit_entities_attributes"))) {
            s.entity(Json.str(ea, "entity_id"));
        }
        String name = Json.str(a, "name");
        failIf(name == null || name.trim().isEmpty(), 422, "Name can't be blank");
    }

    private Object create(Req r, boolean template) {
        requireAudits(r.user);
        failIf(!s.canCreateAudits(r.user), 403, "You are not allowed to create audits");
        JsonObject p = auditParams(r);
        String id = s.nextId("audits");
        JsonObject a = Json.obj("id", id, "is_template", template, "user_id", r.userId(), "user_name", Store.fullName(r.user),
                "created_at", Store.now(), "updated_at", Store.now());
        String templateId = Json.str(p, "template_id");
        if (!template && templateId != null) {
            JsonObject t = audit(templateId, true);
            for (String key : AUDIT_KEYS) {
                if (t.has(key) && !key.equals("template_id")) {
                    a.add(key, t.get(key).deepCopy());
                }
            }
        }
        apply(a, p);
        failIf(Json.a(a, "audit_entities_attributes").size() == 0, 422, "Choose at least one group to audit");
        if (template) {
            a.addProperty("status", "template");
            a.addProperty("audit_type", "template");
        } else {
            if (Json.a(a, "audit_users_attributes").size() == 0) {
                a.add("audit_users_attributes", Json.arr(List.of(Json.obj("user_id", r.userId(), "user_name", Store.fullName(r.user),
                        "email", Json.str(r.user, "email")))));
            }
            if (Json.str(a, "audit_type") == null || "template".equals(Json.str(a, "audit_type"))) {
                a.addProperty("audit_type", "created");
            }
            Instant start = Store.parseInstant(Json.str(a, "start_date"));
            a.addProperty("status", start != null && start.isAfter(Instant.now()) ? "scheduled" : "open");
            notifyAssigned(a, new ArrayList<>());
        }
        s.audits.put(id, a);
        return render(a, r.user, null, 0, 50, !template);
    }

    private void notifyAssigned(JsonObject a, List<String> already) {
        for (JsonObject u : Json.objects(Json.a(a, "audit_users_attributes"))) {
            String uid = Json.str(u, "user_id");
            if (!already.contains(uid)) {
                s.notify(uid, "Audit assigned", "You have been assigned the audit '" + Json.str(a, "name") + "'", null, null, Json.str(a, "id"));
            }
        }
    }

    private Object update(Req r, JsonObject a) {
        requireAudits(r.user);
        JsonObject p = auditParams(r);
        // an assigned user may change his own audit settings (those NewAuditUserEditFragment sends)
        boolean ownSettings = !Json.bool(a, "is_template", false) && assigned(a, r.userId()) && USER_KEYS.containsAll(p.keySet());
        failIf(!mayManage(a, r.user) && !ownSettings, 403, "Only the audit's creator can change it");
        String status = Json.str(p, "status");
        boolean template = Json.bool(a, "is_template", false);
        if (!template && status != null && Arrays.asList("completed", "closed", "incomplete").contains(status.toLowerCase(Locale.ROOT))) {
            return finish(r, a, Json.str(p, "completion_comment"), Json.bool(p, "signature_required_to_close", false));
        }
        String current = Json.str(a, "status", "open");
        failIf(!template && Arrays.asList("completed", "incomplete", "closed").contains(current) && !"open".equals(status), 422, "A " + current + " audit can't be edited");
        List<String> before = Json.objects(Json.a(a, "audit_users_attributes")).stream().map(u -> Json.str(u, "user_id")).collect(Collectors.toList());
        JsonObject copy = Json.copy(a);
        apply(copy, p);
        copy.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        if (!template && status != null) {
            a.addProperty("status", status.toLowerCase(Locale.ROOT));
            a.add("end_date", Json.el(null));
        }
        a.addProperty("updated_at", Store.now());
        if (!template) {
            notifyAssigned(a, before);
        }
        return render(a, r.user, null, 0, 50, !template);
    }

    private JsonObject finish(Req r, JsonObject a, String comment, boolean signatureRequired) {
        failIf((signatureRequired || Json.bool(a, "signature_required_to_close", false)) && r.files.isEmpty() && r.b("signature") == null, 422, "A signature is required to close this audit");
        JsonObject render = render(a, r.user, null, 0, 0, false);
        boolean all = Json.num(render, "scanned_items_count", 0) >= Json.num(render, "total_items_count", 0);
        a.addProperty("status", all ? "completed" : "incomplete");
        a.addProperty("end_date", Store.now());
        a.add("completion_comment", Json.el(comment));
        for (BackendServer.Upload up : r.files) {
            a.addProperty("signature_url", s.fileUrl(Json.str(s.saveFile(up.data, up.fileName, up.contentType), "id")));
        }
        a.addProperty("updated_at", Store.now());
        return render(a, r.user, null, 0, 50, true);
    }

    /** POST audits/{id}/finish: the user's own part; the audit closes once every user is done. */
    private Object finishMine(Req r) {
        JsonObject a = audit(r.p("id"), false);
        failIf(!assigned(a, r.userId()) && !mayManage(a, r.user), 403, "You are not assigned to this audit");
        JsonObject p = Json.o(r.body, "audit_user") != null ? Json.o(r.body, "audit_user") : auditParams(r);
        boolean allDone = true;
        for (JsonObject u : Json.objects(Json.a(a, "audit_users_attributes"))) {
            if (r.userId().equals(Json.str(u, "user_id"))) {
                u.addProperty("status", "completed");
                u.addProperty("completed_at", Store.now());
            }
            allDone &= "completed".equals(Json.str(u, "status"));
        }
        if (!Json.bool(a, "individual_audit", false) || allDone) {
            return finish(r, a, Json.str(p, "completion_comment"), Json.bool(p, "signature_required_to_close", false));
        }
        return render(a, r.user, null, 0, 50, true);
    }

    private Object delete(Req r, JsonObject a) {
        requireAudits(r.user);
        failIf(!mayManage(a, r.user), 403, "Only the audit's creator can delete it");
        JsonObject out = render(a, r.user, null, 0, 0, false);
        s.audits.remove(Json.str(a, "id"));
        s.auditEntries.values().removeIf(e -> Json.str(a, "id").equals(Json.str(e, "audit_id")));
        return out;
    }

    private Object entityObjects(Req r) {
        JsonObject a = audit(r.p("id"), false);
        JsonArray details = expandDetails(a, scope(a), r.q("column_name"), r.intArg("start", 0), r.intArg("limit", 50));
        if (details.size() == 0) {
            return Json.obj("entity_id", null, "entity_objects", new JsonArray());
        }
        return details.get(0);
    }

    // ---------------------------------------------------------------- entries

    private JsonObject entry(Req r) {
        JsonObject e = s.auditEntries.get(r.p("entry"));
        failIf(e == null || !r.p("id").equals(Json.str(e, "audit_id")), 404, "Audit entry " + r.p("entry") + " not found");
        return e;
    }

    private JsonObject renderEntry(JsonObject e) {
        JsonObject out = Json.copy(e);
        out.add("fields", Json.obj("fields", Json.str(e, "fields", "{}")));
        out.add("automatically_updated_fields", Json.obj("fields", Json.str(e, "automatically_updated_fields", "{}")));
        return out;
    }

    private JsonObject findByCode(JsonObject a, String entityId, String code) {
        List<String> entityIds = entityId != null ? List.of(entityId)
                : Json.objects(Json.a(a, "audit_entities_attributes")).stream().map(ea -> Json.str(ea, "entity_id")).collect(Collectors.toList());
        for (String eid : entityIds) {
            if (!s.entities.containsKey(eid)) {
                continue;
            }
            for (JsonObject rec : s.recordsOf(eid)) {
                for (JsonObject f : Store.fields(s.entity(eid))) {
                    if ("ScannerField".equals(Json.str(f, "type")) && code.equalsIgnoreCase(Store.value(rec, Json.str(f, "key")))) {
                        return rec;
                    }
                }
            }
        }
        return null;
    }

    /** Creates or updates an entry: resolves the object, applies automatic updates, recomputes counts. */
    private Object saveEntry(Req r, JsonObject existing) {
        JsonObject a = audit(r.p("id"), false);
        failIf(!assigned(a, r.userId()) && !mayManage(a, r.user), 403, "You are not assigned to this audit");
        String status = status(a);
        Instant due = Store.parseInstant(Json.str(a, "due_date"));
        failIf(!status.equals("open"), 422, "Audit is " + status);
        if (due != null && due.isBefore(Instant.now()) && !Json.bool(a, "allow_scanning_after_due_date", true)) {
            throw error(422, "Audit is past its due date");
        }
        JsonObject b = r.body;
        String entityId = r.q("entity_id") != null ? r.q("entity_id") : r.b("audit_entity_id");
        String objectId = r.b("object_id") != null ? r.b("object_id") : existing == null ? null : Json.str(existing, "object_id");
        String code = r.b("scanned_code");
        JsonObject rec = objectId != null ? s.records.get(objectId) : code != null ? findByCode(a, entityId, code) : null;
        failIf(rec == null && code == null && existing == null, 422, "scanned_code or object_id is required");
        JsonObject e = existing != null ? existing : rec == null ? null : entryFor(Json.str(a, "id"), Json.str(rec, "id"));
        if (e == null) {
            String id = s.nextId("audit_entries");
            e = Json.obj("id", id, "audit_id", Json.str(a, "id"), "created_at", Store.now());
            s.auditEntries.put(id, e);
        }
        boolean inScope = rec != null && scope(a).stream().anyMatch(x -> x == rec);
        e.add("object_id", Json.el(rec == null ? null : Json.str(rec, "id")));
        e.add("audit_entity_id", Json.el(rec != null ? Json.str(rec, "entity_id") : entityId));
        e.add("scanned_code", Json.el(code != null ? code : Json.str(e, "scanned_code")));
        String scannedAt = Store.isoDate(r.b("scanned_at"));
        e.addProperty("scanned_at", scannedAt != null ? scannedAt : Json.str(e, "scanned_at", Store.now()));
        e.addProperty("user_id", r.userId());
        e.addProperty("scanned", Json.bool(b, "scanned", true));
        e.addProperty("new_item", rec == null || !inScope);
        e.addProperty("entity_exists", rec != null);
        e.addProperty("manual_status", Json.bool(b, "manual_status", Json.bool(e, "manual_status", false)));
        for (String key : Arrays.asList("comment", "latitude", "longitude", "gps_message", "object_version_ids")) {
            if (b.has(key)) {
                e.add(key, Json.el(r.b(key)));
            }
        }
        JsonElement fields = b.get("fields");
        if (fields != null && !fields.isJsonNull()) {
            e.addProperty("fields", fields.isJsonObject() && fields.getAsJsonObject().has("fields")
                    ? Json.str(fields.getAsJsonObject(), "fields") : Json.str(fields));
        }
        JsonObject auto = new JsonObject();
        for (JsonElement item : Json.a(b, "automatic_updated_fields")) {
            if (item.isJsonObject()) {
                item.getAsJsonObject().entrySet().forEach(x -> auto.add(x.getKey(), x.getValue()));
            }
        }
        if (auto.size() > 0) {
            failIf(rec == null, 422, "Fields can only be updated on an existing record");
            boolean canEdit = s.can(r.user, "edit", Json.str(rec, "entity_id")) || Json.bool(a, "allow_user_without_edit_permission", false);
            failIf(!canEdit, 403, "You are not allowed to edit " + s.displayName(rec));
            JsonObject ent = s.entity(Json.str(rec, "entity_id"));
            for (Map.Entry<String, JsonElement> x : auto.entrySet()) {
                JsonObject f = s.anyField(x.getKey());
                failIf(f == null || Store.field(ent, Json.str(f, "key")) == null, 422, "Unknown field " + x.getKey());
                s.setValue(rec, f, s.normalize(f, x.getValue()), r.user, null);
            }
            s.touch(rec);
            e.addProperty("automatically_updated_fields", auto.toString());
        }
        a.addProperty("updated_at", Store.now());
        return renderEntry(e);
    }

    // ---------------------------------------------------------------- audit fields and barcode lookup

    private JsonArray fieldValues(JsonObject f) {
        JsonArray values = new JsonArray();
        String type = Json.str(f, "type");
        String source = Json.str(f, "source_entity_id");
        if (type.contains("Status")) {
            s.statusesOf(source).forEach(st -> values.add(Json.obj("id", Json.str(st, "id"), "name", Json.str(st, "name"), "parent_id", null, "selected", false)));
        } else if (type.contains("EntityList") && source != null) {
            s.recordsOf(source).forEach(rec -> values.add(Json.obj("id", Json.str(rec, "id"), "name", s.displayName(rec), "parent_id", null, "selected", false)));
        } else if (type.equals("YesNoField")) {
            values.add(Json.obj("id", "true", "name", "Yes", "parent_id", null, "selected", false));
            values.add(Json.obj("id", "false", "name", "No", "parent_id", null, "selected", false));
        } else {
            Json.strings(f.get("list_options")).forEach(o -> values.add(Json.obj("id", o, "name", o, "parent_id", null, "selected", false)));
        }
        return values;
    }

    /** Filter fields (option-like fields) or edit fields of an entity, in NewAuditFilterField shape. */
    private Object auditFields(Req r, boolean filterOnly, List<String> onlyIds) {
        String entityId = r.p("id") != null ? r.p("id") : r.q("entity_id");
        JsonObject ent = s.entity(entityId);
        s.require(r.user, "view", entityId, "view this group");
        String query = r.q("query");
        String child = Json.str(Json.o(r.body, "child_fields"), "field_id");
        JsonArray out = new JsonArray();
        for (JsonObject f : Store.fields(ent)) {
            String type = Json.str(f, "type");
            boolean wanted = (!filterOnly || FILTERABLE.contains(type))
                    && (filterOnly || s.fieldEditable(r.user, Json.str(f, "key")) && !"ScannerField".equals(type))
                    && (onlyIds == null || onlyIds.isEmpty() || onlyIds.contains(Json.str(f, "id")) || onlyIds.contains(Json.str(f, "key")))
                    && (child == null || child.equals(Json.str(f, "id")))
                    && (query == null || Json.str(f, "name", "").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)));
            if (wanted) {
                out.add(Json.obj("field_id", Json.str(f, "id"), "field_name", Json.str(f, "name"), "field_type", type,
                        "key", Json.str(f, "key"), "is_parent", false, "parent_id", null, "values", fieldValues(f)));
            }
        }
        int limit = r.intArg("limit", 0);
        if (limit > 0 && out.size() > limit) {
            JsonArray cut = new JsonArray();
            for (int i = 0; i < limit; i++) {
                cut.add(out.get(i));
            }
            return cut;
        }
        return out;
    }

    private Object barcode(Req r) {
        String code = r.b("barcode");
        failIf(code == null || code.trim().isEmpty(), 422, "barcode can't be blank");
        List<String> entityIds = Json.strings(r.body, "entity_ids");
        if (entityIds.isEmpty()) {
            entityIds = s.rights(r.user, "view");
        }
        boolean manual = Json.bool(r.body, "manual", false);
        List<JsonObject> filters = Json.objects(Json.a(r.body, "filters"));
        JsonObject counts = new JsonObject();
        JsonArray objects = new JsonArray();
        boolean inAudit = false;
        int total = 0;
        for (String eid : entityIds) {
            JsonObject ent = s.entity(eid);
            if (!s.can(r.user, "view", eid)) {
                continue;
            }
            int n = 0;
            JsonArray found = new JsonArray();
            boolean foundInAudit = false;
            for (JsonObject rec : s.recordsOf(eid)) {
                boolean hit = Store.fields(ent).stream().anyMatch(f -> "ScannerField".equals(Json.str(f, "type"))
                        && code.trim().equalsIgnoreCase(Store.value(rec, Json.str(f, "key"))))
                        || (manual && s.displayName(rec).equalsIgnoreCase(code.trim()));
                if (hit) {
                    n++;
                    found.add(s.renderRecord(rec, r.user));
                    foundInAudit |= !Json.bool(rec, "is_archived", false) && passes(rec, filters);
                }
            }
            // the app reads the objects and the audit flag per entity, also when nothing was found
            counts.add(eid, Json.obj("object_count", n, "count", n, "entity_name", Json.str(ent, "name"),
                    "is_item_exist_in_audit", foundInAudit, "objects", found));
            objects.addAll(found);
            inAudit |= foundInAudit;
            total += n;
        }
        return Json.obj("entities", counts, "object_count", total, "is_item_exist_in_audit", inAudit, "objects", objects);
    }

    private Object history(Req r) {
        JsonObject rec = s.record(r.p("id"));
        s.require(r.user, "view", Json.str(rec, "entity_id"), "view this record");
        JsonArray out = new JsonArray();
        s.auditEntries.values().stream().filter(e -> r.p("id").equals(Json.str(e, "object_id")))
                .sorted(Comparator.comparing((JsonObject e) -> Json.str(e, "scanned_at", "")).reversed()).forEach(e -> {
                    JsonObject a = s.audits.get(Json.str(e, "audit_id"));
                    JsonObject fields = new JsonObject();
                    JsonElement parsed = Json.parse(Json.str(e, "fields", "{}"));
                    if (parsed != null && parsed.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> x : parsed.getAsJsonObject().entrySet()) {
                            JsonObject f = s.anyField(x.getKey());
                            String v = Json.str(x.getValue());
                            fields.add(x.getKey(), Json.obj("value_id", v, "value", f == null ? v : s.display(f, Store.refId(x.getValue())),
                                    "label", f == null ? x.getKey() : Json.str(f, "name")));
                        }
                    }
                    out.add(Json.obj("audit_name", a == null ? "" : Json.str(a, "name"),
                            "user_name", Store.fullName(s.users.get(Json.str(e, "user_id"))), "scanned_code", Json.str(e, "scanned_code"),
                            "latitude", Json.str(e, "latitude"), "longitude", Json.str(e, "longitude"), "date", Json.str(e, "scanned_at"),
                            "fields", fields));
                });
        return Json.obj("total_count", out.size(), "audit_histories", out);
    }

    // ---------------------------------------------------------------- old audits

    private JsonObject oldAudit(Req r) {
        requireAudits(r.user);
        JsonObject a = s.oldAudits.get(r.p("id"));
        failIf(a == null, 404, "Audit " + r.p("id") + " not found");
        return a;
    }

    private List<JsonObject> oldEntriesOf(String auditId) {
        return s.oldEntries.values().stream().filter(e -> auditId.equals(Json.str(e, "audit_id"))).collect(Collectors.toList());
    }

    private JsonObject renderOld(JsonObject a) {
        List<JsonObject> recs = s.recordsOf(Json.str(a, "entity_id"));
        long scanned = oldEntriesOf(Json.str(a, "id")).stream().map(e -> Json.str(e, "object_id")).filter(id -> id != null).distinct().count();
        JsonObject out = Json.copy(a);
        out.add("entity_object_counts", Json.obj("scanned", scanned, "total", recs.size(), "not_audited", recs.size() - scanned));
        return out;
    }

    private Object listOld(Req r) {
        requireAudits(r.user);
        String entityId = r.q("entity_id");
        return Json.arr(s.oldAudits.values().stream().filter(a -> entityId == null || entityId.equals(Json.str(a, "entity_id")))
                .map(this::renderOld).collect(Collectors.toList()));
    }

    private Object createOld(Req r) {
        requireAudits(r.user);
        JsonObject ent = s.entity(r.b("entity_id"));
        String name = r.b("name");
        failIf(name == null || name.trim().isEmpty(), 422, "Name can't be blank");
        String id = s.nextId("old_audits");
        JsonObject a = Json.obj("id", id, "name", name.trim(), "entity_id", Json.str(ent, "id"), "comments", r.b("comments"),
                "status", "open", "user_id", r.userId(), "created_at", Store.now(), "end_date", null);
        s.oldAudits.put(id, a);
        return renderOld(a);
    }

    private JsonObject renderOldEntry(JsonObject e) {
        JsonObject out = Json.copy(e);
        out.add("fields", Json.obj("fields", Json.str(e, "fields", "{}")));
        JsonObject a = s.oldAudits.get(Json.str(e, "audit_id"));
        out.addProperty("not_audited_objects", a == null ? 0 : Json.num(Json.o(renderOld(a), "entity_object_counts"), "not_audited", 0));
        return out;
    }

    private Object createOldEntry(Req r) {
        JsonObject a = oldAudit(r);
        failIf("completed".equals(Json.str(a, "status")), 422, "Audit is completed");
        String code = r.b("scanned_code");
        JsonObject rec = r.b("object_id") != null ? s.records.get(r.b("object_id")) : null;
        if (rec == null && code != null) {
            JsonObject fake = Json.obj("audit_entities_attributes", Json.arr(List.of(Json.obj("entity_id", Json.str(a, "entity_id")))));
            rec = findByCode(fake, null, code);
        }
        failIf(rec == null && code == null, 422, "scanned_code or object_id is required");
        String id = s.nextId("old_entries");
        JsonObject e = Json.obj("id", id, "audit_id", Json.str(a, "id"), "scanned_code", code, "object_id", rec == null ? null : Json.str(rec, "id"),
                "latitude", r.b("latitude"), "longitude", r.b("longitude"), "zip", r.b("zip"), "object_version_ids", r.b("object_version_ids"),
                "user_id", r.userId(), "gps_message", r.b("gps_message"), "scanned_at", Store.now(),
                "fields", r.b("fields") == null ? "{}" : r.b("fields"));
        s.oldEntries.put(id, e);
        return renderOldEntry(e);
    }
}
