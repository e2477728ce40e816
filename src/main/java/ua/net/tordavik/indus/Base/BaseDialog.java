/*
 * Base dialog fragment that stretches its window to full width and content height each time it
 * resumes, and offers a helper that hides the soft keyboard.
 */
package ua.net.tordavik.indus.Base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Width and height are set before super.onResume on every resume, so size changes made
        // elsewhere are overwritten.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    public void hideKeyboard(){
        // Searches for focus only inside the fragment's own view, so getView must be non-null when
        // this is called.
        View focus = this.getView().findFocus();
        if(focus != null) {
            IBinder iBinder = focus.getWindowToken();
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(iBinder, 0);
        }
    }

}
