/*
 * Posts a JSON support message from an AsyncTask worker thread. On the main thread, it passes the
 * reply and the presenter to ParseSupport, and it calls the feedback presenter's successSend when
 * parsing does not return -1. The task sends nothing unless the process is in the foreground,
 * shows an offline toast when there is no connection, and authorizes with the shared static
 * ProfileData.token. A skipped or failed request reaches the parser as null.
 */
package ua.net.tordavik.indus.Model.Http;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.Framework.parser.ParseSupport;
import ua.net.tordavik.indus.Model.AppData;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.main.Feedback.FeedbackP;

public class Support extends AsyncTask<Void, Void, String> {

    /**
     * The message to send; only its toString() text is used, taken on the worker thread when the
     * body is built.
     */
    private JSONObject jsonObject;
    /**
     * Weak so the task never keeps a finished feedback screen's presenter in memory; every get()
     * may return null.
     */
    private WeakReference<PresenterBase> mRef;

    public Support(PresenterBase instance, JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        mRef = new WeakReference<>(instance);
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result;

        // Check if app in foreground
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // Any importance other than foreground, such as visible, service or cached, ends the task
        // before any network work and yields null.
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return null;
        }

        // Check network connection state
        ConnectivityManager cm = (ConnectivityManager) IntaxApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Offline: the toast goes to the activity if the presenter has one, otherwise to the
        // fragment instance cast to AppCompatActivity, and null is returned; with no presenter or
        // neither instance, the POST is attempted anyway.
        if (networkInfo == null || !networkInfo.isConnected()) {
            PresenterBase presenter = mRef.get();
            if (presenter != null) {
                if (presenter.getInstance() != null) {
                    FrameworkApi frameworkApi = new FrameworkApi();
                    frameworkApi.showToast(presenter.getInstance(), R.string.unreachable_network);
                    return null;
                }
                if (presenter.getFragmentInstance() != null) {
                    FrameworkApi frameworkApi = new FrameworkApi();
                    frameworkApi.showToast((AppCompatActivity) presenter.getFragmentInstance(), R.string.unreachable_network);
                    return null;
                }
            }
        }

        // The utf-8 charset makes RequestBody.create encode the JSON text as UTF-8 bytes.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // A fresh client per task, allowing 60 seconds to connect and 60 seconds between reads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        RequestBody json = RequestBody.create(JSON, jsonObject.toString());
        // The URL has no query string; the whole message travels in the POST body, and the token
        // is read at this moment.
        Request request = new Request.Builder()
                .url(AppData.URL_API + AppData.ACTION_SUPPORT)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", ProfileData.token)
                .post(json)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only a 2xx reply yields text; string() buffers the whole body and closes it.
            if (response.isSuccessful()) {
                //response.body() is a stream
                result = response.body().string();
                return result;
            } else {
                // Unsuccessful responses are closed and look the same as I/O failure.
                response.close();
                return null;
            }
        } catch (IOException e) {
            // I/O errors and timeouts give null, as an error status does.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The parser receives the presenter itself, which may already be null, together with the
        // reply; -1 means the reply counts as not received and stops here.
        ParseSupport parser = new ParseSupport();
        long id = parser.parse(s, mRef.get());
        if (id == -1L) {
            //считаем результат не полученным
            return;
        }

        PresenterBase presenter = mRef.get();
        // Only a FeedbackP presenter is told; a null or other presenter gets no further call.
        if (presenter instanceof FeedbackP) {
            ((FeedbackP) presenter).successSend();
        }
    }
}
