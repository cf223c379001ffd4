// Stand-in for the product's back end (the real one can't be had): session, settings, users,
// devices, help, plan options, entities, statuses and records (search, CRUD, archive, lock).
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.failIf;

import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Registers HTTP handlers on a BackendServer and answers each request from the in-memory Store
 * passed to the constructor. Handlers read and change that Store's shared maps directly: tokens,
 * users, devices, messages, statuses, records, attachments and the change log. Login and single
 * sign-on issue bearer tokens. Settings and user replies are assembled from stored settings and
 * user rights. Record handlers check rights through the Store, then search, create, update,
 * delete, archive or lock records and log changes. Depreciation and appreciation are fixed
 * five-year schedules computed from a record's own values. Failures leave through failIf or error
 * with an HTTP status, so register must run before any route answers.
 */
final class CoreApi {
    private static final Pattern SSO_COOKIE = Pattern.compile("_[A-Za-z0-9]+_(?:refactoring_session|session_v2)=([A-Za-z0-9]{32})");
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final List<String> NUMERIC = Arrays.asList("NumericField", "NumericalField", "CurrencyField", "NumericAutoIncrementField");

    private final Store s;

    CoreApi(Store store) {
        this.s = store;
    }

    void register(BackendServer srv) {
        srv.route("POST", "oauth/token", true, this::login);
        srv.route("GET", "sso/token", true, this::ssoLogin);
        srv.route("POST", "sessions/reauth", r -> Json.obj("success", true,
                "redirect", s.base + "sso/login?session_type=" + r.arg("session_type") + "&user_id=" + r.userId()));
        srv.route("GET", "settings/timestamp", r -> Json.obj("timestamp", s.settingsStamp));
        srv.route("GET", "settings", r -> settings(r.user));
        srv.route("GET", "users/me", r -> renderUser(r.user));
        srv.route("POST", "users/search", this::searchUsers);
        srv.route("POST", "users/password", true, this::resetPassword);
        srv.route("POST", "users/limit_notification", this::limitNotification);
        srv.route("GET", "users", this::listUsers);
        srv.route("POST", "users", true, this::signUp);
        srv.route("PUT,PATCH", "users", this::updateUser);
        srv.route("GET", "user_templates", this::userTemplates);
        srv.route("POST", "devices", this::registerDevice);
        srv.route("DELETE", "devices", this::removeDevice);
        srv.route("POST", "help", r -> message(r, "help"));
        srv.route("POST", "feedback", r -> message(r, "feedback"));
        srv.route("GET", "plan_options", r -> Json.arr(s.planOptions.values()));
        srv.route("PUT,PATCH,POST", "plan_options/{id}/apply", this::applyPlan);

        srv.route("GET", "entities", r -> Json.arr(s.entities.values().stream()
                .filter(e -> s.can(r.user, "view", Json.str(e, "id"))).map(this::renderEntity).collect(Collectors.toList())));
        srv.route("GET", "entities/{id}", r -> {
            JsonObject e = s.entity(r.p("id"));
            s.require(r.user, "view", r.p("id"), "view " + Json.str(e, "name"));
            return renderEntity(e);
        });
        srv.route("GET", "statuses", r -> Json.arr(s.statusesOf(r.q("entity_id")).stream().map(this::renderStatus).collect(Collectors.toList())));
        srv.route("POST", "statuses", this::createStatus);
        srv.route("GET", "statuses/{id}", r -> renderStatus(status(r.p("id"))));
        srv.route("PUT,PATCH", "statuses/{id}", this::updateStatus);
        srv.route("DELETE", "statuses/{id}", this::deleteStatus);

        srv.route("POST", "entities/{id}/objects/search", this::search);
        srv.route("POST", "entities/{id}/objects/delete", this::bulkDelete);
        srv.route("POST", "entities/{id}/objects/archive", r -> archive(r, true));
        srv.route("POST", "entities/{id}/objects/unarchive", r -> archive(r, false));
        srv.route("POST", "entities/{id}/objects/lock", r -> lock(r, true));
        srv.route("POST", "entities/{id}/objects/unlock", r -> lock(r, false));
        srv.route("POST", "entities/{id}/objects", this::createRecord);
        srv.route("GET", "entities/{id}/scan/{page}", this::scan);
        srv.route("GET", "objects/{id}", r -> s.renderRecord(viewable(r, r.p("id")), r.user));
        srv.route("PUT,PATCH", "objects/{id}", this::updateRecord);
        srv.route("POST", "objects/{id}/delete", this::deleteRecord);
        srv.route("POST", "objects/{id}/attach", r -> attachMany(r, true));
        srv.route("POST", "objects/{id}/detach", r -> attachMany(r, false));
        srv.route("PUT,PATCH,POST", "objects/{id}/default_attachment", this::defaultAttachment);
        srv.route("POST", "objects/{id}/make_default", this::makeDefault);
        srv.route("GET", "objects/{id}/appreciation", r -> appreciation(viewable(r, r.p("id"))));
        srv.route("GET", "objects/{id}/depreciation", r -> depreciation(viewable(r, r.p("id"))));
        srv.route("GET", "objects/{id}/changes", this::changes);
        srv.route("GET", "objects/{id}/additional_fields/{entity}/{key}", this::additionalFields);
    }

    // ---------------------------------------------------------------- session

    private Object login(Req r) {
        String grant = r.b("grant_type");
        failIf(grant != null && !grant.equals("password"), 400, "Unsupported grant_type " + grant);
        String email = r.b("email") != null ? r.b("email") : r.b("username");
        JsonObject u = s.userByEmail(email);
        failIf(u == null || !Json.str(u, "password", "").equals(r.b("password")), 401, "Invalid email or password");
        if (!Json.bool(u, "is_active", true)) {
            throw error(401, "Your account is suspended. Please contact billing@company.example in order to activate the account.");
        }
        return issueToken(u);
    }

    private JsonObject issueToken(JsonObject u) {
        String token = s.token();
        s.tokens.put(token, Json.str(u, "id"));
        u.addProperty("sign_in_count", Json.num(u, "sign_in_count", 0) + 1);
        return Json.obj("access_token", token, "token_type", "bearer", "expires_in", Json.num(s.settings, "token_expires_in", 7200),
                "created_at", Instant.now().getEpochSecond(), "user_id", Json.str(u, "id"));
    }

    private Object ssoLogin(Req r) {
        String cookie = r.headers.getFirst("Cookie");
        Matcher m = SSO_COOKIE.matcher(cookie == null ? "" : cookie);
        if (m.find()) {
            for (JsonObject session : s.ssoSessions) {
                if (m.group(1).equals(Json.str(session, "cookie")) && s.users.containsKey(Json.str(session, "user_id"))) {
                    return issueToken(s.users.get(Json.str(session, "user_id")));
                }
            }
        }
        throw error(401, "Invalid or expired single sign-on session");
    }

