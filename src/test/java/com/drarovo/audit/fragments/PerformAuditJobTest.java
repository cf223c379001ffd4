package com.drarovo.audit.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.audit.dialog.ManualBarcodeDialog;
import com.drarovo.testing.ServerTestBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 27: an open audit is picked on the Perform tab and a barcode is typed in the manual barcode
 * dialog (the camera scanner sits behind the barcode SDK's licence check); the server then counts
 * the asset as scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformAuditJobTest extends ServerTestBase {

    @Test
    public void typedBarcodeIsCountedAsScanned() throws Exception {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        String name = "Shelf check " + System.nanoTime();
        String created = http(home, "POST", "audits", "{\"audit\":{\"name\":\"" + name
                + "\",\"method\":\"manually_enter_id\",\"asset_details\":false,\"audit_entities_attributes\":[{\"entity_id\":\"1\"}]}}");
        String id = created.replaceFirst("(?s)^\\{\"id\":\"(\\d+)\".*", "$1");

        home.selectMenuItem("Audit", null, null, false, true);
        waitFor(() -> shown(home) instanceof NewAuditAdminFragment);
        tap(find(shown(home).getView(), "Perform"));
        waitFor(() -> texts(shown(home).getView()).contains(name));
        tap(find(shown(home).getView(), name));
        waitFor(() -> shown(home) instanceof NewAuditPerformFragment);
        waitFor(() -> ((RecyclerView) shown(home).getView().findViewById(R.id.task_list)).getAdapter() != null);

        shown(home).getView().findViewById(R.id.inputBarcode).performClick();
        waitFor(() -> dialog(home) != null && dialog(home).getView() != null);
        View manual = dialog(home).getView();
        ((EditText) manual.findViewById(R.id.serialNumber)).setText("AST-0002");
        manual.findViewById(R.id.continuee).performClick();

        waitFor(() -> http(home, "GET", "audits/" + id, null).contains("\"scanned_items_count\":1"));
    }

    private static ManualBarcodeDialog dialog(HomeActivity home) {
        return (ManualBarcodeDialog) home.getSupportFragmentManager()
                .findFragmentByTag(ManualBarcodeDialog.class.getSimpleName());
    }

    /** The server's answer to a request made with the logged-in user's token. */
    private static String http(HomeActivity home, String method, String path, String body) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view, or the nearest parent that handles clicks (the way a touch reaches it). */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }
}
