/*
 * Checks the reply to a support request and reports errors as a toast on the presenter's activity.
 */
package ua.net.tordavik.indus.Framework.parser;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.R;

public class ParseSupport {
	
	public long parse(String response, final PresenterBase presenter) {
		
		if (response == null || response.length() == 0) return -1;
		
		Log.d("@@@", response);
		try {
			String name = presenter.getClass().getName();
			JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status"))
            {
                if (jsonObject.getString("status").equals("success")) {
                   // Success returns 0 only when the presenter's class name contains "FeedbackP".
                   // Any other presenter falls through to -1 with no toast.
                   if (name.contains("FeedbackP")) {
                       return 0;
                   }
                } else {
					// A non-success status, a missing status and any exception all show the same
					// unknown_error message and return -1.
					new FrameworkApi().showToast((AppCompatActivity) presenter.getFragmentInstance(), R.string.unknown_error);
				}
            } else {
				new FrameworkApi().showToast((AppCompatActivity) presenter.getFragmentInstance(), R.string.unknown_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new FrameworkApi().showToast((AppCompatActivity) presenter.getFragmentInstance(), R.string.unknown_error);
		}
		
		return -1;
	}
}