    // ---------------------------------------------------------------- settings

    private JsonObject settings(JsonObject u) {
        JsonObject settings = Json.copy(s.settings);
        JsonArray groups = new JsonArray();
        for (JsonObject e : s.entities.values()) {
            if (s.can(u, "view", Json.str(e, "id")) || s.can(u, "add", Json.str(e, "id"))) {
                groups.add(renderEntity(e));
            }
        }
        settings.add("groups", groups);
        return Json.obj("company_settings", s.company, "settings", settings,
                "submenu_entities", Json.a(s.settings, "submenu_entities"), "records", storage(u),
                "depreciation_form_fields", marketForm("depreciation"), "appreciation_form_fields", marketForm("appreciation"),
                "user_details", renderUser(u), "user_access_rules", accessRules(u));
    }

    /** A kind's form fields, once the settings name an entity that keeps that kind of value. */
    private JsonArray marketForm(String kind) {
        boolean used = s.entities.values().stream().anyMatch(e -> s.keepsMarketValue(e, kind));
        return Json.arr(used ? Store.MARKET_FORMS.get(kind) : new ArrayList<>());
    }

    private JsonObject storage(JsonObject u) {
        int max = Json.num(s.settings, "bought_records", 500);
        int used = s.records.size();
        JsonArray limits = new JsonArray();
        JsonObject ln = Json.o(u, "limit_notification");
        if (ln != null) {
            limits.add(ln);
        }
        return Json.obj("max_records", max, "used_records", used,
                "used_records_percent", String.format(Locale.US, "%.2f", max == 0 ? 0.0 : used * 100.0 / max), "limit_notifications", limits);
    }

    /** GsonUserAccessRules, derived from the user's rights (everything for administrators). */
    private JsonObject accessRules(JsonObject u) {
        JsonObject rules = new JsonObject();
        for (String kind : Arrays.asList("view", "add", "edit", "delete")) {
            rules.add("can_" + kind, accessAction(u, kind));
        }
        List<String> create = s.rights(u, "actions_create");
        List<String> ret = s.rights(u, "actions_return");
        List<String> viewActions = s.actions.values().stream().filter(a -> s.can(u, "view", Json.str(a, "entity_id")))
                .map(a -> Json.str(a, "id")).collect(Collectors.toList());
        // The app matches this list against entity keys (ActionAdapter passes the entity key).
        rules.add("can_archive", Json.obj("entities", s.rights(u, "archive").stream().filter(s.entities::containsKey)
                .map(id -> Json.str(s.entity(id), "key")).collect(Collectors.toList())));
        rules.add("action_permissions", Json.obj("create", create, "edit", create, "group_create", create,
                "group_return", ret, "return", ret, "view", viewActions));
        JsonObject attachments = new JsonObject();
        JsonObject mobile = new JsonObject();
        for (String id : s.rights(u, "view")) {
            attachments.add(id, Json.arr(Arrays.asList("images", "videos", "documents", "voice_notes")));
            mobile.addProperty(Json.str(s.entity(id), "key"), "list");
        }
        boolean audit = s.rights(u, "pages").contains("audit");
        rules.add("attachments", attachments);
        rules.add("audit_settings", Json.obj("gps_option", "optional"));
        rules.addProperty("audit_option", audit ? "allow_audit" : "deny_audit");
        rules.addProperty("audit_gps_restriction", "none");
        rules.addProperty("ability_to_see_captured_gps", true);
        rules.addProperty("allow_replication", s.canReplicate(u) ? 1 : 0);
        rules.addProperty("alow_group_action_group_return", true);
        rules.add("mobile_access", mobile);
        rules.addProperty("view_total_assets_count", Json.bool(s.settings, "view_total_assets_count", true));
        return rules;
    }

    private JsonObject accessAction(JsonObject u, String kind) {
        List<String> ids = s.rights(u, kind);
        JsonObject fields = new JsonObject();
        JsonArray objects = new JsonArray();
        List<String> keys = new ArrayList<>();
        List<String> embeds = new ArrayList<>();
        JsonArray perEntity = new JsonArray();
        for (String id : ids) {
            JsonObject e = s.entity(id);
            String key = Json.str(e, "key");
            keys.add(key);
            JsonArray fs = new JsonArray();
            boolean editing = kind.equals("add") || kind.equals("edit");
            for (JsonObject f : Store.fields(e)) {
                if (!editing || s.fieldEditable(u, Json.str(f, "key"))) {
                    fs.add(Json.obj("id", Json.str(f, "id"), "key", Json.str(f, "key"), "order", Json.num(f, "order", 0)));
                }
            }
            for (String market : Store.MARKET_FORMS.keySet()) {
                if (s.keepsMarketValue(e, market) && (!editing || s.fieldEditable(u, market + "_fields"))) {
                    fs.add(Json.obj("id", market + "_fields", "key", market + "_fields", "order", 0));
                }
            }
            fields.add(key, fs);
            objects.add(Json.obj("id", id, "key", key));
            perEntity.add(Json.obj("id", id, "key", key));
            for (JsonObject embed : Json.objects(Json.a(e, "entity_embeds"))) {
                embeds.add(Json.str(embed, "id"));
            }
        }
        boolean view = kind.equals("view");
        return Json.obj("fields", fields, "pages", view ? s.rights(u, "pages") : new ArrayList<>(),
                "audit_history", view ? keys : new ArrayList<>(), "entity_settings", new ArrayList<>(),
                "entity_objects_for_entities", objects,
                "attachments", Json.obj("Image", perEntity, "Video", perEntity, "Document", perEntity, "VoiceNote", perEntity),
                "archived_items", view ? keys : new ArrayList<>(), "mobile_access", new JsonObject(), "embedded_entities", embeds);
    }

    JsonObject renderUser(JsonObject u) {
        String id = Json.str(u, "id");
        JsonArray defaults = new JsonArray();
        for (JsonObject d : Json.objects(Json.a(u, "default_values"))) {
            JsonObject rec = s.records.get(Json.str(d, "object_id"));
            if (rec != null) {
                defaults.add(Json.obj("entity_id", Json.str(rec, "entity_id"), "object_id", Json.str(rec, "id"), "display_name", s.displayName(rec)));
            }
        }
        return Json.obj("id", id, "account_id", Json.str(s.company, "id"), "email", Json.str(u, "email"),
                "first_name", Json.str(u, "first_name"), "last_name", Json.str(u, "last_name"), "full_name", Store.fullName(u),
                "phone", Json.str(u, "phone"), "logo", Json.obj("url", null), "sign_in_count", Json.num(u, "sign_in_count", 0),
                "created_at", Json.str(u, "created_at"), "is_active", Json.bool(u, "is_active", true), "provider", "email",
                "timezone", Json.str(u, "timezone", "UTC"), "plan_option_id", Json.str(s.settings, "plan_option_id"),
                "is_admin", Store.isAdmin(u), "allow_to_create_audit", s.canCreateAudits(u),
                "allow_perform_audit_on_mobile", true, "is_password_temporary", Json.bool(u, "is_password_temporary", false),
                "unread_notifications_count", s.unreadCount(id), "default_values", defaults,
                "after_action_perform_display", "record");
    }

