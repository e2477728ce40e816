package ua.net.tordavik.indus.view.dialog.Progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Spinner shown while a request runs; its caller dismisses it by tag.
 */
public class ProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Set on the fragment, so back and outside taps cannot close the dialog. The caller must
        // dismiss it.
        setCancelable(false);
        return dialog;
    }
}
