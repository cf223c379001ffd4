/*
 * Drives the login screen through two flows against the test server: registering a new account
 * through the create-account form and then logging in with it, and requesting a password reset
 * through the forgot-password form. Both flows start from loginScreen, which builds the login
 * activity and answers any dialog that setup leaves open. shown then waits for the fragment that a
 * button brings up and returns its view. Form cells are filled through type, which checks that
 * each cell reports back the text it was given before the form is submitted.
 */
package com.drarovo.fragments.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.LoginRegisterActivity;
import com.drarovo.testing.ServerTestBase;
import com.drarovo.ui.widgets.CellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: create an account and ask for a password reset from the login screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountJobTest extends ServerTestBase {

    @Test
    public void newAccountCanLogIn() {
        Activity login = loginScreen();
        login.findViewById(R.id.CreateNewAccount).performClick();
        // The button swaps in the create-account fragment, and shown waits until that fragment has
        // a view before any cell is looked up in it.
        View form = shown(login, CreateAccountFragment.class);
        type(form, R.id.Cell_FirstName, "Nina");
        type(form, R.id.Cell_LastName, "New");
        type(form, R.id.Cell_Email, "nina@example.com");
        type(form, R.id.Cell_Password, "nina123");
        type(form, R.id.Cell_ConfirmPassword, "nina123");
        type(form, R.id.Cell_Phone, "5550199");
        form.findViewById(R.id.BtnContinue).performClick();
        // Registration counts as done once the latest dialog shows the first and last names typed
        // above, joined by a space. Only then is a login tried with the same email and password.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Nina New"));
        // Landing on the home activity with the new credentials shows that the server stored the
        // account.
        assertEquals(HomeActivity.class, login("nina@example.com", "nina123").getClass());
    }

    @Test
    public void forgotPasswordSendsTheReset() {
        Activity login = loginScreen();
        login.findViewById(R.id.ForgotPassword).performClick();
        View form = shown(login, ForgotPasswordFragment.class);
        ((EditText) form.findViewById(R.id.ForgotPassEmailAdressET)).setText("user@example.com");
        form.findViewById(R.id.ResetEmailBtn).performClick();
        // The reset counts as sent only when the latest toast carries exactly this message.
        waitFor(() -> "A password reset email has been sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds and sets up the login activity. If setup leaves a dialog with a Yes button, that
     * button is clicked so the screen underneath can take input; with no dialog or no such button,
     * nothing is clicked.
     */
    private static Activity loginScreen() {
        Activity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Dialog rootWarning = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null when no dialog has been shown, and the button lookup is
        // skipped in that case.
        View yes = rootWarning == null ? null : find(rootWarning.getWindow().getDecorView(), "Yes");
        if (yes != null) {
            yes.performClick();
        }
        return login;
    }

    /**
     * Waits until the activity's fragment manager holds a fragment of the given type that has a
     * view, then returns a view from the fragments of that type. The activity must be a
     * FragmentActivity, or the cast fails.
     */
    private static View shown(Activity activity, Class<?> type) {
        waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        // The wait above leaves at least one fragment of the type, so findFirst has a value for
        // get().
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    private static void type(View form, int cell, String text) {
        ((CellView) form.findViewById(cell)).getInput().setText(text);
        // Reads the text back through the cell's getValue and asserts it matches what was typed,
        // so a cell that drops or changes input fails here rather than at submission.
        assertTrue(text.contentEquals(((CellView) form.findViewById(cell)).getValue()));
    }
}
