/*
 * Checks and submits the feedback message, then confirms success in a dialog.
 */
package ua.net.tordavik.indus.view.activity.main.Feedback;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.Model.Http.Support;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class FeedbackP extends PresenterBase<FeedbackI.View> implements FeedbackI.Presenter {
    @Override
    public void sendSupport() {
        String message = getView().etMessage().getText().toString();
        // An empty field shows an error toast and sends no request.
        if (message.length() == 0) {
            new FrameworkApi().
                    showToast((AppCompatActivity) getFragmentInstance(),
                            R.string.support_message_error);
            return;
        }
        JSONObject input = new JSONObject();
        try {
            input.put("message", message);
            // The request body is a JSON object with a single "message" key, and Support also
            // receives this presenter.
            new Support(this, input).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void successSend() {
        AlertDialog.Builder ad;
        // The dialog uses the myDialog theme over the fragment instance, while its texts come from
        // the application context.
        ad = new AlertDialog.Builder(new ContextThemeWrapper(getFragmentInstance(), R.style.myDialog));
        ad.setMessage(IntaxApp.getAppContext().getResources().getString(R.string.feedback_success_label));
        ad.setPositiveButton(IntaxApp.getAppContext().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK empties the message field.
                getView().etMessage().setText("");
            }
        });
        ad.show();
    }
}
