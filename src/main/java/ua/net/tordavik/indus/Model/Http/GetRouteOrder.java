/*
 * Sends the given JSON to the route endpoint with OkHttp on a background thread. Back on the main
 * thread, it hands the parsed answer to the fragment's createRoute. The fragment is held only
 * weakly, so if it is gone when the answer comes, the result is dropped and the task does not keep
 * it alive. A failed call or a non-success status yields null, and that null still goes to the
 * parser whenever the fragment lives.
 */
package ua.net.tordavik.indus.Model.Http;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Framework.parser.ParseRouteOrder;
import ua.net.tordavik.indus.Model.AppData;
import ua.net.tordavik.indus.Model.ProfileData;

/**
 * Posts the JSON order id to the route endpoint and hands the decoded points to FragmentCars,
 * which draws them and dismisses its progress dialog.
 */
public class GetRouteOrder extends AsyncTask<Void, Void, String> {

    private JSONObject jsonObject;
    /**
     * get() returns null once the fragment has been collected, and onPostExecute checks for that.
     */
    private WeakReference<FragmentCars> mRef;

    public GetRouteOrder(FragmentCars instance, JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        mRef = new WeakReference<>(instance);
    }

    @Override
    protected String doInBackground(Void... voids) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The body is the text of the JSON object passed in, and ProfileData.token goes into the
        // Authorization header as it stands.
        RequestBody json = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(AppData.URL_API + AppData.ACTION_GETROUTE)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", ProfileData.token)
                .post(json)
                .build();

        // Try-with-resources closes the response, so the body has to be read inside the block.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // onPostExecute runs on the main thread, so createRoute may touch the fragment's views
        // directly.
        FragmentCars fragmentCars = mRef.get();
        if (fragmentCars != null) {
            fragmentCars.createRoute(new ParseRouteOrder().parse(s));
        }
    }
}