    // ---------------------------------------------------------------- users, devices, messages

    private Object listUsers(Req r) {
        return pageUsers(r.q("search"), null, r.intArg("offset", 0), r.intArg("limit", 25));
    }

    private Object searchUsers(Req r) {
        return pageUsers(r.b("search"), Json.strings(r.body, "filter_ids"), r.intArg("offset", 0), r.intArg("limit", 25));
    }

    private JsonArray pageUsers(String search, List<String> onlyIds, int offset, int limit) {
        List<JsonObject> list = s.users.values().stream()
                .filter(u -> onlyIds == null || onlyIds.isEmpty() || onlyIds.contains(Json.str(u, "id")))
                .filter(u -> search == null || (Store.fullName(u) + " " + Json.str(u, "email")).toLowerCase(Locale.ROOT)
                        .contains(search.toLowerCase(Locale.ROOT)))
                .collect(Collectors.toList());
        return Json.arr(page(list, offset, limit).stream().map(this::renderUser).collect(Collectors.toList()));
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return list.subList(from, to);
    }

    private JsonObject userParams(Req r) {
        JsonObject p = Json.o(r.body, "user");
        return p != null ? p : r.body;
    }

    private void applyUserParams(JsonObject u, JsonObject p, boolean creating) {
        String email = Json.str(p, "email");
        if (email != null || creating) {
            failIf(email == null || !email.matches("[^@\\s]+@[^@\\s]+"), 422, "Email is invalid");
            JsonObject other = s.userByEmail(email);
            failIf(other != null && other != u, 422, "Email has already been taken");
            u.addProperty("email", email.trim());
        }
        String password = Json.str(p, "password");
        if ((password != null && !password.isEmpty()) || creating) {
            failIf(password == null || password.length() < 6, 422, "Password is too short (minimum is 6 characters)");
            String confirm = Json.str(p, "password_confirmation");
            failIf(confirm != null && !confirm.equals(password), 422, "Password confirmation doesn't match Password");
            u.addProperty("password", password);
            u.addProperty("is_password_temporary", false);
        }
        for (String key : Arrays.asList("first_name", "last_name", "phone", "timezone")) {
            if (p.has(key)) {
                u.add(key, Json.el(Json.str(p, key)));
            }
        }
    }

    private Object signUp(Req r) {
        JsonObject u = Json.obj("id", s.nextId("users"), "is_admin", false, "is_active", true, "created_at", Store.now(),
                "sign_in_count", 0, "rights", Json.copy(s.newUserRights));
        applyUserParams(u, userParams(r), true);
        s.users.put(Json.str(u, "id"), u);
        s.notify(Json.str(u, "id"), "Welcome", "Your account is ready.", null, null, null);
        return renderUser(u);
    }

    private Object updateUser(Req r) {
        failIf(!s.rights(r.user, "pages").contains("my_settings"), 403, "You are not allowed to change your settings");
        applyUserParams(r.user, userParams(r), false);
        return renderUser(r.user);
    }

    private Object resetPassword(Req r) {
        JsonObject u = s.userByEmail(r.b("email"));
        failIf(u == null, 404, "No account found for " + r.b("email"));
        s.messages.add(Json.obj("type", "password_reset", "user_id", Json.str(u, "id"), "created_at", Store.now()));
        return Json.obj("success", true);
    }

    private Object limitNotification(Req r) {
        String percent = r.arg("percent");
        failIf(percent == null || !percent.matches("\\d{1,3}"), 422, "percent must be a whole number");
        JsonObject ln = Json.obj("percent", Integer.parseInt(percent), "do_not_show_again", Json.bool(Json.el(r.arg("do_not_show_again")), false),
                "limitable_id", r.userId(), "limitable_type", "User");
        r.user.add("limit_notification", ln);
        return ln;
    }

    private Object userTemplates(Req r) {
        String search = r.q("search");
        JsonArray out = new JsonArray();
        for (JsonObject t : s.userTemplates.values()) {
            if (search != null && !Json.str(t, "template_name", "").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                continue;
            }
            JsonArray people = new JsonArray();
            for (String uid : Json.strings(t, "user_ids")) {
                JsonObject u = s.users.get(uid);
                if (u != null) {
                    people.add(Json.obj("id", uid, "email", Json.str(u, "email"), "first_name", Json.str(u, "first_name"),
                            "last_name", Json.str(u, "last_name"), "full_name", Store.fullName(u)));
                }
            }
            out.add(Json.obj("template_id", Json.str(t, "id"), "template_name", Json.str(t, "template_name"), "template_users", people));
        }
        return out;
    }

    private Object registerDevice(Req r) {
        String token = r.b("device_token");
        failIf(token == null, 422, "device_token can't be blank");
        s.devices.put(token, Json.obj("device_token", token, "device", r.b("device"), "app_version", r.b("app_version"),
                "allow_notification", Json.bool(r.body, "allow_notification", true), "user_id", r.userId(), "created_at", Store.now()));
        return Json.obj("device", r.b("device"), "device_token", token, "success", true);
    }

    private Object removeDevice(Req r) {
        String token = r.arg("device_token");
        JsonObject d = token == null ? null : s.devices.get(token);
        boolean removed = d != null && r.userId().equals(Json.str(d, "user_id"));
        if (removed) {
            s.devices.remove(token);
        }
        return Json.obj("device", r.arg("device"), "device_token", token, "success", removed);
    }

    private Object message(Req r, String type) {
        String text = r.b("message");
        failIf(text == null || text.trim().isEmpty(), 422, "Message can't be blank");
        s.messages.add(Json.obj("type", type, "message", text, "user_id", r.userId(), "created_at", Store.now()));
        return Json.obj("success", true);
    }

    private Object applyPlan(Req r) {
        failIf(!s.planOptions.containsKey(r.p("id")), 404, "Plan option " + r.p("id") + " not found");
        if (!Store.isAdmin(r.user) || !Json.bool(s.settings, "can_apply_plan_option", true)) {
            throw error(403, "You are not allowed to change the plan");
        }
        s.settings.addProperty("plan_option_id", r.p("id"));
        s.settingsStamp = System.currentTimeMillis();
        return Json.obj("success", true);
    }

