// Stand-in for the product's back end (the real one can't be had): the in-memory model, seeded
// from /backend/seed.json, with the rights, value rules and JSON shapes shared by all handlers.
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.failIf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Store {
    static final List<String> PAGES = Arrays.asList("calendar", "my_settings", "reports", "audit", "replicate");
    static final List<String> ATTACHMENT_TYPES = Arrays.asList("image", "video", "document", "voice_note");
    static final List<String> REF_TYPES = Arrays.asList("StatusField", "EntityListField");
    /** Fields whose value is the record's own created_at or updated_at: what the app sends for them is not kept. */
    static final List<String> STAMP_TYPES = Arrays.asList("CreatedAtField", "UpdatedAtField");
    /** Fields the back end fills itself (a record's number, its creator's e-mail, a shown value of another field): what the app sends for them is not kept. */
    static final List<String> FILLED_TYPES = Arrays.asList("NumericAutoIncrementField", "UserStampField", "DisplayValueField");
    static final List<String> MULTI_TYPES = Arrays.asList("MultipleEntityListField", "MultiSelectStatusField", "MultipleListField");
    /** The depreciation and appreciation form fields, by kind; the app reads their values by key. */
    static final Map<String, List<JsonObject>> MARKET_FORMS = Map.of(
            "depreciation", Arrays.asList(form("date_placed_in_service", "Date placed in service", "DateField"),
                    form("original_cost", "Original cost", "CurrencyField"), form("period_of_life", "Period of life (years)", "NumericField"),
                    form("salvage_value", "Salvage value", "CurrencyField"), form("stop_depreciation", "Stop depreciation", "YesNoField"),
                    form("depreciation_stop_date", "Depreciation stop date", "DateField")),
            "appreciation", Arrays.asList(form("appreciation_start_date", "Appreciation start date", "DateField"),
                    form("appreciation_end_date", "Appreciation end date", "DateField"), form("appreciation_cost", "Appreciation cost", "CurrencyField")));
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final String base;
    final Path dir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> counters = new HashMap<>();

    JsonObject company;
    JsonObject settings;
    JsonObject newUserRights;
    long settingsStamp = System.currentTimeMillis();

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, JsonObject> entities = new LinkedHashMap<>();
    final Map<String, JsonObject> statuses = new LinkedHashMap<>();
    final Map<String, JsonObject> records = new LinkedHashMap<>();
    final Map<String, JsonObject> actions = new LinkedHashMap<>();
    final Map<String, JsonObject> actionObjects = new LinkedHashMap<>();
    final Map<String, JsonObject> attachments = new LinkedHashMap<>();
    final Map<String, JsonObject> folders = new LinkedHashMap<>();
    final Map<String, JsonObject> files = new LinkedHashMap<>();
    final Map<String, JsonObject> audits = new LinkedHashMap<>();
    final Map<String, JsonObject> auditEntries = new LinkedHashMap<>();
    final Map<String, JsonObject> oldAudits = new LinkedHashMap<>();
    final Map<String, JsonObject> oldEntries = new LinkedHashMap<>();
    final Map<String, JsonObject> reports = new LinkedHashMap<>();
    final Map<String, JsonObject> notifications = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final Map<String, JsonObject> embedded = new LinkedHashMap<>();
    final Map<String, JsonObject> planOptions = new LinkedHashMap<>();
    final Map<String, JsonObject> userTemplates = new LinkedHashMap<>();
    final List<JsonObject> changes = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> ssoSessions = new ArrayList<>();

    Store(String base, Path dir) {
        this.base = base;
        this.dir = dir;
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/seed.json is not on the class path");
            }
            seed = Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        company = Json.o(seed, "company_settings");
        settings = Json.o(seed, "settings");
        newUserRights = Json.o(seed, "new_user_rights");
        load(seed, "users", users);
        load(seed, "entities", entities);
        load(seed, "records", records);
        load(seed, "actions", actions);
        load(seed, "action_objects", actionObjects);
        load(seed, "folders", folders);
        load(seed, "audits", audits);
        load(seed, "reports", reports);
        load(seed, "notifications", notifications);
        load(seed, "embedded_objects", embedded);
        load(seed, "plan_options", planOptions);
        load(seed, "user_templates", userTemplates);
        Json.objects(Json.a(seed, "sso_sessions")).forEach(ssoSessions::add);
        int order = 0;
        for (JsonObject st : Json.objects(Json.a(seed, "statuses"))) {
            st.addProperty("order", ++order);
            statuses.put(Json.str(st, "id"), st);
        }
        for (String coll : Arrays.asList("records", "users", "entities", "statuses", "actions", "action_objects",
                "folders", "audits", "reports", "notifications", "embedded_objects")) {
            int max = 0;
            for (JsonObject o : Json.objects(Json.a(seed, coll))) {
                max = Math.max(max, Json.toInt(Json.str(o, "id"), 0));
            }
            counters.put(coll, max + 1);
        }
        counters.put("fields", 1000);
    }

    private static JsonObject form(String key, String name, String type) {
        return Json.obj("key", key, "name", name, "type", type, "is_required", false, "is_filtered", false);
    }

    /** Whether the settings list the entity among those that depreciate (kind "depreciation") or appreciate. */
    boolean keepsMarketValue(JsonObject entity, String kind) {
        return Json.strings(settings, kind + "_entities").contains(Json.str(entity, "key"));
    }

    private static void load(JsonObject seed, String key, Map<String, JsonObject> into) {
        for (JsonObject o : Json.objects(Json.a(seed, key))) {
            into.put(Json.str(o, "id"), o);
        }
    }

    String nextId(String collection) {
        int n = counters.getOrDefault(collection, 1);
        counters.put(collection, n + 1);
        return String.valueOf(n);
    }

    String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String iso(Instant t) {
        return ISO.format(t);
    }

    /** Any date or date-time the app or a test may send, as an ISO-8601 instant; null if unreadable. */
    static String isoDate(String s) {
        Instant t = parseInstant(s);
        return t == null ? null : ISO.format(t);
    }

    static Instant parseInstant(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String v = s.trim();
        String day = v.length() > 10 && Character.isDigit(v.charAt(0)) ? v.substring(0, 10) : v;
        List<java.util.function.Supplier<Instant>> parsers = new ArrayList<>(Arrays.asList(
                () -> Instant.parse(v), () -> OffsetDateTime.parse(v).toInstant(),
                () -> LocalDateTime.parse(v.replace(' ', 'T')).toInstant(ZoneOffset.UTC),
                () -> v.matches("\\d{10,13}") ? Instant.ofEpochMilli(Long.parseLong(v) * (v.length() == 10 ? 1000 : 1)) : null));
        for (String p : new String[] {"yyyy-MM-dd", "MM/dd/yyyy", "MM-dd-yyyy", "dd/MM/yyyy", "MMM d, yyyy", "MMM d yyyy"}) {
            parsers.add(() -> LocalDate.parse(day, DateTimeFormatter.ofPattern(p, Locale.US)).atStartOfDay().toInstant(ZoneOffset.UTC));
        }
        for (java.util.function.Supplier<Instant> parser : parsers) {
            try {
                Instant t = parser.get();
                if (t != null) {
                    return t;
                }
            } catch (RuntimeException ignored) {
                // try the next format
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users and rights

    JsonObject userForToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    JsonObject userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (email.trim().equalsIgnoreCase(Json.str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    static String fullName(JsonObject u) {
        if (u == null) {
            return "";
        }
        return (Json.str(u, "first_name", "") + " " + Json.str(u, "last_name", "")).trim();
    }

    static boolean isAdmin(JsonObject u) {
        return Json.bool(u, "is_admin", false);
    }

    /** The ids (or names) a user holds for one kind of right; administrators hold everything. */
    List<String> rights(JsonObject u, String kind) {
        if (isAdmin(u)) {
            switch (kind) {
                case "view":
                case "add":
                case "edit":
                case "delete":
                case "archive":
                    return new ArrayList<>(entities.keySet());
                case "pages":
                    return new ArrayList<>(PAGES);
                case "actions_create":
                case "actions_return":
                    return new ArrayList<>(actions.keySet());
                default:
                    return new ArrayList<>();
            }
        }
        return Json.strings(Json.o(u, "rights"), kind);
    }

    boolean can(JsonObject u, String kind, String id) {
        return id != null && rights(u, kind).contains(id);
    }

    void require(JsonObject u, String kind, String id, String what) {
        failIf(!can(u, kind, id), 403, "You are not allowed to " + what);
    }

    boolean fieldEditable(JsonObject u, String key) {
        return !rights(u, "readonly_fields").contains(key);
    }

    boolean canCreateAudits(JsonObject u) {
        return isAdmin(u) || Json.bool(Json.o(u, "rights"), "create_audit", false);
    }

    boolean canReplicate(JsonObject u) {
        return isAdmin(u) || Json.bool(Json.o(u, "rights"), "replicate", false);
    }

    int unreadCount(String userId) {
        int n = 0;
        for (JsonObject no : notifications.values()) {
            if (userId.equals(Json.str(no, "user_id")) && !Json.bool(no, "is_read", false)) {
                n++;
            }
        }
        return n;
    }

    void notify(String userId, String name, String description, String entityId, List<String> objectIds, String auditId) {
        String id = nextId("notifications");
        JsonObject entity = null;
        if (entityId != null && entities.containsKey(entityId)) {
            entity = Json.obj("id", entityId, "name", Json.str(entities.get(entityId), "name"));
        }
        notifications.put(id, Json.obj("id", id, "user_id", userId, "date", now(), "notification_name", name,
                "description", description, "is_read", false, "entity", entity, "audit_id", auditId,
                "object_ids", objectIds == null ? new ArrayList<>() : objectIds));
    }

    /** Notifies the acting user and every administrator once. */
    void notifyActorAndAdmins(JsonObject actor, String name, String description, String entityId, List<String> objectIds) {
        List<String> to = new ArrayList<>();
        to.add(Json.str(actor, "id"));
        for (JsonObject u : users.values()) {
            if (isAdmin(u) && !to.contains(Json.str(u, "id"))) {
                to.add(Json.str(u, "id"));
            }
        }
        for (String id : to) {
            notify(id, name, description, entityId, objectIds, null);
        }
    }

    // ---------------------------------------------------------------- entities, fields, statuses

    JsonObject entity(String id) {
        JsonObject e = id == null ? null : entities.get(id);
        failIf(e == null, 404, "Entity " + id + " not found");
        return e;
    }

    static List<JsonObject> fields(JsonObject entity) {
        return Json.objects(Json.a(entity, "fields"));
    }

    static JsonObject field(JsonObject entity, String key) {
        for (JsonObject f : fields(entity)) {
            if (key != null && key.equals(Json.str(f, "key"))) {
                return f;
            }
        }
        return null;
    }

    /** A field by key or id, searched across every entity (and the embeds' own fields). */
    JsonObject anyField(String keyOrId) {
        for (JsonObject e : entities.values()) {
            List<JsonObject> all = new ArrayList<>(fields(e));
            for (JsonObject embed : Json.objects(Json.a(e, "entity_embeds"))) {
                all.addAll(Json.objects(Json.a(embed, "fields")));
            }
            for (JsonObject f : all) {
                if (keyOrId != null && (keyOrId.equals(Json.str(f, "key")) || keyOrId.equals(Json.str(f, "id")))) {
                    return f;
                }
            }
        }
        return null;
    }

    String entityOfField(String key) {
        for (JsonObject e : entities.values()) {
            if (field(e, key) != null) {
                return Json.str(e, "id");
            }
        }
        return null;
    }

    private static JsonObject flagged(JsonObject entity, String flag) {
        for (JsonObject f : fields(entity)) {
            if (Json.bool(f, flag, false)) {
                return f;
            }
        }
        return null;
    }

    static JsonObject defaultField(JsonObject entity) {
        JsonObject f = flagged(entity, "is_entity_default");
        return f != null ? f : fields(entity).get(0);
    }

    static JsonObject secondaryField(JsonObject entity) {
        return flagged(entity, "is_secondary_default");
    }

    List<JsonObject> statusesOf(String entityId) {
        return statuses.values().stream()
                .filter(s -> entityId == null || entityId.equals(Json.str(s, "entity_id")))
                .sorted(Comparator.comparingInt(s -> Json.num(s, "order", 0)))
                .collect(Collectors.toList());
    }

    JsonObject statusOf(String entityId, String idOrName) {
        JsonObject st = statuses.get(idOrName);
        if (st != null && (entityId == null || entityId.equals(Json.str(st, "entity_id")))) {
            return st;
        }
        for (JsonObject s : statusesOf(entityId)) {
            if (Json.str(s, "name", "").equalsIgnoreCase(idOrName)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- field values

    /** The id inside a reference the app may send as an id, a {id,..} object or its JSON text. */
    static String refId(JsonElement raw) {
        if (Json.isNull(raw)) {
            return null;
        }
        if (raw.isJsonObject()) {
            return Json.str(raw.getAsJsonObject(), "id");
        }
        String s = Json.str(raw).trim();
        if (s.startsWith("{")) {
            JsonElement parsed = Json.parse(s);
            if (parsed != null && parsed.isJsonObject()) {
                return Json.str(parsed.getAsJsonObject(), "id");
            }
        }
        return s;
    }

    /**
     * Checks and stores one incoming value by field type: references keep their id, numbers and
     * dates are checked and dates become ISO-8601, list values must be one of the options.
     */
    String normalize(JsonObject field, JsonElement raw) {
        if (Json.isNull(raw)) {
            return null;
        }
        String type = Json.str(field, "type", "TextField");
        String name = Json.str(field, "name", Json.str(field, "key"));
        String s = Json.str(raw).trim();
        if (s.isEmpty() || s.equalsIgnoreCase("null")) {
            return null;
        }
        String source = Json.str(field, "source_entity_id");
        switch (type) {
            case "StatusField": {
                JsonObject st = statusOf(source, refId(raw));
                failIf(st == null, 422, name + ": unknown status '" + s + "'");
                return Json.str(st, "id");
            }
            case "ApUserField": {
                String id = refId(raw);
                failIf(!users.containsKey(id), 422, name + ": user '" + id + "' not found");
                return id;
            }
            case "EntityListField": {
                String id = refId(raw);
                JsonObject rec = records.get(id);
                failIf(rec == null || (source != null && !source.equals(Json.str(rec, "entity_id"))), 422, name + ": record '" + id + "' not found");
                return id;
            }
            case "MultipleEntityListField":
            case "MultiSelectStatusField":
            case "MultipleListField": {
                List<String> out = new ArrayList<>();
                JsonElement list = raw.isJsonArray() ? raw : Json.parse(s);
                for (JsonElement item : list != null && list.isJsonArray() ? list.getAsJsonArray() : Json.arr(Json.strings(raw))) {
                    JsonObject single = Json.copy(field);
                    single.addProperty("type", type.equals("MultipleEntityListField") ? "EntityListField"
                            : type.equals("MultiSelectStatusField") ? "StatusField" : "ListField");
                    String v = normalize(single, item);
                    if (v != null) {
                        out.add(v);
                    }
                }
                return Json.arr(out).toString();
            }
            case "NumericField":
            case "NumericalField":
            case "CurrencyField":
            case "NumericAutoIncrementField":
            case "NumericCreateRecordsField":
                try {
                    String symbol = Json.str(Json.o(settings, "currency"), "symbol", "$");
                    return new BigDecimal(s.replace(",", "").replace(symbol, "").trim()).toPlainString();
                } catch (NumberFormatException e) {
                    throw error(422, name + " must be a number");
                }
            case "DateField":
            case "DateTimeField":
            case "DueDateField":
            case "DateStampField":
            case "DateTimeStampField": {
                String d = isoDate(s);
                failIf(d == null, 422, name + " is not a valid date: '" + s + "'");
                return d;
            }
            case "YesNoField": {
                String l = s.toLowerCase(Locale.ROOT);
                if (Arrays.asList("true", "yes", "1", "on").contains(l)) {
                    return "true";
                }
                if (Arrays.asList("false", "no", "0", "off").contains(l)) {
                    return "false";
                }
                throw error(422, name + " must be yes or no");
            }
            case "ListField":
                for (String option : Json.strings(field.get("list_options"))) {
                    if (option.equalsIgnoreCase(s)) {
                        return option;
                    }
                }
                throw error(422, name + ": '" + s + "' is not one of " + Json.strings(field.get("list_options")));
            default:
                return Json.str(raw);
        }
    }

    /** The value as the app's parsers want it: references as {id, display_name} JSON text. */
    JsonElement outValue(JsonObject field, String stored) {
        if (stored == null) {
            return Json.el(null);
        }
        String type = Json.str(field, "type", "TextField");
        if (REF_TYPES.contains(type)) {
            return Json.el(reference(type, stored).toString());
        }
        if (type.equals("ApUserField")) {
            return Json.el(Json.obj("id", stored, "display_name", userName(stored)).toString());
        }
        // The app reads a multi-select status as one reference whose id is the stored ["1","2"].
        if (type.equals("MultiSelectStatusField")) {
            return Json.el(Json.obj("id", stored, "display_name", display(field, stored)).toString());
        }
        if (MULTI_TYPES.contains(type)) {
            JsonArray out = new JsonArray();
            for (String id : Json.strings(Json.parse(stored))) {
                out.add(type.equals("MultipleListField") ? Json.el(id)
                        : reference("EntityListField", id));
            }
            return Json.el(out.toString());
        }
        return Json.el(stored);
    }

    private JsonObject reference(String type, String id) {
        if (type.equals("StatusField")) {
            JsonObject st = statuses.get(id);
            String name = st == null ? "" : Json.str(st, "name");
            return Json.obj("id", id, "display_name", name, "name", name, "entityId", st == null ? null : Json.str(st, "entity_id"));
        }
        JsonObject rec = records.get(id);
        return Json.obj("id", id, "display_name", rec == null ? "" : displayName(rec), "entityId", rec == null ? null : Json.str(rec, "entity_id"));
    }

    /** A user field's shown name: the e-mail or the full name, as the settings' user_field_display_type says. */
    String userName(String id) {
        JsonObject u = users.get(id);
        return u == null ? "" : "email".equals(Json.str(settings, "user_field_display_type")) ? Json.str(u, "email") : fullName(u);
    }

    /** Human text of a stored value (search, sort, reports, change log). */
    String display(JsonObject field, String stored) {
        if (stored == null) {
            return "";
        }
        String type = Json.str(field, "type", "TextField");
        if (type.equals("StatusField")) {
            JsonObject st = statuses.get(stored);
            return st == null ? "" : Json.str(st, "name");
        }
        if (type.equals("EntityListField")) {
            JsonObject rec = records.get(stored);
            return rec == null ? "" : displayName(rec);
        }
        if (type.equals("ApUserField")) {
            return userName(stored);
        }
        if (MULTI_TYPES.contains(type)) {
            JsonObject single = Json.copy(field);
            single.addProperty("type", type.equals("MultipleEntityListField") ? "EntityListField"
                    : type.equals("MultiSelectStatusField") ? "StatusField" : "ListField");
            return Json.strings(Json.parse(stored)).stream().map(v -> display(single, v)).collect(Collectors.joining(", "));
        }
        return stored;
    }

    // ---------------------------------------------------------------- records

    JsonObject record(String id) {
        JsonObject rec = id == null ? null : records.get(id);
        failIf(rec == null, 404, "Record " + id + " not found");
        return rec;
    }

    static JsonObject values(JsonObject rec) {
        JsonObject v = Json.o(rec, "values");
        if (v == null) {
            v = new JsonObject();
            rec.add("values", v);
        }
        return v;
    }

    static String value(JsonObject rec, String key) {
        return Json.str(values(rec), key);
    }

    String displayName(JsonObject rec) {
        JsonObject ent = entities.get(Json.str(rec, "entity_id"));
        String shown = ent == null ? "" : display(defaultField(ent), value(rec, Json.str(defaultField(ent), "key")));
        return shown.isEmpty() ? "#" + Json.str(rec, "id") : shown;
    }

    String displayWithSecondary(JsonObject rec) {
        JsonObject ent = entities.get(Json.str(rec, "entity_id"));
        JsonObject sec = ent == null ? null : secondaryField(ent);
        String second = sec == null ? "" : display(sec, value(rec, Json.str(sec, "key")));
        return second.isEmpty() ? displayName(rec) : displayName(rec) + " - " + second;
    }

    List<JsonObject> recordsOf(String entityId) {
        return records.values().stream().filter(r -> entityId.equals(Json.str(r, "entity_id")))
                .sorted(Comparator.comparingInt(r -> Json.toInt(Json.str(r, "id"), 0))).collect(Collectors.toList());
    }

    /** Sets one value, logging the change when it differs. */
    void setValue(JsonObject rec, JsonObject field, String value, JsonObject user, JsonObject action) {
        String key = Json.str(field, "key");
        String old = value(rec, key);
        if (old == null ? value == null : old.equals(value)) {
            return;
        }
        values(rec).add(key, Json.el(value));
        logChange(rec, field, display(field, old), display(field, value), user, action);
    }

    void logChange(JsonObject rec, JsonObject field, String from, String to, JsonObject user, JsonObject action) {
        changes.add(Json.obj("object_id", Json.str(rec, "id"), "entity_id", Json.str(rec, "entity_id"),
                "field_key", field == null ? null : Json.str(field, "key"), "from", from, "to", to,
                "by", fullName(user), "at", now(), "action_id", action == null ? null : Json.str(action, "id")));
    }

    /** Logs a record's deletion with the comment given; the log outlives the record. */
    void logDeletion(JsonObject rec, JsonObject user, String comment) {
        logChange(rec, null, "Active", "Deleted", user, null);
        changes.get(changes.size() - 1).addProperty("comment", comment);
    }

    void touch(JsonObject rec) {
        rec.addProperty("updated_at", now());
        rec.addProperty("version", Json.num(rec, "version", 1) + 1);
    }

    boolean lockedForUser(JsonObject rec, JsonObject user) {
        if (!Json.bool(rec, "is_locked", false) || isAdmin(user)) {
            return false;
        }
        return !Json.str(user, "id").equals(Json.str(Json.o(rec, "locked_details"), "user_id"));
    }

    /** Whether the user may change the record now: edit right, not archived, not locked by another. */
    boolean editable(JsonObject rec, JsonObject user) {
        return can(user, "edit", Json.str(rec, "entity_id")) && !Json.bool(rec, "is_archived", false) && !lockedForUser(rec, user);
    }

    JsonObject renderRecord(JsonObject rec, JsonObject user) {
        return renderRecord(rec, user, null);
    }

    /** A record in the GsonEntityObject shape; only (when given) limits the field_ keys. */
    JsonObject renderRecord(JsonObject rec, JsonObject user, Collection<String> only) {
        String id = Json.str(rec, "id");
        String entityId = Json.str(rec, "entity_id");
        JsonObject ent = entity(entityId);
        boolean locked = Json.bool(rec, "is_locked", false);
        boolean archived = Json.bool(rec, "is_archived", false);
        boolean canEdit = can(user, "edit", entityId);
        JsonObject out = Json.obj("id", id,
                "entity", Json.obj("id", entityId, "name", Json.str(ent, "name"), "key", Json.str(ent, "key")),
                "display_name", displayName(rec), "display_with_secondary", displayWithSecondary(rec),
                "share_url", base + "objects/" + id,
                "is_locked", locked, "is_archived", archived,
                "is_editable", editable(rec, user),
                "is_deletable", can(user, "delete", entityId), "edit_permission", canEdit,
                "has_audit_history", auditEntries.values().stream().anyMatch(e -> id.equals(Json.str(e, "object_id"))),
                "created_at", Json.str(rec, "created_at"), "updated_at", Json.str(rec, "updated_at"),
                "object_version_ids", String.valueOf(Json.num(rec, "version", 1)));
        if (locked) {
            out.add("locked_details", Json.copy(Json.o(rec, "locked_details")));
        }
        if (archived) {
            out.addProperty("archived_at", Json.str(rec, "archived_at"));
        }
        if (rec.has("gps_coordinates")) {
            out.add("gps_coordinates", Json.a(rec, "gps_coordinates").deepCopy());
        }
        for (String kind : MARKET_FORMS.keySet()) {
            boolean kept = keepsMarketValue(ent, kind);
            out.addProperty("object_" + kind, kept && Json.bool(values(rec), "object_" + kind, false));
            for (JsonObject f : kept ? MARKET_FORMS.get(kind) : new ArrayList<JsonObject>()) {
                out.add(Json.str(f, "key"), outValue(f, value(rec, Json.str(f, "key"))));
            }
        }
        JsonArray tags = new JsonArray();
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        ATTACHMENT_TYPES.forEach(t -> byType.put(t, new JsonArray()));
        for (JsonObject att : attachmentsOf(id)) {
            byType.get(Json.str(att, "type")).add(renderAttachment(att));
            for (JsonObject tag : Json.objects(Json.a(att, "tags"))) {
                if (id.equals(Json.str(tag, "entity_object_id"))) {
                    tags.add(tag);
                }
            }
        }
        out.add("tags", tags);
        out.add("images", byType.get("image"));
        out.add("videos", byType.get("video"));
        out.add("documents", byType.get("document"));
        out.add("voice_notes", byType.get("voice_note"));
        JsonObject def = attachments.get(Json.str(rec, "default_attachment_id"));
        if (def != null) {
            out.add("default_attachment", renderAttachment(def));
        }
        out.add("action_object_totals", actionTotals(rec));
        for (JsonObject f : fields(ent)) {
            String key = Json.str(f, "key");
            if (only == null || only.isEmpty() || only.contains(key)) {
                String type = Json.str(f, "type");
                out.add(key, type.equals("DisplayValueField") ? displayValue(rec, f)
                        : outValue(f, STAMP_TYPES.contains(type) ? Json.str(rec, type.equals("CreatedAtField") ? "created_at" : "updated_at") : value(rec, key)));
            }
        }
        return out;
    }

    /**
     * A DisplayValueField's value, never stored: {id, display_name} of its view_field's value on the
     * record its entity_field refers to, or on the record itself where view_field is the entity_field.
     */
    private JsonElement displayValue(JsonObject rec, JsonObject field) {
        JsonObject details = Json.o(field, "extra_details");
        String entityKey = Json.str(Json.o(details, "entity_field"), "key");
        JsonObject view = anyField(Json.str(Json.o(details, "view_field"), "key"));
        JsonObject target = view != null && Json.str(view, "key").equals(entityKey) ? rec : records.get(value(rec, entityKey));
        String stored = target == null || view == null ? null : value(target, Json.str(view, "key"));
        return Json.el(stored == null ? null : Json.obj("id", Json.str(target, "id"), "display_name", display(view, stored)).toString());
    }

    List<JsonObject> actionObjectsOf(String recordId, String actionId) {
        return actionObjects.values().stream()
                .filter(ao -> recordId.equals(Json.str(ao, "entity_object_id")))
                .filter(ao -> actionId == null || actionId.equals(Json.str(ao, "action_id")))
                .sorted(Comparator.comparingInt((JsonObject ao) -> Json.toInt(Json.str(ao, "id"), 0)).reversed())
                .collect(Collectors.toList());
    }

    JsonArray actionTotals(JsonObject rec) {
        JsonArray out = new JsonArray();
        for (JsonObject action : actions.values()) {
            if (!Json.str(rec, "entity_id").equals(Json.str(action, "entity_id"))) {
                continue;
            }
            List<JsonObject> all = actionObjectsOf(Json.str(rec, "id"), Json.str(action, "id"));
            List<String> open = all.stream().filter(ao -> !Json.bool(ao, "returned", false))
                    .map(ao -> Json.str(ao, "id")).collect(Collectors.toList());
            boolean returnable = Json.bool(action, "is_returnable", false);
            JsonObject notReturned = returnable && !open.isEmpty() ? Json.obj("objects", open.size(), "ids", open) : new JsonObject();
            out.add(Json.obj("entity_action", Json.obj("id", Json.str(action, "id"), "name", Json.str(action, "name")),
                    "total_objects", all.size(), "not_returned", notReturned,
                    "can_create_another_action_object", !returnable || open.isEmpty() || Json.bool(action, "perform_on_not_returned", false)));
        }
        return out;
    }

    // ---------------------------------------------------------------- files and attachments

    /** Writes bytes into the temp folder and registers them for GET files/{id}/{key}/{name}. */
    JsonObject saveFile(byte[] data, String name, String contentType) {
        String id = nextId("files");
        Path path = dir.resolve("file-" + id);
        try {
            Files.write(path, data);
        } catch (IOException e) {
            throw error(500, "Cannot store upload: " + e.getMessage());
        }
        JsonObject file = Json.obj("id", id, "path", path.toString(), "name", name == null ? "file-" + id : name,
                "content_type", contentType == null ? "application/octet-stream" : contentType, "key", token(), "size", data.length);
        files.put(id, file);
        return file;
    }

    String fileUrl(String fileId) {
        JsonObject file = files.get(fileId);
        return file == null ? null : base + "files/" + fileId + "/" + Json.str(file, "key") + "/"
                + URLEncoder.encode(Json.str(file, "name"), StandardCharsets.UTF_8).replace("+", "%20");
    }

    void deleteFile(String fileId) {
        JsonObject file = fileId == null ? null : files.remove(fileId);
        if (file != null) {
            try {
                Files.deleteIfExists(Path.of(Json.str(file, "path")));
            } catch (IOException ignored) {
                // left in the temp folder
            }
        }
    }

    /** image, video, document or voice_note from a hint (Image, voice_notes, VoiceNote...) or the content type. */
    static String attachmentType(String hint, String contentType, String fileName) {
        String h = hint == null ? "" : hint.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
        if (h.startsWith("image") || h.startsWith("photo")) {
            return "image";
        }
        if (h.startsWith("video")) {
            return "video";
        }
        if (h.startsWith("voice") || h.startsWith("audio")) {
            return "voice_note";
        }
        if (h.startsWith("document") || h.startsWith("note")) {
            return "document";
        }
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String fn = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (ct.startsWith("image/") || fn.matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) {
            return "image";
        }
        if (ct.startsWith("video/") || fn.matches(".*\\.(mp4|3gp|mov|webm)$")) {
            return "video";
        }
        if (ct.startsWith("audio/") || fn.matches(".*\\.(m4a|mp3|aac|amr|wav|ogg)$")) {
            return "voice_note";
        }
        return "document";
    }

    JsonObject addAttachment(BackendServer.Upload up, String typeHint, String name, JsonObject user) {
        JsonObject file = saveFile(up.data, up.fileName, up.contentType);
        String id = nextId("attachments");
        String shown = name;
        if (shown == null || shown.isEmpty()) {
            int dot = up.fileName.lastIndexOf('.');
            shown = dot > 0 ? up.fileName.substring(0, dot) : up.fileName;
        }
        JsonObject att = Json.obj("id", id, "type", attachmentType(typeHint, up.contentType, up.fileName), "name", shown,
                "file_id", Json.str(file, "id"), "folder_id", null, "object_ids", new JsonArray(), "tags", new JsonArray(),
                "user_id", Json.str(user, "id"), "created_at", now());
        attachments.put(id, att);
        return att;
    }

    JsonObject attachment(String id) {
        JsonObject att = id == null ? null : attachments.get(id);
        failIf(att == null, 404, "Attachment " + id + " not found");
        return att;
    }

    List<JsonObject> attachmentsOf(String recordId) {
        return attachments.values().stream().filter(a -> Json.strings(a, "object_ids").contains(recordId)).collect(Collectors.toList());
    }

    void attach(JsonObject att, String recordId) {
        List<String> ids = Json.strings(att, "object_ids");
        if (!ids.contains(recordId)) {
            ids.add(recordId);
            att.add("object_ids", Json.arr(ids));
        }
        JsonObject rec = records.get(recordId);
        if (rec != null && Json.str(rec, "default_attachment_id") == null && "image".equals(Json.str(att, "type"))) {
            rec.addProperty("default_attachment_id", Json.str(att, "id"));
        }
    }

    void detach(JsonObject att, String recordId) {
        List<String> ids = Json.strings(att, "object_ids");
        ids.remove(recordId);
        att.add("object_ids", Json.arr(ids));
        JsonObject rec = records.get(recordId);
        if (rec != null && Json.str(att, "id").equals(Json.str(rec, "default_attachment_id"))) {
            rec.add("default_attachment_id", Json.el(null));
        }
    }

    JsonObject renderAttachment(JsonObject att) {
        String url = fileUrl(Json.str(att, "file_id"));
        JsonArray attachedTo = new JsonArray();
        for (String rid : Json.strings(att, "object_ids")) {
            JsonObject rec = records.get(rid);
            if (rec != null) {
                attachedTo.add(Json.obj("id", rid, "entity_id", Json.str(rec, "entity_id"), "display_name", displayName(rec)));
            }
        }
        return Json.obj("id", Json.str(att, "id"), "name", Json.str(att, "name"), "type", Json.str(att, "type"),
                "url", url, "thumb", url, "medium", url, "large", url, "share_url", url,
                "folder_id", Json.str(att, "folder_id"), "created_at", Json.str(att, "created_at"),
                "tags", Json.a(att, "tags"), "attached_to_objects", attachedTo);
    }

    /**
     * Stores the uploads of a record or action request: a part named like a field key becomes
     * that field's value (its file URL); every other part becomes an attachment.
     */
    List<JsonObject> storeUploads(BackendServer.Req r, Set<String> fieldKeys, JsonObject fieldValues) {
        List<JsonObject> loose = new ArrayList<>();
        for (BackendServer.Upload up : r.files) {
            String name = up.field.replace("[]", "");
            if (fieldKeys.contains(name)) {
                JsonObject att = addAttachment(up, "image", name, r.user);
                fieldValues.addProperty(name, fileUrl(Json.str(att, "file_id")));
            } else {
                loose.add(addAttachment(up, null, null, r.user));
            }
        }
        return loose;
    }

}
