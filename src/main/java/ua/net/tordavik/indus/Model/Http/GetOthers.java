/*
 * Fetches a record for one sku on an AsyncTask worker thread. Back on the main thread, it hands
 * the raw reply to ParseOthers and, if that counts as success, notifies the calling
 * terms-of-service or privacy-policy presenter. The request is made only while the process is in
 * the foreground, and it is authorized with the shared static ProfileData.token. A skipped,
 * refused or failed request ends as a null result, which still goes through the parser.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.Framework.parser.ParseOthers;
import ua.net.tordavik.indus.Model.AppData;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.main.PrivacyPolicy.PrivacyPolicyP;
import ua.net.tordavik.indus.view.activity.main.TermsService.TermsServiceP;

public class GetOthers extends AsyncTask<Void, Void, String> {

    private String sku;
    /**
     * Held weakly so a pending request does not keep a closed screen's presenter alive; get() can
     * return null both in the worker and in onPostExecute.
     */
    private WeakReference<PresenterBase> mRef;

    public GetOthers(PresenterBase instance, String sku) {
        this.sku = sku;
        mRef = new WeakReference<>(instance);
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result;

        // Check if app in foreground
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in this process's importance; any value other than foreground,
        // such as visible, service or cached, skips the request and returns null.
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return null;
        }

        // Check network connection state
        ConnectivityManager cm = (ConnectivityManager) IntaxApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // With no connection, a toast goes to the presenter's activity or, failing that, to its
        // fragment instance cast to AppCompatActivity, and null is returned. If the presenter is
        // gone or has neither, control falls through and the request is still attempted.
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

        // A new client per task, allowing up to 60 seconds to connect and up to 60 seconds between
        // reads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The sku becomes the query parameter, and the token is read now, so a token changed later
        // does not affect this request.
        Request request = new Request.Builder()
                .url(AppData.URL_API + AppData.ACTION_OTHERS + "?sku=" + sku)
                .addHeader("Authorization", ProfileData.token)
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only a 2xx status returns the body; string() reads it fully into memory and closes
            // it, so this path needs no separate close.
            if (response.isSuccessful()) {
                //response.body() is a stream
                result = response.body().string();
                return result;
            } else {
                // Non-2xx responses are closed and return null, just like a network error.
                response.close();
                return null;
            }
        } catch (IOException e) {
            // Timeouts and connection failures land here and give the same null result as an error
            // status.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the main thread with whatever doInBackground returned, null included; a parse
        // result of -1 means the reply counts as not received.
        ParseOthers parser = new ParseOthers();
        long id = parser.parse(result, sku);
        if (id == -1L) {
            //считаем результат не полученным
            return;
        }

        PresenterBase presenter = mRef.get();
        // instanceof is false for a null reference, so a collected presenter gets no callback, and
        // presenters of other types are parsed for but never notified.
        if (presenter instanceof TermsServiceP) {
            ((TermsServiceP) presenter).updateSuccess();
        }
        if (presenter instanceof PrivacyPolicyP) {
            ((PrivacyPolicyP) presenter).updateSuccess();
        }
    }
}
