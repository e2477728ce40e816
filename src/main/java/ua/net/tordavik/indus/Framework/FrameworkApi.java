/*
 * Shows short toasts in the custom toast_layout near the bottom of the screen. Both overloads post
 * their work through runOnUiThread, so they can be called from background threads. They differ
 * only in whether the text comes from a string resource id or a ready string.
 */
package ua.net.tordavik.indus.Framework;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ua.net.tordavik.indus.R;

public class FrameworkApi {
	
	private Context context;

	public FrameworkApi (Context context) 
    {
		this.context = context;
	}
	
	public FrameworkApi ()
	{
		
	}
	
	public void showToast(final AppCompatActivity activity, final int message_id)
    {
        // runOnUiThread runs the block at once if already on the UI thread, and otherwise queues
        // it, so the toast may appear after this method returns.
        activity.runOnUiThread(() -> {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            TextView text = layout.findViewById(R.id.tvMessage);
            // message_id must be a valid string resource id; getString throws for an unknown id.
            text.setText(activity.getString(message_id));

            Toast toast = new Toast(activity.getBaseContext());
            // Anchors the toast to the bottom edge, raised 36 pixels.
            toast.setGravity(Gravity.BOTTOM, 0, 36);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        });
	}

	/**
	 * Same as the resource-id overload, except that the given text is set as it is.
	 */
	public void showToast(final AppCompatActivity activity, final String message)
	{
		activity.runOnUiThread(() -> {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.toast_layout,
					(ViewGroup) activity.findViewById(R.id.toast_layout_root));

			TextView text = layout.findViewById(R.id.tvMessage);
			text.setText(message);

			Toast toast = new Toast(activity.getBaseContext());
			toast.setGravity(Gravity.BOTTOM, 0, 36);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		});
	}

}
