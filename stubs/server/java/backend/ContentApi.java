// Stand-in for the product's back end (the real one can't be had): attachments, folders, photo
// tags, reports (with generated CSV files), notifications and embedded objects.
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.failIf;

import backend.BackendServer.Req;
import backend.BackendServer.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class ContentApi {
    private static final List<String> REPORT_KEYS = Arrays.asList("name", "output", "type", "entity_id", "fields", "orientation",
            "sort_by", "sort_fields", "begin_date", "end_date", "font_size", "has_gridlines", "company_logo", "default_image",
            "entity_action_id", "entity_action_show_all_object", "report_fields", "report_filters", "report_filters_attributes");

    private final Store s;

    ContentApi(Store store) {
        this.s = store;
    }

    void register(BackendServer srv) {
        srv.route("GET", "attachments", this::listAttachments);
        srv.route("POST", "attachments", this::upload);
        srv.route("DELETE", "attachments", this::deleteAttachments);
        srv.route("GET", "attachments/{id}", r -> s.renderAttachment(s.attachment(r.p("id"))));
        srv.route("PUT,PATCH", "attachments/{id}", this::replaceAttachment);
        srv.route("POST", "attachments/{id}/attach", r -> attach(r, true));
        srv.route("POST", "attachments/{id}/detach", r -> attach(r, false));
        srv.route("PUT,PATCH,POST", "attachments/{id}/rename", this::rename);
        srv.route("POST", "attachments/{id}/tags", this::addTag);
        srv.route("DELETE", "attachments/{id}/tags/{tag}", this::deleteTag);
        srv.route("POST", "attachment_folders", this::createFolder);
        srv.route("PUT,PATCH,POST", "attachment_folders/{id}/attachments", this::moveToFolder);
        srv.route("PUT,PATCH", "attachment_folders/{id}", this::renameFolder);
        srv.route("DELETE", "attachment_folders/{id}", this::deleteFolder);

        srv.route("GET", "reports/fields", this::reportFields);
        srv.route("GET", "reports", r -> {
            reportsPage(r);
            return Json.arr(s.reports.values().stream().filter(rep -> r.q("report_type") == null
                    || r.q("report_type").equalsIgnoreCase(Json.str(rep, "type"))).map(this::renderReport).collect(Collectors.toList()));
        });
        srv.route("GET", "reports/{id}/edit", r -> renderReport(report(r)));
        srv.route("DELETE", "reports/{id}/file", this::deleteReportFile);
        srv.route("POST", "reports/{type}", this::createReport);
        srv.route("PUT,PATCH", "reports/{id}", this::updateReport);
        srv.route("DELETE", "reports/{id}", this::deleteReport);
        srv.route("GET", "reports/{id}", this::generateReport);

        srv.route("GET", "notifications", this::notifications);
        srv.route("POST", "notifications/read", r -> markRead(r, Json.strings(r.body, "ids")));
        srv.route("POST", "notifications/read_all", r -> markRead(r, null));

        srv.route("POST", "objects/{id}/embeds/{embed}/list", this::listEmbedded);
        srv.route("GET", "objects/{id}/embeds/{embed}/embeddable", this::searchEmbedded);
        srv.route("POST", "objects/{id}/embeds/{embed}/search", r -> embeddable(r, r.b("search"), r.body.get("barcode")));
        srv.route("POST", "objects/{id}/embeds/{embed}/{x}/validate", this::validateEmbedded);
        srv.route("GET", "objects/{id}/embeds/{embed}/{x}", this::showEmbedded);
        srv.route("POST", "objects/{id}/embeds/{embed}", this::embed);
        srv.route("DELETE", "objects/{id}/embeds/{embed}", this::deleteEmbedded);
    }

    // ---------------------------------------------------------------- attachments

    private boolean visible(JsonObject att, JsonObject user) {
        List<String> ids = Json.strings(att, "object_ids");
        if (Store.isAdmin(user) || ids.isEmpty() || Json.str(user, "id").equals(Json.str(att, "user_id"))) {
            return true;
        }
        return ids.stream().map(s.records::get).anyMatch(rec -> rec != null && s.can(user, "view", Json.str(rec, "entity_id")));
    }

    private Object listAttachments(Req r) {
        String folder = r.q("folder_id");
        String objectId = r.q("entity_object_id");
        String entityId = r.q("entity_id");
        String type = r.q("type") == null || r.q("type").equalsIgnoreCase("all") ? null : Store.attachmentType(r.q("type"), null, null);
        String name = r.q("name");
        String scope = r.q("scope") == null ? "all" : r.q("scope").toLowerCase(Locale.ROOT);
        boolean rootOnly = "0".equals(folder) && objectId == null && entityId == null;
        JsonObject grouped = new JsonObject();
        for (String t : Arrays.asList("images", "videos", "documents", "voice_notes")) {
            grouped.add(t, new JsonArray());
        }
        for (JsonObject att : s.attachments.values()) {
            List<String> ids = Json.strings(att, "object_ids");
            String attFolder = Json.str(att, "folder_id");
            boolean ok = visible(att, r.user)
                    && (folder == null || folder.equals("0") ? !rootOnly || attFolder == null : folder.equals(attFolder))
                    && (objectId == null || ids.contains(objectId))
                    && (entityId == null || ids.stream().map(s.records::get).anyMatch(rec -> rec != null && entityId.equals(Json.str(rec, "entity_id"))))
                    && (type == null || type.equals(Json.str(att, "type")))
                    && (name == null || Json.str(att, "name", "").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
                    && (!scope.equals("unattached") || ids.isEmpty()) && (!scope.equals("attached") || !ids.isEmpty());
            if (ok) {
                String t = Json.str(att, "type");
                grouped.getAsJsonArray(t.equals("voice_note") ? "voice_notes" : t + "s").add(s.renderAttachment(att));
            }
        }
        JsonArray folders = new JsonArray();
        if (objectId == null) {
            for (JsonObject f : s.folders.values()) {
                if (type == null || type.equals(Json.str(f, "attachment_type"))) {
                    folders.add(renderFolder(f));
                }
            }
        }
        return Json.obj("attachments", grouped, "folders", folders);
    }

    private JsonObject uploadTarget(Req r) {
        String objectId = r.b("entity_object_id");
        if (objectId == null) {
            return null;
        }
        JsonObject rec = s.record(objectId);
        s.require(r.user, "edit", Json.str(rec, "entity_id"), "add attachments to " + s.displayName(rec));
        return rec;
    }

    private Object upload(Req r) {
        failIf(r.files.isEmpty(), 422, "No file uploaded");
        JsonObject rec = uploadTarget(r);
        JsonObject first = null;
        for (Upload up : r.files) {
            JsonObject att = s.addAttachment(up, r.b("type"), r.files.size() == 1 ? r.b("name") : null, r.user);
            if (rec != null) {
                s.attach(att, Json.str(rec, "id"));
                s.touch(rec);
            }
            String folder = r.b("folder_id");
            if (folder != null && s.folders.containsKey(folder)) {
                att.addProperty("folder_id", folder);
            }
            first = first == null ? att : first;
        }
        return s.renderAttachment(first);
    }

    private void requireOwner(Req r, JsonObject att) {
        boolean ok = Store.isAdmin(r.user) || Json.str(r.user, "id").equals(Json.str(att, "user_id"))
                || Json.strings(att, "object_ids").stream().map(s.records::get)
                .anyMatch(rec -> rec != null && s.can(r.user, "delete", Json.str(rec, "entity_id")));
        failIf(!ok, 403, "You are not allowed to change attachment " + Json.str(att, "id"));
    }

    private Object replaceAttachment(Req r) {
        JsonObject att = s.attachment(r.p("id"));
        requireOwner(r, att);
        if (!r.files.isEmpty()) {
            Upload up = r.files.get(0);
            s.deleteFile(Json.str(att, "file_id"));
            att.addProperty("file_id", Json.str(s.saveFile(up.data, up.fileName, up.contentType), "id"));
        }
        if (r.b("name") != null) {
            att.addProperty("name", r.b("name"));
        }
        if (r.b("type") != null) {
            att.addProperty("type", Store.attachmentType(r.b("type"), null, null));
        }
        JsonObject rec = uploadTarget(r);
        if (rec != null) {
            s.attach(att, Json.str(rec, "id"));
        }
        return s.renderAttachment(att);
    }

    private Object deleteAttachments(Req r) {
        List<String> ids = Json.strings(Json.el(r.arg("attachment_ids")));
        failIf(ids.isEmpty(), 422, "attachment_ids can't be blank");
        for (String id : ids) {
            requireOwner(r, s.attachment(id));
        }
        for (String id : ids) {
            JsonObject att = s.attachments.remove(id);
            s.deleteFile(Json.str(att, "file_id"));
            for (JsonObject rec : s.records.values()) {
                if (id.equals(Json.str(rec, "default_attachment_id"))) {
                    rec.add("default_attachment_id", Json.el(null));
                }
            }
            for (JsonObject ao : s.actionObjects.values()) {
                List<String> mine = Json.strings(ao, "attachment_ids");
                if (mine.remove(id)) {
                    ao.add("attachment_ids", Json.arr(mine));
                }
            }
        }
        return Json.obj("success", true, "deleted_ids", ids, "message", ids.size() + " attachment(s) deleted");
    }

    private Object attach(Req r, boolean attach) {
        JsonObject att = s.attachment(r.p("id"));
        JsonObject rec = s.record(r.b("entity_object_id"));
        s.require(r.user, "edit", Json.str(rec, "entity_id"), "change attachments of " + s.displayName(rec));
        if (attach) {
            s.attach(att, Json.str(rec, "id"));
        } else {
            s.detach(att, Json.str(rec, "id"));
        }
        s.touch(rec);
        return s.renderAttachment(att);
    }

    private Object rename(Req r) {
        JsonObject att = s.attachment(r.p("id"));
        requireOwner(r, att);
        String name = r.b("name");
        failIf(name == null || name.trim().isEmpty(), 422, "Name can't be blank");
        att.addProperty("name", name.trim());
        return s.renderAttachment(att);
    }

    private Object addTag(Req r) {
        JsonObject att = s.attachment(r.p("id"));
        String message = r.b("message") == null ? "" : r.b("message").trim();
        String objectId = r.b("entity_object_id");
        if (objectId != null) {
            JsonObject rec = s.record(objectId);
            s.require(r.user, "view", Json.str(rec, "entity_id"), "tag this record");
            // A tag that names an object is labelled with the object's name unless a message is given.
            message = message.isEmpty() ? s.displayName(rec) : message;
        }
        failIf(message.isEmpty(), 422, "Message can't be blank");
        String id = s.nextId("tags");
        JsonObject tag = Json.obj("id", id, "x", r.intArg("x", 0), "y", r.intArg("y", 0), "width", r.intArg("width", 0),
                "height", r.intArg("height", 0), "message", message, "attachment_id", Json.str(att, "id"),
                "entity_object_id", objectId, "entity_id", r.b("entity_id"), "user_id", r.userId(),
                "created_at", Store.now(), "updated_at", Store.now(), "can_destroy", true);
        JsonArray tags = Json.a(att, "tags");
        tags.add(tag);
        att.add("tags", tags);
        return tag;
    }

    private Object deleteTag(Req r) {
        JsonObject att = s.attachment(r.p("id"));
        JsonArray tags = Json.a(att, "tags");
        for (int i = 0; i < tags.size(); i++) {
            JsonObject tag = tags.get(i).getAsJsonObject();
            if (r.p("tag").equals(Json.str(tag, "id"))) {
                failIf(!Store.isAdmin(r.user) && !r.userId().equals(Json.str(tag, "user_id")), 403, "You are not allowed to delete this tag");
                tags.remove(i);
                return tag;
            }
        }
        throw error(404, "Tag " + r.p("tag") + " not found");
    }

    private JsonObject renderFolder(JsonObject f) {
        long count = s.attachments.values().stream().filter(a -> Json.str(f, "id").equals(Json.str(a, "folder_id"))).count();
        return Json.obj("id", Json.str(f, "id"), "name", Json.str(f, "name"), "folder_id", Json.str(f, "folder_id"),
                "attachment_type", Json.str(f, "attachment_type"), "attachments_count", count);
    }

    private JsonObject folder(String id) {
        JsonObject f = id == null ? null : s.folders.get(id);
        failIf(f == null, 404, "Folder " + id + " not found");
        return f;
    }

    private String folderName(Req r, JsonObject current) {
        String name = r.b("name");
        failIf(name == null || name.trim().isEmpty(), 422, "Name can't be blank");
        for (JsonObject f : s.folders.values()) {
            failIf(f != current && name.trim().equalsIgnoreCase(Json.str(f, "name")), 422, "A folder named '" + name.trim() + "' already exists");
        }
        return name.trim();
    }

    private Object createFolder(Req r) {
        String id = s.nextId("folders");
        JsonObject f = Json.obj("id", id, "name", folderName(r, null), "folder_id", r.b("folder_id"),
                "attachment_type", Store.attachmentType(r.b("attachment_type"), null, null), "user_id", r.userId());
        s.folders.put(id, f);
        return renderFolder(f);
    }

    private Object renameFolder(Req r) {
        JsonObject f = folder(r.p("id"));
        f.addProperty("name", folderName(r, f));
        return renderFolder(f);
    }

    private Object deleteFolder(Req r) {
        JsonObject f = folder(r.p("id"));
        for (JsonObject att : s.attachments.values()) {
            if (r.p("id").equals(Json.str(att, "folder_id"))) {
                att.add("folder_id", Json.el(null));
            }
        }
        JsonObject out = renderFolder(f);
        s.folders.remove(r.p("id"));
        return out;
    }

    private Object moveToFolder(Req r) {
        JsonObject f = folder(r.p("id"));
        List<String> ids = Json.strings(r.body, "attachment_ids");
        failIf(ids.isEmpty(), 422, "attachment_ids can't be blank");
        for (String id : ids) {
            s.attachment(id).addProperty("folder_id", Json.str(f, "id"));
        }
        return Json.obj("message", ids.size() + " attachment(s) moved to " + Json.str(f, "name"), "success", true);
    }

    // ---------------------------------------------------------------- reports

    private void reportsPage(Req r) {
        failIf(!s.rights(r.user, "pages").contains("reports"), 403, "You are not allowed to use reports");
    }

    private JsonObject report(Req r) {
        reportsPage(r);
        JsonObject rep = s.reports.get(r.p("id"));
        failIf(rep == null, 404, "Report " + r.p("id") + " not found");
        return rep;
    }

    private JsonObject renderReport(JsonObject rep) {
        JsonObject ent = s.entities.get(Json.str(rep, "entity_id"));
        JsonObject out = Json.obj("id", null, "name", null, "output", "csv", "type", "EntityReport", "entity_id", null, "fields", "",
                "orientation", 0, "is_predefined", false, "sort_by", null, "font_size", 10, "has_gridlines", true,
                "company_logo", false, "default_image", false, "report_filters", new JsonArray());
        rep.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> out.add(e.getKey(), e.getValue().deepCopy()));
        out.add("entity", ent == null ? null : Json.obj("id", Json.str(ent, "id"), "name", Json.str(ent, "name")));
        JsonArray reportFields = new JsonArray();
        for (String key : Json.strings(rep, "fields")) {
            JsonObject f = ent == null ? null : Store.field(ent, key);
            reportFields.add(Json.obj("key", key, "name", f == null ? key : Json.str(f, "name")));
        }
        out.add("report_fields", reportFields);
        return out;
    }

    private void applyReport(Req r, JsonObject rep) {
        JsonObject in = Json.o(r.body, "report") != null ? Json.o(r.body, "report") : r.body;
        for (String key : REPORT_KEYS) {
            if (in.has(key) && !key.equals("report_fields")) {
                rep.add(key, in.get(key).deepCopy());
            }
        }
        failIf(Json.str(rep, "name") == null || Json.str(rep, "name").trim().isEmpty(), 422, "Name can't be blank");
        JsonObject ent = s.entity(Json.str(rep, "entity_id"));
        List<String> keys = Json.strings(rep.get("fields"));
        if (keys.isEmpty() && in.has("report_fields")) {
            Json.objects(Json.a(in, "report_fields")).forEach(f -> keys.add(Json.str(f, "key")));
        }
        if (keys.isEmpty()) {
            keys.addAll(Json.strings(ent, "list_fields"));
        }
        for (String key : keys) {
            failIf(Store.field(ent, key) == null, 422, "Unknown report field " + key);
        }
        rep.addProperty("fields", String.join(",", keys));
        String output = Json.str(rep, "output", "csv").toLowerCase(Locale.ROOT);
        rep.addProperty("output", output.equals("pdf") ? "pdf" : "csv");
    }

    private Object createReport(Req r) {
        reportsPage(r);
        String id = s.nextId("reports");
        JsonObject rep = Json.obj("id", id, "type", r.p("type"), "is_predefined", false, "user_id", r.userId());
        applyReport(r, rep);
        rep.addProperty("type", r.p("type"));
        s.reports.put(id, rep);
        return renderReport(rep);
    }

    private Object updateReport(Req r) {
        JsonObject rep = report(r);
        JsonObject copy = Json.copy(rep);
        applyReport(r, copy);
        copy.entrySet().forEach(e -> rep.add(e.getKey(), e.getValue()));
        return renderReport(rep);
    }

    private Object deleteReport(Req r) {
        JsonObject rep = report(r);
        failIf(Json.bool(rep, "is_predefined", false), 422, "Predefined reports can't be deleted");
        s.deleteFile(Json.str(rep, "_file_id"));
        s.reports.remove(r.p("id"));
        return renderReport(rep);
    }

    private Object deleteReportFile(Req r) {
        JsonObject rep = report(r);
        failIf(Json.str(rep, "_file_id") == null, 404, "No generated file for report " + r.p("id"));
        s.deleteFile(Json.str(rep, "_file_id"));
        rep.remove("_file_id");
        return Json.obj("ok", true, "success", true);
    }

    /** Writes the report's records (active ones, sorted) as CSV (or a PDF table) and returns its URL. */
    private Object generateReport(Req r) {
        JsonObject rep = report(r);
        JsonObject ent = s.entity(Json.str(rep, "entity_id"));
        List<JsonObject> fields = Json.strings(rep, "fields").stream().map(k -> Store.field(ent, k))
                .filter(f -> f != null).collect(Collectors.toList());
        List<JsonObject> recs = s.recordsOf(Json.str(ent, "id")).stream().filter(rec -> !Json.bool(rec, "is_archived", false))
                .collect(Collectors.toList());
        JsonObject sortField = Store.field(ent, Json.str(rep, "sort_by"));
        if (sortField != null) {
            recs.sort(Comparator.comparing(rec -> s.display(sortField, Store.value(rec, Json.str(sortField, "key"))).toLowerCase(Locale.ROOT)));
        }
        List<String> rows = new ArrayList<>();
        rows.add(fields.stream().map(f -> csv(Json.str(f, "name"))).collect(Collectors.joining(",")));
        for (JsonObject rec : recs) {
            rows.add(fields.stream().map(f -> csv(s.display(f, Store.value(rec, Json.str(f, "key"))))).collect(Collectors.joining(",")));
        }
        boolean pdf = "pdf".equals(Json.str(rep, "output"));
        byte[] data = pdf ? ActionApi.pdf(rows) : (String.join("\r\n", rows) + "\r\n").getBytes(StandardCharsets.UTF_8);
        s.deleteFile(Json.str(rep, "_file_id"));
        JsonObject file = s.saveFile(data, "Report - " + Json.str(rep, "name") + (pdf ? ".pdf" : ".csv"), pdf ? "application/pdf" : "text/csv");
        rep.addProperty("_file_id", Json.str(file, "id"));
        return Json.obj("message", "Report '" + Json.str(rep, "name") + "' generated with " + recs.size() + " record(s)",
                "file_url", s.fileUrl(Json.str(file, "id")));
    }

    private static String csv(String v) {
        String t = v == null ? "" : v;
        return t.contains(",") || t.contains("\"") || t.contains("\n") ? "\"" + t.replace("\"", "\"\"") + "\"" : t;
    }

    /** Fields a report may show and filter on, for the entity (and action) asked for. */
    private Object reportFields(Req r) {
        reportsPage(r);
        JsonObject available = new JsonObject();
        JsonArray filters = new JsonArray();
        List<JsonObject> entityList = r.q("entity_id") != null ? List.of(s.entity(r.q("entity_id"))) : new ArrayList<>(s.entities.values());
        for (JsonObject ent : entityList) {
            for (JsonObject f : Store.fields(ent)) {
                available.addProperty(Json.str(f, "key"), Json.str(f, "name"));
                filters.add(Json.arr(Arrays.asList(Json.str(f, "key"), Json.str(f, "name"), Json.str(f, "type"))));
            }
        }
        JsonObject group = new JsonObject();
        if (r.q("entity_action_id") != null) {
            JsonObject action = s.actions.get(r.q("entity_action_id"));
            failIf(action == null, 404, "Action " + r.q("entity_action_id") + " not found");
            ActionApi.actionFields(action).forEach(f -> group.addProperty(Json.str(f, "key"), Json.str(f, "name")));
        } else {
            group.addProperty("created_at", "Created at");
            group.addProperty("updated_at", "Updated at");
        }
        return Json.obj("filter_fields", filters, "report_fields", Json.obj("available_fields", available, "group_available_fields", group),
                "available_fields", available, "group_available_fields", group);
    }

    // ---------------------------------------------------------------- notifications

    private List<JsonObject> mine(Req r) {
        return s.notifications.values().stream().filter(n -> r.userId().equals(Json.str(n, "user_id")))
                .sorted(Comparator.comparingInt((JsonObject n) -> Json.toInt(Json.str(n, "id"), 0)).reversed())
                .collect(Collectors.toList());
    }

    private JsonArray renderNotifications(Req r, List<JsonObject> list) {
        int unread = s.unreadCount(r.userId());
        JsonArray out = new JsonArray();
        for (JsonObject n : list) {
            JsonObject o = Json.copy(n);
            o.remove("user_id");
            o.addProperty("unread_notifications_count", unread);
            out.add(o);
        }
        return out;
    }

    private Object notifications(Req r) {
        List<JsonObject> list = mine(r);
        String include = r.q("include");
        if (include != null && include.equalsIgnoreCase("unread")) {
            list.removeIf(n -> Json.bool(n, "is_read", false));
        } else if (include != null && include.equalsIgnoreCase("marked_as_read")) {
            list.removeIf(n -> !Json.bool(n, "is_read", false));
        }
        return renderNotifications(r, CoreApi.page(list, r.intArg("offset", 0), r.intArg("limit", 25)));
    }

    private Object markRead(Req r, List<String> ids) {
        failIf(ids != null && ids.isEmpty(), 422, "ids can't be blank");
        for (JsonObject n : mine(r)) {
            if (ids == null || ids.contains(Json.str(n, "id"))) {
                n.addProperty("is_read", true);
            }
        }
        return renderNotifications(r, mine(r));
    }

    // ---------------------------------------------------------------- embedded objects

    /** The embed definition; the parent record must be of the entity that declares it. */
    private JsonObject embedDef(Req r, boolean edit) {
        JsonObject parent = s.record(r.p("id"));
        JsonObject ent = s.entity(Json.str(parent, "entity_id"));
        s.require(r.user, edit ? "edit" : "view", Json.str(ent, "id"), (edit ? "change " : "view ") + s.displayName(parent));
        for (JsonObject embed : Json.objects(Json.a(ent, "entity_embeds"))) {
            if (r.p("embed").equals(Json.str(embed, "id"))) {
                return embed;
            }
        }
        throw error(404, "Embed " + r.p("embed") + " not found on " + Json.str(ent, "name"));
    }

    private List<JsonObject> embeddedIn(String parentId, String embedId) {
        return s.embedded.values().stream().filter(e -> parentId.equals(Json.str(e, "parent_object_id")) && embedId.equals(Json.str(e, "embed_id")))
                .collect(Collectors.toList());
    }

    private JsonObject embedItem(JsonObject em) {
        JsonObject out = Json.obj("id", Json.str(em, "id"), "embedded_object_id", Json.str(em, "base_object_id"),
                "display_name", displayName(em), "display_with_secondary", displayWithSecondary(em));
        Json.o(em, "values").entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    /** The base object's name, or for a list embed's row (no base object) its own values. */
    private String displayName(JsonObject em) {
        JsonObject base = s.records.get(Json.str(em, "base_object_id"));
        return base != null ? s.displayName(base) : ownValues(em);
    }

    private static String ownValues(JsonObject em) {
        return Json.o(em, "values").entrySet().stream().map(e -> Json.str(e.getValue()))
                .filter(v -> v != null && !v.isEmpty()).collect(Collectors.joining(" - "));
    }

    private String displayWithSecondary(JsonObject em) {
        JsonObject base = s.records.get(Json.str(em, "base_object_id"));
        return base != null ? s.displayWithSecondary(base) : displayName(em);
    }

    private JsonObject embedShape(Req r, JsonObject embed) {
        JsonObject base = s.entity(Json.str(embed, "base_entity_id"));
        return Json.obj("entity_object_id", r.p("id"), "entity_embed_id", Json.str(embed, "id"),
                "base_entity", Json.obj("id", Json.str(base, "id"), "key", Json.str(base, "key")), "message", null);
    }

    private Object listEmbedded(Req r) {
        JsonObject embed = embedDef(r, false);
        List<JsonObject> items = embeddedIn(r.p("id"), Json.str(embed, "id")).stream().map(this::embedItem).collect(Collectors.toList());
        JsonObject filters = Json.o(r.body, "field_filters");
        if (filters != null) {
            for (Map.Entry<String, JsonElement> e : filters.entrySet()) {
                String want = Json.str(e.getValue()) == null ? "" : Json.str(e.getValue()).toLowerCase(Locale.ROOT);
                items.removeIf(it -> !Json.str(it, e.getKey(), "").toLowerCase(Locale.ROOT).contains(want));
            }
        }
        String sort = r.b("sort");
        if (sort != null && !sort.trim().isEmpty()) {
            String key = sort.replaceFirst("^[+-]", "");
            Comparator<JsonObject> cmp = Comparator.comparing(it -> Json.str(it, key.startsWith("field_") && !it.has(key) ? "display_name" : key, "")
                    .toLowerCase(Locale.ROOT));
            items.sort(sort.startsWith("-") ? cmp.reversed() : cmp);
        }
        JsonObject out = embedShape(r, embed);
        out.add("embedded_objects", Json.arr(CoreApi.page(items, r.intArg("offset", 0), r.intArg("limit", 25))));
        out.addProperty("total", items.size());
        return out;
    }

    /** This parent's embedded objects whose name or own values contain the search term. */
    private Object searchEmbedded(Req r) {
        JsonObject embed = embedDef(r, false);
        String term = r.q("search_term") == null ? "" : r.q("search_term").toLowerCase(Locale.ROOT);
        List<JsonObject> items = embeddedIn(r.p("id"), Json.str(embed, "id")).stream()
                .filter(em -> (displayWithSecondary(em) + " " + ownValues(em)).toLowerCase(Locale.ROOT).contains(term))
                .map(this::embedItem).collect(Collectors.toList());
        JsonObject out = embedShape(r, embed);
        out.add("embedded_objects", Json.arr(CoreApi.page(items, r.intArg("offset", 0), r.intArg("limit", 25))));
        out.addProperty("total", items.size());
        return out;
    }

    private Object embeddable(Req r, String search, JsonElement barcode) {
        JsonObject embed = embedDef(r, false);
        JsonObject base = s.entity(Json.str(embed, "base_entity_id"));
        List<String> taken = embeddedIn(r.p("id"), Json.str(embed, "id")).stream().map(e -> Json.str(e, "base_object_id")).collect(Collectors.toList());
        List<String> codes = Json.strings(barcode);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject rec : s.recordsOf(Json.str(base, "id"))) {
            if (taken.contains(Json.str(rec, "id")) || Json.bool(rec, "is_archived", false)) {
                continue;
            }
            String text = s.displayWithSecondary(rec).toLowerCase(Locale.ROOT);
            boolean byCode = codes.isEmpty() || Store.fields(base).stream().anyMatch(f -> "ScannerField".equals(Json.str(f, "type"))
                    && codes.stream().anyMatch(c -> c.equalsIgnoreCase(Store.value(rec, Json.str(f, "key")))));
            if (byCode && (search == null || text.contains(search.toLowerCase(Locale.ROOT)))) {
                items.add(Json.obj("id", Json.str(rec, "id"), "display_name", s.displayName(rec), "display_with_secondary", s.displayWithSecondary(rec)));
            }
        }
        JsonObject out = embedShape(r, embed);
        out.add("embeddable_objects", Json.arr(CoreApi.page(items, r.intArg("offset", 0), r.intArg("limit", 25))));
        out.addProperty("total", items.size());
        return out;
    }

    private JsonObject embedValues(JsonObject embed, JsonObject in) {
        JsonObject out = new JsonObject();
        for (JsonObject f : Json.objects(Json.a(embed, "fields"))) {
            String key = Json.str(f, "key");
            if (in.has(key)) {
                out.add(key, Json.el(s.normalize(f, in.get(key))));
            } else if (Json.bool(f, "is_required", false)) {
                throw error(422, Json.str(f, "name") + " can't be blank");
            }
        }
        return out;
    }

    private Object embed(Req r) {
        JsonObject embed = embedDef(r, true);
        String baseId = r.b("embedded_object_id");
        // A list embed's row is made of its own values; other embeds take an existing object.
        failIf(baseId == null && !Json.bool(embed, "is_embedded_list", false), 422, "embedded_object_id can't be blank");
        if (baseId != null) {
            JsonObject base = s.record(baseId);
            failIf(!Json.str(embed, "base_entity_id").equals(Json.str(base, "entity_id")), 422, s.displayName(base) + " can't be embedded here");
            if (embeddedIn(r.p("id"), Json.str(embed, "id")).stream().anyMatch(e -> baseId.equals(Json.str(e, "base_object_id")))) {
                throw error(422, s.displayName(base) + " is already embedded");
            }
        }
        String id = s.nextId("embedded_objects");
        JsonObject em = Json.obj("id", id, "embed_id", Json.str(embed, "id"), "parent_object_id", r.p("id"), "base_object_id", baseId,
                "values", embedValues(embed, r.body), "created_at", Store.now());
        s.embedded.put(id, em);
        s.touch(s.record(r.p("id")));
        return showShape(r, embed, em);
    }

    private JsonObject showShape(Req r, JsonObject embed, JsonObject em) {
        JsonObject parent = s.record(r.p("id"));
        JsonObject out = embedShape(r, embed);
        out.addProperty("id", Json.str(em, "id"));
        out.addProperty("embedded_object_id", Json.str(em, "base_object_id"));
        out.addProperty("base_object_display_name", displayName(em));
        out.addProperty("base_object_display_with_secondary", displayWithSecondary(em));
        out.addProperty("display_with_secondary", displayWithSecondary(em));
        out.addProperty("displayName", displayName(em));
        // Changing or removing an embedded object is changing its parent.
        boolean editable = s.editable(parent, r.user);
        out.addProperty("is_editable", editable);
        out.addProperty("is_deletable", editable);
        out.add("embedded_objects", Json.arr(List.of(embedItem(em))));
        // The app reads an embedded object's values from "embeddedFields".
        JsonObject fields = Json.obj("display_name", displayName(em));
        for (JsonObject f : Json.objects(Json.a(embed, "fields"))) {
            fields.add(Json.str(f, "key"), s.outValue(f, Json.str(Json.o(em, "values"), Json.str(f, "key"))));
        }
        out.add("embeddedFields", fields);
        return out;
    }

    private JsonObject embeddedObject(Req r, JsonObject embed) {
        JsonObject em = s.embedded.get(r.p("x"));
        failIf(em == null || !r.p("id").equals(Json.str(em, "parent_object_id")) || !Json.str(embed, "id").equals(Json.str(em, "embed_id")), 404, "Embedded object " + r.p("x") + " not found");
        return em;
    }

    private Object showEmbedded(Req r) {
        JsonObject embed = embedDef(r, false);
        return showShape(r, embed, embeddedObject(r, embed));
    }

    private Object validateEmbedded(Req r) {
        JsonObject embed = embedDef(r, true);
        JsonObject values = embedValues(embed, r.body);
        JsonObject em = s.embedded.get(r.p("x"));
        JsonObject out = em == null ? embedShape(r, embed) : showShape(r, embed, em);
        values.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        out.addProperty("message", "valid");
        out.addProperty("success", true);
        return out;
    }

    private Object deleteEmbedded(Req r) {
        JsonObject embed = embedDef(r, true);
        List<String> ids = Json.strings(Json.el(r.arg("embedded_object_ids")));
        failIf(ids.isEmpty(), 422, "embedded_object_ids can't be blank");
        for (String id : ids) {
            JsonObject em = s.embedded.get(id);
            failIf(em == null || !r.p("id").equals(Json.str(em, "parent_object_id")), 404, "Embedded object " + id + " not found");
        }
        ids.forEach(s.embedded::remove);
        s.touch(s.record(r.p("id")));
        JsonObject out = embedShape(r, embed);
        out.add("embedded_objects", Json.arr(embeddedIn(r.p("id"), Json.str(embed, "id")).stream().map(this::embedItem).collect(Collectors.toList())));
        out.addProperty("message", ids.size() + " embedded object(s) removed");
        return out;
    }
}