    // ---------------------------------------------------------------- entities and statuses

    JsonObject renderEntity(JsonObject e) {
        String id = Json.str(e, "id");
        JsonArray fields = new JsonArray();
        JsonArray linked = new JsonArray();
        for (JsonObject f : Store.fields(e)) {
            fields.add(renderField(f, id));
            String src = Json.str(f, "source_entity_id");
            if ("EntityListField".equals(Json.str(f, "type")) && s.entities.containsKey(src)) {
                linked.add(Json.obj("entity", Json.obj("id", src, "name", Json.str(s.entity(src), "name")),
                        "field", Json.obj("id", Json.str(f, "id"), "key", Json.str(f, "key"), "name", Json.str(f, "name"))));
            }
        }
        JsonArray associated = new JsonArray();
        for (JsonObject other : s.entities.values()) {
            for (JsonObject f : Store.fields(other)) {
                if ("EntityListField".equals(Json.str(f, "type")) && id.equals(Json.str(f, "source_entity_id"))) {
                    associated.add(Json.obj("entity", Json.obj("id", Json.str(other, "id"), "name", Json.str(other, "name")),
                            "field", Json.obj("id", Json.str(f, "id"), "key", Json.str(f, "key"), "name", Json.str(f, "name"))));
                }
            }
        }
        JsonArray embeds = new JsonArray();
        for (JsonObject embed : Json.objects(Json.a(e, "entity_embeds"))) {
            JsonObject out = Json.copy(embed);
            JsonArray efs = new JsonArray();
            Json.objects(Json.a(embed, "fields")).forEach(f -> efs.add(renderField(f, Json.str(embed, "base_entity_id"))));
            out.add("fields", efs);
            embeds.add(out);
        }
        JsonObject status = s.statuses.get(Json.str(e, "default_status"));
        return Json.obj("id", id, "key", Json.str(e, "key"), "name", Json.str(e, "name"), "icon", Json.str(e, "icon"),
                "fields", fields, "list_fields", Json.a(e, "list_fields"),
                "allowed_attachments", Json.arr(Store.ATTACHMENT_TYPES), "filter_fields_by", Json.str(e, "filter_fields_by", ""),
                "default_status", status == null ? null : Json.obj("id", Json.str(status, "id"), "name", Json.str(status, "name")),
                "entity_embeds", embeds, "linked_entities", linked, "associated_entities", associated,
                "show_linked", true, "show_associated", true, "is_entity_billable", true, "track_gps", Json.bool(e, "track_gps", false),
                "require_comment_on_object_delete", Json.bool(e, "require_comment_on_object_delete", false));
    }

