package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** Feedback goes to /api/support and a success dialog shows; empty messages are refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void foreground() {
        // Every test runs with this process reported as in the foreground to ActivityManager.
        AppHost.foreground();
    }

    @Test
    public void theMessageReachesSupportAndASuccessDialogShows() {
        Activity main = AppHost.signedIn("+79000000320");
        AppHost.tapMenu(main, R.id.rlFeedback);
        EditText message = main.findViewById(R.id.etMessage);
        message.setText("Водитель был вежлив");
        main.findViewById(R.id.btnSend).performClick();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.feedback_success_label),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        BackendStub.SupportMessage sent = Backend.get().supportMessages().get(Backend.get().supportMessages().size() - 1);
        assertEquals("Водитель был вежлив", sent.message);
        assertEquals(Backend.get().user("+79000000320").id, sent.userId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog's positive button has cleared the message field.
        AppHost.idleUntil(() -> message.length() == 0);
    }

    @Test
    public void emptyOrBlankMessagesAreRefused() {
        Activity main = AppHost.signedIn("+79000000321");
        AppHost.tapMenu(main, R.id.rlFeedback);
        main.findViewById(R.id.btnSend).performClick();
        AppHost.idleUntil(() -> AppHost.lastToast() != null);
        // The empty message gets the support_message_error toast.
        assertEquals(main.getString(R.string.support_message_error), AppHost.lastToast());

        ((EditText) main.findViewById(R.id.etMessage)).setText("   ");
        main.findViewById(R.id.btnSend).performClick();
        // A message of spaces gets the unknown_error toast, a different one from the empty
        // message.
        AppHost.idleUntil(() -> main.getString(R.string.unknown_error).equals(AppHost.lastToast()));
        // Neither refused attempt may have stored a message from this user.
        assertTrue(Backend.get().supportMessages().stream().noneMatch(m -> m.userId == Backend.get().user("+79000000321").id));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