    /** GsonField with every key the app reads, seed values over defaults. */
    static JsonObject renderField(JsonObject f, String entityId) {
        String type = Json.str(f, "type");
        JsonObject out = Json.obj("id", null, "key", null, "name", null, "type", null, "order", 0,
                "is_required", false, "is_readonly", false, "is_entity_default", false, "is_secondary_default", false,
                "is_deleted", false, "is_filtered", true, "is_only_embedded", false, "is_parent_field", false,
                "include_in_replication", true, "disable_me", false, "list_options", new JsonArray(),
                "source_entity_id", "StatusField".equals(type) ? entityId : null,
                "show_on_all_statuses", true, "show_on_status_ids", new JsonArray(), "show_on_all_filter_entity_objects", true,
                "show_on_filter_entity_object_ids", new JsonArray(), "filtered_list_ids", new JsonArray(),
                "parent_field", new JsonObject(), "extra_details", new JsonObject(), "color", null, "color_codings", new JsonArray(),
                "keyboard_type", Store.REF_TYPES.contains(type) ? null : "default", "delimiter", null, "description", "");
        for (Map.Entry<String, JsonElement> e : f.entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    private JsonObject status(String id) {
        JsonObject st = s.statuses.get(id);
        failIf(st == null, 404, "Status " + id + " not found");
        return st;
    }

    private JsonObject renderStatus(JsonObject st) {
        return Json.obj("id", Json.str(st, "id"), "entity_id", Json.str(st, "entity_id"), "order", Json.num(st, "order", 0), "name", Json.str(st, "name"));
    }

    private String statusName(Req r, String entityId, JsonObject current) {
        String name = r.b("name");
        failIf(name == null || name.trim().isEmpty(), 422, "Name can't be blank");
        JsonObject same = s.statusOf(entityId, name.trim());
        failIf(same != null && same != current, 422, "Name has already been taken");
        return name.trim();
    }

    private Object createStatus(Req r) {
        String entityId = r.b("entity_id");
        s.entity(entityId);
        failIf(!Store.isAdmin(r.user), 403, "You are not allowed to manage statuses");
        String id = s.nextId("statuses");
        int order = s.statusesOf(entityId).stream().mapToInt(st -> Json.num(st, "order", 0)).max().orElse(0) + 1;
        JsonObject st = Json.obj("id", id, "entity_id", entityId, "name", statusName(r, entityId, null), "order", order);
        s.statuses.put(id, st);
        s.settingsStamp = System.currentTimeMillis();
        return renderStatus(st);
    }

    private Object updateStatus(Req r) {
        JsonObject st = status(r.p("id"));
        failIf(!Store.isAdmin(r.user), 403, "You are not allowed to manage statuses");
        st.addProperty("name", statusName(r, Json.str(st, "entity_id"), st));
        s.settingsStamp = System.currentTimeMillis();
        return renderStatus(st);
    }

    private Object deleteStatus(Req r) {
        JsonObject st = status(r.p("id"));
        failIf(!Store.isAdmin(r.user), 403, "You are not allowed to manage statuses");
        String id = r.p("id");
        JsonObject ent = s.entity(Json.str(st, "entity_id"));
        failIf(id.equals(Json.str(ent, "default_status")), 422, "The default status can't be deleted");
        for (JsonObject rec : s.recordsOf(Json.str(ent, "id"))) {
            for (JsonObject f : Store.fields(ent)) {
                failIf("StatusField".equals(Json.str(f, "type")) && id.equals(Store.value(rec, Json.str(f, "key"))), 422, "Status '" + Json.str(st, "name") + "' is in use by " + s.displayName(rec));
            }
        }
        s.statuses.remove(id);
        s.settingsStamp = System.currentTimeMillis();
        return renderStatus(st);
    }

    // ---------------------------------------------------------------- records: search

    private JsonObject viewable(Req r, String id) {
        JsonObject rec = s.record(id);
        s.require(r.user, "view", Json.str(rec, "entity_id"), "view this record");
        return rec;
    }

    private Object search(Req r) {
        JsonObject ent = s.entity(r.p("id"));
        String entityId = r.p("id");
        s.require(r.user, "view", entityId, "view this group");
        JsonObject b = r.body;
        String view = r.b("view_archived") == null ? "active" : r.b("view_archived").toLowerCase(Locale.ROOT);
        List<JsonObject> list = s.recordsOf(entityId).stream().filter(rec -> {
            boolean archived = Json.bool(rec, "is_archived", false);
            return view.equals("all") || (view.equals("archived") ? archived : !archived);
        }).collect(Collectors.toList());
        int groupTotal = list.size();

        List<String> ids = new ArrayList<>(Json.strings(b.get("ids")));
        ids.addAll(Json.strings(Json.el(r.q("ids[]"))));
        ids.addAll(Json.strings(Json.el(r.q("ids"))));
        if (!ids.isEmpty()) {
            list.removeIf(rec -> !ids.contains(Json.str(rec, "id")));
        }
        String text = r.b("search");
        if (text != null && !text.trim().isEmpty()) {
            String needle = text.trim().toLowerCase(Locale.ROOT);
            list.removeIf(rec -> !needle.equals(Json.str(rec, "id")) && Store.fields(ent).stream()
                    .noneMatch(f -> s.display(f, Store.value(rec, Json.str(f, "key"))).toLowerCase(Locale.ROOT).contains(needle)));
        }
        List<String> barcodes = Json.strings(b.get("barcode"));
        if (!barcodes.isEmpty()) {
            list.removeIf(rec -> Store.fields(ent).stream().filter(f -> "ScannerField".equals(Json.str(f, "type")))
                    .noneMatch(f -> barcodes.stream().anyMatch(code -> code.equalsIgnoreCase(Store.value(rec, Json.str(f, "key"))))));
        }
        List<String> parents = Json.strings(b.get("parent_object_ids"));
        if (!parents.isEmpty()) {
            list.removeIf(rec -> Store.fields(ent).stream()
                    .filter(f -> "EntityListField".equals(Json.str(f, "type")) || "MultipleEntityListField".equals(Json.str(f, "type")))
                    .noneMatch(f -> {
                        String v = Store.value(rec, Json.str(f, "key"));
                        return v != null && (parents.contains(v) || Json.strings(Json.parse(v)).stream().anyMatch(parents::contains));
                    }));
        }
        boolean partial = "partial".equalsIgnoreCase(r.b("field_match"));
        for (String key : Arrays.asList("field_filters", "filter_values")) {
            JsonObject filters = Json.o(b, key);
            if (filters == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : filters.entrySet()) {
                JsonObject f = Store.field(ent, e.getKey());
                if (f == null) {
                    f = Store.fields(ent).stream().filter(x -> e.getKey().equals(Json.str(x, "id"))).findFirst().orElse(null);
                }
                List<String> wanted = Json.strings(e.getValue());
                if (f == null || wanted.isEmpty()) {
                    continue;
                }
                JsonObject field = f;
                list.removeIf(rec -> !matches(field, Store.value(rec, Json.str(field, "key")), wanted, partial));
            }
        }
        sort(list, ent, r.b("sort"));
        int offset = Math.max(0, r.intArg("offset", 0));
        int limit = r.intArg("limit", Json.num(s.settings, "list_items_per_page", 25));
        List<String> only = Json.strings(b.get("fields")).stream().filter(k -> k.startsWith("field_")).collect(Collectors.toList());
        JsonArray objects = new JsonArray();
        for (JsonObject rec : page(list, offset, limit)) {
            objects.add(s.renderRecord(rec, r.user, only));
        }
        return Json.obj("objects", objects,
                "totals", Json.obj("group_totals", groupTotal, "objects", list.size(), "limit", limit, "offset", offset), "not_viewable", 0);
    }

    private boolean matches(JsonObject field, String stored, List<String> wanted, boolean partial) {
        String type = Json.str(field, "type");
        String shown = s.display(field, stored).toLowerCase(Locale.ROOT);
        for (String w : wanted) {
            String want = w.toLowerCase(Locale.ROOT);
            if (Store.REF_TYPES.contains(type) || Store.MULTI_TYPES.contains(type)) {
                List<String> have = stored == null ? Collections.emptyList()
                        : Store.MULTI_TYPES.contains(type) ? Json.strings(Json.parse(stored)) : Collections.singletonList(stored);
                if (have.contains(Store.refId(Json.el(w))) || shown.equals(want) || (partial && shown.contains(want))) {
                    return true;
                }
            } else if (type.contains("Date") && stored != null && Store.isoDate(w) != null) {
                if (stored.substring(0, 10).equals(Store.isoDate(w).substring(0, 10))) {
                    return true;
                }
            } else if (partial ? shown.contains(want) : shown.equals(want)) {
                return true;
            }
        }
        return false;
    }

    private void sort(List<JsonObject> list, JsonObject ent, String sort) {
        Comparator<JsonObject> byId = Comparator.comparingInt(rec -> Json.toInt(Json.str(rec, "id"), 0));
        if (sort == null || sort.trim().isEmpty() || sort.trim().equals("+") || sort.trim().equals("-")) {
            list.sort(byId);
            return;
        }
        String key = sort.trim();
        boolean desc = key.startsWith("-");
        if (key.startsWith("-") || key.startsWith("+")) {
            key = key.substring(1);
        }
        Comparator<JsonObject> cmp;
        if (key.equals("created_at") || key.equals("updated_at")) {
            String k = key;
            cmp = Comparator.comparing(rec -> Json.str(rec, k, ""));
        } else if (key.equals("id")) {
            cmp = byId;
        } else {
            JsonObject f = Store.field(ent, key);
            failIf(f == null, 422, "Unknown sort field " + key);
            if (NUMERIC.contains(Json.str(f, "type"))) {
                cmp = Comparator.comparing(rec -> number(Store.value(rec, Json.str(f, "key"))));
            } else {
                cmp = Comparator.comparing(rec -> s.display(f, Store.value(rec, Json.str(f, "key"))).toLowerCase(Locale.ROOT));
            }
        }
        cmp = cmp.thenComparing(byId);
        list.sort(desc ? cmp.reversed() : cmp);
    }

    private static BigDecimal number(String v) {
        try {
            return v == null ? BigDecimal.valueOf(Long.MIN_VALUE) : new BigDecimal(v);
        } catch (NumberFormatException e) {
            return BigDecimal.valueOf(Long.MIN_VALUE);
        }
    }

    // ---------------------------------------------------------------- records: create, update, delete

    /** Reads, checks and normalizes the field values of a create/update body; other uploads go to loose. */
    private Map<String, String> incoming(Req r, JsonObject ent, Set<String> editable, List<JsonObject> loose) {
        Set<String> keys = Store.fields(ent).stream().map(f -> Json.str(f, "key")).collect(Collectors.toSet());
        JsonObject fileValues = new JsonObject();
        loose.addAll(s.storeUploads(r, keys, fileValues));
        fileValues.entrySet().forEach(e -> r.body.add(e.getKey(), e.getValue()));
        Map<String, String> out = new LinkedHashMap<>();
        for (JsonObject f : Store.fields(ent)) {
            String key = Json.str(f, "key");
            String type = Json.str(f, "type");
            if (r.body.has(key) && editable.contains(key) && !Store.STAMP_TYPES.contains(type) && !Store.FILLED_TYPES.contains(type)) {
                out.put(key, s.normalize(f, r.body.get(key)));
            }
        }
        return out;
    }

    private void attachLoose(List<JsonObject> loose, JsonObject rec) {
        loose.forEach(att -> s.attach(att, Json.str(rec, "id")));
    }

    private void checkValues(JsonObject ent, JsonObject rec, Map<String, String> merged) {
        for (JsonObject f : Store.fields(ent)) {
            String key = Json.str(f, "key");
            String v = merged.get(key);
            failIf(Json.bool(f, "is_required", false) && v == null, 422, Json.str(f, "name") + " can't be blank");
            if ("ScannerField".equals(Json.str(f, "type")) && v != null) {
                for (JsonObject other : s.recordsOf(Json.str(ent, "id"))) {
                    failIf(other != rec && v.equalsIgnoreCase(Store.value(other, key)), 422, Json.str(f, "name") + " '" + v + "' has already been taken");
                }
            }
        }
    }

    private Set<String> editableKeys(JsonObject u, JsonObject ent) {
        return Store.fields(ent).stream().map(f -> Json.str(f, "key")).filter(k -> s.fieldEditable(u, k)).collect(Collectors.toSet());
    }

    private Object createRecord(Req r) {
        JsonObject ent = s.entity(r.p("id"));
        String entityId = r.p("id");
        s.require(r.user, "add", entityId, "add records to " + Json.str(ent, "name"));
        failIf(s.records.size() >= Json.num(s.settings, "bought_records", 500), 422, "Records limit reached, please upgrade your plan");
        Map<String, String> merged = new LinkedHashMap<>();
        String sourceId = r.b("replicated_entity_object_id");
        if (sourceId != null) {
            failIf(!s.canReplicate(r.user), 403, "You are not allowed to replicate records");
            JsonObject source = s.record(sourceId);
            for (JsonObject f : Store.fields(ent)) {
                if (Json.bool(f, "include_in_replication", true) && !"ScannerField".equals(Json.str(f, "type"))) {
                    merged.put(Json.str(f, "key"), Store.value(source, Json.str(f, "key")));
                }
            }
        }
        List<JsonObject> loose = new ArrayList<>();
        merged.putAll(incoming(r, ent, editableKeys(r.user, ent), loose));
        for (JsonObject f : Store.fields(ent)) {
            if ("StatusField".equals(Json.str(f, "type")) && merged.get(Json.str(f, "key")) == null) {
                merged.put(Json.str(f, "key"), Json.str(ent, "default_status"));
            }
            // The back end numbers and stamps a new record: the next number of each auto-increment
            // field, and the creating user as the app's UserStampField shows them (their e-mail).
            if ("NumericAutoIncrementField".equals(Json.str(f, "type"))) {
                merged.put(Json.str(f, "key"), s.recordsOf(entityId).stream().map(rec -> number(Store.value(rec, Json.str(f, "key"))))
                        .reduce(BigDecimal.ZERO, BigDecimal::max).add(BigDecimal.ONE).toPlainString());
            }
            if ("UserStampField".equals(Json.str(f, "type"))) {
                merged.put(Json.str(f, "key"), Json.str(r.user, "email"));
            }
        }
        checkValues(ent, null, merged);
        String id = s.nextId("records");
        JsonObject values = new JsonObject();
        merged.forEach((k, v) -> values.add(k, Json.el(v)));
        JsonObject rec = Json.obj("id", id, "entity_id", entityId, "values", values, "created_at", Store.now(),
                "updated_at", Store.now(), "version", 1, "is_archived", false, "is_locked", false, "user_id", r.userId());
        s.records.put(id, rec);
        keepMarketValuesAndGps(r, ent, rec);
        for (JsonObject f : Store.fields(ent)) {
            String v = merged.get(Json.str(f, "key"));
            if (v != null) {
                s.logChange(rec, f, "", s.display(f, v), r.user, null);
            }
        }
        attachLoose(loose, rec);
        return s.renderRecord(rec, r.user);
    }

    private Object updateRecord(Req r) {
        JsonObject rec = s.record(r.p("id"));
        JsonObject ent = s.entity(Json.str(rec, "entity_id"));
        boolean auditEdit = Json.bool(r.body, "audit_edit_fields_permission", false)
                && s.rights(r.user, "pages").contains("audit") && s.can(r.user, "view", Json.str(ent, "id"));
        if (!auditEdit) {
            s.require(r.user, "edit", Json.str(ent, "id"), "edit records of " + Json.str(ent, "name"));
        }
        failIf(Json.bool(rec, "is_archived", false), 422, "Archived records can't be edited");
        if (s.lockedForUser(rec, r.user)) {
            throw error(422, "Record is locked by " + Json.str(Json.o(rec, "locked_details"), "name"));
        }
        List<JsonObject> loose = new ArrayList<>();
        Map<String, String> changes = incoming(r, ent, editableKeys(r.user, ent), loose);
        Map<String, String> merged = new LinkedHashMap<>();
        for (JsonObject f : Store.fields(ent)) {
            merged.put(Json.str(f, "key"), Store.value(rec, Json.str(f, "key")));
        }
        merged.putAll(changes);
        checkValues(ent, rec, merged);
        for (Map.Entry<String, String> e : changes.entrySet()) {
            s.setValue(rec, Store.field(ent, e.getKey()), e.getValue(), r.user, null);
        }
        keepMarketValuesAndGps(r, ent, rec);
        s.touch(rec);
        attachLoose(loose, rec);
        return s.renderRecord(rec, r.user);
    }

    /**
     * Keeps what a create or update sends beside the fields: the depreciation or appreciation flag
     * and form values of an entity the settings name (when the user may edit them), and the
     * coordinates [longitude, latitude] of a GPS-tracking entity as the record's last.
     */
    private void keepMarketValuesAndGps(Req r, JsonObject ent, JsonObject rec) {
        for (String kind : Store.MARKET_FORMS.keySet()) {
            if (!s.keepsMarketValue(ent, kind) || !s.fieldEditable(r.user, kind + "_fields")) {
                continue;
            }
            List<JsonObject> form = new ArrayList<>(Store.MARKET_FORMS.get(kind));
            form.add(Json.obj("key", "object_" + kind, "name", "object_" + kind, "type", "YesNoField"));
            for (JsonObject f : form) {
                if (r.body.has(Json.str(f, "key"))) {
                    Store.values(rec).add(Json.str(f, "key"), Json.el(s.normalize(f, r.body.get(Json.str(f, "key")))));
                }
            }
        }
        JsonElement gps = Json.parse(r.b("gps_coordinates"));
        if (Json.bool(ent, "track_gps", false) && gps instanceof JsonArray pair && pair.size() == 2 && isNumber(pair.get(0)) && isNumber(pair.get(1))) {
            rec.add("gps_coordinates", pair);
        }
    }

    private static boolean isNumber(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    void removeRecord(JsonObject rec) {
        String id = Json.str(rec, "id");
        s.records.remove(id);
        s.actionObjects.values().removeIf(ao -> id.equals(Json.str(ao, "entity_object_id")));
        s.embedded.values().removeIf(em -> id.equals(Json.str(em, "parent_object_id")) || id.equals(Json.str(em, "base_object_id")));
        for (JsonObject att : new ArrayList<>(s.attachments.values())) {
            s.detach(att, id);
        }
    }

    private Object deleteRecord(Req r) {
        JsonObject rec = s.record(r.p("id"));
        JsonObject ent = s.entity(Json.str(rec, "entity_id"));
        s.require(r.user, "delete", Json.str(ent, "id"), "delete records of " + Json.str(ent, "name"));
        failIf(Json.bool(ent, "require_comment_on_object_delete", false) && r.b("delete_comment") == null, 422, "A comment is required to delete this record");
        JsonObject out = s.renderRecord(rec, r.user);
        s.logDeletion(rec, r.user, r.b("delete_comment"));
        removeRecord(rec);
        return out;
    }

    private List<JsonObject> recordsFromIds(JsonElement raw, String entityId) {
        List<JsonObject> out = new ArrayList<>();
        Matcher m = DIGITS.matcher(Json.str(raw) == null ? "" : Json.str(raw));
        Set<String> seen = new HashSet<>();
        while (m.find()) {
            String id = m.group();
            JsonObject rec = s.record(id);
            failIf(!entityId.equals(Json.str(rec, "entity_id")), 422, "Record " + id + " does not belong to this group");
            if (seen.add(id)) {
                out.add(rec);
            }
        }
        failIf(out.isEmpty(), 422, "No records given");
        return out;
    }

    private Object bulkDelete(Req r) {
        JsonObject ent = s.entity(r.p("id"));
        s.require(r.user, "delete", r.p("id"), "delete records of " + Json.str(ent, "name"));
        failIf(Json.bool(ent, "require_comment_on_object_delete", false) && r.b("delete_comment") == null, 422, "A comment is required to delete these records");
        List<JsonObject> recs = recordsFromIds(r.body.get("entity_object_ids"), r.p("id"));
        List<String> ids = recs.stream().map(rec -> Json.str(rec, "id")).collect(Collectors.toList());
        for (JsonObject rec : recs) {
            s.logDeletion(rec, r.user, r.b("delete_comment"));
            removeRecord(rec);
        }
        return Json.obj("success", true, "message", ids.size() + " record(s) deleted", "deleted_ids", ids);
    }

    private Object archive(Req r, boolean archive) {
        JsonObject ent = s.entity(r.p("id"));
        s.require(r.user, "archive", r.p("id"), (archive ? "archive" : "unarchive") + " records of " + Json.str(ent, "name"));
        List<JsonObject> recs = recordsFromIds(r.body.get("object_ids"), r.p("id"));
        int n = 0;
        for (JsonObject rec : recs) {
            if (Json.bool(rec, "is_archived", false) != archive) {
                rec.addProperty("is_archived", archive);
                rec.add("archived_at", Json.el(archive ? Store.now() : null));
                rec.add("stop_date", Json.el(archive ? Store.isoDate(r.b("stop_date")) : null));
                s.logChange(rec, null, archive ? "Active" : "Archived", archive ? "Archived" : "Active", r.user, null);
                s.touch(rec);
                n++;
            }
        }
        return Json.obj("message", n + " record(s) " + (archive ? "archived" : "unarchived"));
    }

    private Object lock(Req r, boolean lock) {
        JsonObject ent = s.entity(r.p("id"));
        s.require(r.user, "edit", r.p("id"), (lock ? "lock" : "unlock") + " records of " + Json.str(ent, "name"));
        List<JsonObject> recs = recordsFromIds(r.body.get("object_ids"), r.p("id"));
        for (JsonObject rec : recs) {
            failIf(s.lockedForUser(rec, r.user), 422, s.displayName(rec) + " is locked by " + Json.str(Json.o(rec, "locked_details"), "name"));
        }
        for (JsonObject rec : recs) {
            rec.addProperty("is_locked", lock);
            rec.add("locked_details", lock ? Json.obj("user_id", r.userId(), "email", r.b("email") != null ? r.b("email") : Json.str(r.user, "email"),
                    "name", r.b("name") != null ? r.b("name") : Store.fullName(r.user), "group_action", false) : Json.el(null));
            s.touch(rec);
        }
        return Json.obj("message", recs.size() + " record(s) " + (lock ? "locked" : "unlocked"));
    }

    // ---------------------------------------------------------------- records: attachments, defaults

    private Object attachMany(Req r, boolean attach) {
        JsonObject rec = s.record(r.p("id"));
        s.require(r.user, "edit", Json.str(rec, "entity_id"), "change attachments of this record");
        List<String> ids = Json.strings(r.body, "attachment_ids");
        failIf(ids.isEmpty(), 422, "attachment_ids can't be blank");
        for (String id : ids) {
            JsonObject att = s.attachment(id);
            if (attach) {
                s.attach(att, Json.str(rec, "id"));
            } else {
                s.detach(att, Json.str(rec, "id"));
            }
        }
        s.touch(rec);
        return s.renderRecord(rec, r.user);
    }

    private Object defaultAttachment(Req r) {
        JsonObject rec = s.record(r.p("id"));
        s.require(r.user, "edit", Json.str(rec, "entity_id"), "change this record");
        JsonObject att = s.attachment(r.b("attachment_id"));
        s.attach(att, Json.str(rec, "id"));
        rec.addProperty("default_attachment_id", Json.str(att, "id"));
        s.touch(rec);
        return s.renderRecord(rec, r.user);
    }

    private Object makeDefault(Req r) {
        JsonObject rec = viewable(r, r.p("id"));
        JsonArray defaults = new JsonArray();
        for (JsonObject d : Json.objects(Json.a(r.user, "default_values"))) {
            JsonObject other = s.records.get(Json.str(d, "object_id"));
            if (other != null && !Json.str(other, "entity_id").equals(Json.str(rec, "entity_id"))) {
                defaults.add(d);
            }
        }
        defaults.add(Json.obj("object_id", Json.str(rec, "id")));
        r.user.add("default_values", defaults);
        return s.renderRecord(rec, r.user);
    }

    // ---------------------------------------------------------------- records: derived data

    private record Basis(double price, LocalDate start) {
    }

    /**
     * Price and start of a record: its own depreciation or appreciation settings (costKey, dateKey)
     * when set, else the first currency field and the first date field (else its creation).
     */
    private Basis basis(JsonObject rec, String costKey, String dateKey) {
        String price = Store.value(rec, costKey);
        String date = Store.value(rec, dateKey);
        for (JsonObject f : Store.fields(s.entity(Json.str(rec, "entity_id")))) {
            String v = Store.value(rec, Json.str(f, "key"));
            price = price == null && "CurrencyField".equals(Json.str(f, "type")) ? v : price;
            date = date == null && "DateField".equals(Json.str(f, "type")) ? v : date;
        }
        Instant t = Store.parseInstant(date != null ? date : Json.str(rec, "created_at"));
        return price == null ? null : new Basis(Double.parseDouble(price), (t == null ? Instant.now() : t).atOffset(ZoneOffset.UTC).toLocalDate());
    }

    private static String day(LocalDate d) {
        return Store.iso(d.atStartOfDay().toInstant(ZoneOffset.UTC));
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Straight-line depreciation over five years from the record's price and purchase date. */
    private Object depreciation(JsonObject rec) {
        Basis b = basis(rec, "original_cost", "date_placed_in_service");
        JsonArray out = new JsonArray();
        double expense = b == null ? 0 : cents(b.price() / 5);
        for (int i = 1; b != null && i <= 5; i++) {
            double acc = i == 5 ? b.price() : cents(expense * i);
            out.add(Json.obj("period", i, "period_date", day(b.start().plusYears(i)),
                    "depreciation_expense", i == 5 ? cents(b.price() - expense * 4) : expense,
                    "accumulated_depreciation", acc, "book_value", cents(b.price() - acc)));
        }
        return out;
    }

    /** Three percent yearly appreciation over five years. */
    private Object appreciation(JsonObject rec) {
        Basis b = basis(rec, "appreciation_cost", "appreciation_start_date");
        JsonArray out = new JsonArray();
        double value = b == null ? 0 : b.price();
        for (int i = 1; b != null && i <= 5; i++) {
            double gain = value * 0.03;
            value += gain;
            out.add(Json.obj("period", String.valueOf(i), "period_end_date", day(b.start().plusYears(i)), "annually_percent", "3.00",
                    "appreciation_for_period", String.format(Locale.US, "%.2f", gain),
                    "accumulated_appreciation", String.format(Locale.US, "%.2f", value - b.price()), "new_value", String.format(Locale.US, "%.2f", value)));
        }
        return out;
    }

    /** A record's change log, newest first; a deleted record's log (ending in its deletion and comment) stays readable. */
    private Object changes(Req r) {
        String entityId = s.records.containsKey(r.p("id")) ? Json.str(s.record(r.p("id")), "entity_id") : s.changes.stream()
                .filter(c -> r.p("id").equals(Json.str(c, "object_id"))).map(c -> Json.str(c, "entity_id")).findFirst().orElse(null);
        failIf(entityId == null, 404, "Record " + r.p("id") + " not found");
        s.require(r.user, "view", entityId, "view this record");
        JsonObject ent = s.entity(entityId);
        JsonArray out = new JsonArray();
        for (int i = s.changes.size() - 1; i >= 0; i--) {
            JsonObject c = s.changes.get(i);
            if (!r.p("id").equals(Json.str(c, "object_id"))) {
                continue;
            }
            JsonObject f = Json.str(c, "field_key") == null ? null : s.anyField(Json.str(c, "field_key"));
            JsonObject a = s.actions.get(Json.str(c, "action_id"));
            out.add(Json.obj("change_at", Json.str(c, "at"), "change_by", Json.str(c, "by"), "change_from", Json.str(c, "from"),
                    "change_to", Json.str(c, "to"), "comment", Json.str(c, "comment"),
                    "action", a == null ? null : Json.obj("id", Json.str(a, "id"), "name", Json.str(a, "name"), "key", Json.str(a, "key")),
                    "field", f == null ? null : Json.obj("id", Json.str(f, "id"), "key", Json.str(f, "key"), "name", Json.str(f, "name"), "type", Json.str(f, "type")),
                    "entity", Json.obj("id", Json.str(ent, "id"), "name", Json.str(ent, "name"), "key", Json.str(ent, "key"))));
        }
        return out;
    }

    /** The values of the record {id} that the reference field {key} of entity {entity} points at (keys from additional_group_fields). */
    private Object additionalFields(Req r) {
        JsonObject target = viewable(r, r.p("id"));
        JsonObject f = Store.field(s.entity(r.p("entity")), r.p("key"));
        JsonArray out = new JsonArray();
        if (f == null || !"EntityListField".equals(Json.str(f, "type"))) {
            return out;
        }
        JsonObject targetEnt = s.entity(Json.str(target, "entity_id"));
        List<String> keys = Json.strings(Json.o(f, "additional_group_fields"), "keys");
        for (JsonObject tf : Store.fields(targetEnt)) {
            if (keys.isEmpty() || keys.contains(Json.str(tf, "key"))) {
                out.add(Json.obj("key", Json.str(tf, "key"), "name", Json.str(tf, "name"), "type", Json.str(tf, "type"),
                        "value", s.display(tf, Store.value(target, Json.str(tf, "key")))));
            }
        }
        return out;
    }

    /** External-source scan results: ten records a page, values as text plus source and image. */
    private Object scan(Req r) {
        JsonObject ent = s.entity(r.p("id"));
        s.require(r.user, "view", r.p("id"), "view this group");
        int pageNo = Math.max(1, Json.toInt(r.p("page"), 1));
        JsonArray out = new JsonArray();
        for (JsonObject rec : page(s.recordsOf(r.p("id")), (pageNo - 1) * 10, 10)) {
            JsonObject m = Json.obj("id", Json.str(rec, "id"), "display_name", s.displayName(rec), "source", Json.str(s.company, "company_name"));
            JsonObject def = s.attachments.get(Json.str(rec, "default_attachment_id"));
            m.add("source_image", Json.el(def == null ? null : s.fileUrl(Json.str(def, "file_id"))));
            for (JsonObject f : Store.fields(ent)) {
                String v = Store.value(rec, Json.str(f, "key"));
                m.add(Json.str(f, "key"), Json.el(v == null ? null : s.display(f, v)));
            }
            out.add(m);
        }
        return out;
    }
}
