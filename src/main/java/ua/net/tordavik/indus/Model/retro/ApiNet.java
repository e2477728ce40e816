/*
 * Builds one Retrofit instance over AppData.URL_API with Gson conversion, with one method per
 * OrderApi endpoint that starts an asynchronous call and sends the parsed result to the presenter,
 * fragment or callback passed in. An interceptor adds a JSON content type to every request, plus
 * the shared ProfileData.token whenever that token is set at send time. Retrofit delivers the
 * callbacks on the Android main thread. Most methods act only on a 2xx reply and merely log error
 * statuses and failures; loginUser instead reports both as a null result.
 */
package ua.net.tordavik.indus.Model.retro;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Model.AppData;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.data.SkuRemoteDataCallback;
import ua.net.tordavik.indus.view.activity.Login.LoginI;
import ua.net.tordavik.indus.view.activity.Login.LoginP;
import ua.net.tordavik.indus.view.activity.Splash.SplashI;
import ua.net.tordavik.indus.view.activity.Splash.SplashP;
import ua.net.tordavik.indus.view.activity.Trip.TripI;
import ua.net.tordavik.indus.view.activity.Trip.TripP;
import ua.net.tordavik.indus.view.activity.main.HistoryCustomer.HistoryCustomerP;
import ua.net.tordavik.indus.view.activity.main.HistoryDriver.HistoryDriverP;
import ua.net.tordavik.indus.view.activity.main.MainI;
import ua.net.tordavik.indus.view.activity.main.MainP;
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerI;
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerP;
import ua.net.tordavik.indus.view.activity.main.OrdersDriver.OrdersDriverP;
import ua.net.tordavik.indus.view.activity.main.ParamsCustomer.ParamsCustomerI;
import ua.net.tordavik.indus.view.activity.main.ParamsCustomer.ParamsCustomerP;
import ua.net.tordavik.indus.view.activity.main.ParamsDriver.ParamsDriverI;
import ua.net.tordavik.indus.view.activity.main.ParamsDriver.ParamsDriverP;
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerI;
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerP;
import ua.net.tordavik.indus.view.dialog.OrdersDriver.OrdersDriverDialogI;
import ua.net.tordavik.indus.view.dialog.OrdersDriver.OrdersDriverDialogP;
import ua.net.tordavik.indus.view.dialog.OrdersDriverActive.OrdersDriverActiveDialogI;
import ua.net.tordavik.indus.view.dialog.OrdersDriverActive.OrdersDriverActiveDialogP;

public class ApiNet {

    /**
     * Runs for every request when it is sent, so a token set or cleared after this object is built
     * still applies; with a null token the request carries only the Content-Type header.
     */
    Interceptor interceptor = chain -> {
        if(ProfileData.token != null) {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", ProfileData.token)
                    .build();
            return chain.proceed(request);
        }
        else {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .build();
            return chain.proceed(request);
        }

    };

    /**
     * Field initializers run top to bottom, so interceptor must stay above client and client above
     * retrofit, or construction fails on a null argument. The auth interceptor is added first, so
     * the logger sees the request after the headers are added.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(getLogging())
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Every OrderApi path is resolved against URL_API, and bodies in both directions pass through
     * a default Gson, which matches JSON keys to field names and leaves null fields out of
     * requests.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(AppData.URL_API)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build();


    /**
     * Called from the client field initializer while the object is still being built, so it must
     * not rely on other instance fields.
     */
    HttpLoggingInterceptor getLogging(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Headers and bodies carry the auth token and passwords, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return logging;
    }

    /**
     * Gets the queue of orders for the driver orders presenter. Each method here builds a new
     * OrderApi proxy from the shared retrofit. Error statuses and failures are only logged, so the
     * presenter hears nothing in those cases.
     */
    public void QueueOrders(OrdersDriverP mvp){
        OrderApi api = retrofit.create(OrderApi.class);
        api.QueueOrders().enqueue(new Callback<OrdersModel>() {
            @Override
            public void onResponse(Call<OrdersModel> call, Response<OrdersModel> response) {
                // raw() prints the protocol, status code, message and URL, not the body.
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    mvp.responseSuccess(response.body().results);
                }
            }

            @Override
            public void onFailure(Call<OrdersModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }

    /**
     * Same flow as QueueOrders against the driver history endpoint; the results list goes to
     * HistoryDriverP only on a 2xx reply.
     */
    public void HistoryDrivers(HistoryDriverP mvp){
        OrderApi api = retrofit.create(OrderApi.class);
        api.HistoryDrivers().enqueue(new Callback<OrdersModel>() {
            @Override
            public void onResponse(Call<OrdersModel> call, Response<OrdersModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    mvp.responseSuccess(response.body().results);
                }
            }

            @Override
            public void onFailure(Call<OrdersModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Same flow for the customer's history; HistoryCustomerP is called only on a 2xx reply.
     */
    public void HistoryCustomer(HistoryCustomerP mvp){
        OrderApi api = retrofit.create(OrderApi.class);
        api.HistoryCustomer().enqueue(new Callback<OrdersModel>() {
            @Override
            public void onResponse(Call<OrdersModel> call, Response<OrdersModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    mvp.responseSuccess(response.body().results);
                }
            }

            @Override
            public void onFailure(Call<OrdersModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }

    /**
     * Shared by the splash and login screens. The presenter is matched by interface but cast to
     * the concrete class, so it must actually be a SplashP or LoginP for the call to go through.
     */
    public void loginUser(MvpPresenter presenter, AuthModel authModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.LoginUser(authModel).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                Log.d("@@@","response code " + response.raw());
                // An error status is a refusal: the presenter gets a null result, as when the call
                // fails.
                LoginResultsModel results = response.isSuccessful() ? response.body().results : null;
                // The two checks are independent, so a presenter implementing both interfaces
                // would be called twice.
                if(presenter instanceof SplashI.Presenter){
                    ((SplashP) presenter).responseSuccess(results);
                }
                if(presenter instanceof LoginI.Presenter){
                    ((LoginP) presenter).responseSuccess(results);
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
                // Failure gives the same null as an error status, so the presenter sees a single
                // outcome for both.
                if(presenter instanceof SplashI.Presenter){
                    ((SplashP) presenter).responseSuccess(null);
                }
                if(presenter instanceof LoginI.Presenter){
                    ((LoginP) presenter).responseSuccess(null);
                }
            }
        });
    }


    /**
     * Sends a rating and passes the returned order to the customer queue or trip presenter; any
     * other presenter type gets nothing.
     */
    public void RateOrder(MvpPresenter presenter, RateOrderModel rateOrderModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.RateOrder(rateOrderModel).enqueue(new Callback<OrderModel>() {
            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof QueueCustomerI.Presenter){
                        ((QueueCustomerP) presenter).responseSuccess(response.body().results);
                    }
                    if(presenter instanceof TripI.Presenter){
                        ((TripP) presenter).responseSuccess(response.body().results);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Removes an order; only QueueCustomerP hears about it, and only on a 2xx reply, with the
     * order the server returns.
     */
    public void RemoveOrder(MvpPresenter presenter, QueryOrderModel queryOrderModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.RemoveOrder(queryOrderModel).enqueue(new Callback<OrderModel>() {
            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof QueueCustomerI.Presenter){
                        ((QueueCustomerP) presenter).responseSuccess(response.body().results);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Creates an order; on a 2xx reply, OrderCustomerP receives the created order from the reply's
     * results.
     */
    public void CreateOrder(MvpPresenter presenter, CreateOrderModel createOrderModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.CreateOrder(createOrderModel).enqueue(new Callback<OrderModel>() {
            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof OrderCustomerI.Presenter){
                        ((OrderCustomerP) presenter).responseSuccess(response.body().results);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Reports a location; the reply is used only for the log line, so the caller cannot tell
     * success from failure.
     */
    public void CarLocation(LocationModel locationModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.CarLocation(locationModel).enqueue(new Callback<DefaultModel>() {
            @Override
            public void onResponse(Call<DefaultModel> call, Response<DefaultModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                }
            }

            @Override
            public void onFailure(Call<DefaultModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Overload with no request body that fetches car positions and passes the results array to the
     * fragment for display; a non-2xx reply leaves the display unchanged.
     */
    public void CarLocation(FragmentCars fragmentCars){
        OrderApi api = retrofit.create(OrderApi.class);
        api.CarLocation().enqueue(new Callback<CarLocationModel>() {
            @Override
            public void onResponse(Call<CarLocationModel> call, Response<CarLocationModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    fragmentCars.showCars(response.body().results);
                }
            }

            @Override
            public void onFailure(Call<CarLocationModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Only a 2xx reply triggers joinSuccess on the driver orders dialog; the reply's status, code
     * and message fields are never read.
     */
    public void JoinDriver(MvpPresenter presenter, JoinDriverModel joinDriverModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.JoinDriver(joinDriverModel).enqueue(new Callback<DefaultModel>() {
            @Override
            public void onResponse(Call<DefaultModel> call, Response<DefaultModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof OrdersDriverDialogI.Presenter){
                        ((OrdersDriverDialogP) presenter).joinSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<DefaultModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * On a 2xx reply, QueueCustomerP gets selectDriverSuccess with no data, because the
     * DefaultModel body is not used.
     */
    public void SelectDriver(MvpPresenter presenter, SelectDriverModel selectDriverModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.SelectDriver(selectDriverModel).enqueue(new Callback<DefaultModel>() {
            @Override
            public void onResponse(Call<DefaultModel> call, Response<DefaultModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof QueueCustomerI.Presenter){
                        ((QueueCustomerP) presenter).selectDriverSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<DefaultModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Fetches the current order for two screens: the customer queue gets it through
     * responseSuccess and the main screen through currentOrder.
     */
    public void GetOrder(MvpPresenter presenter){
        OrderApi api = retrofit.create(OrderApi.class);
        api.GetOrder().enqueue(new Callback<OrderModel>() {
            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof QueueCustomerI.Presenter){
                        ((QueueCustomerP) presenter).responseSuccess(response.body().results);
                    }
                    if(presenter instanceof MainI.Presenter){
                        ((MainP) presenter).currentOrder(response.body().results);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Changes an order's status; the active-order dialog presenter receives the updated order on a
     * 2xx reply.
     */
    public void ChangeStatus(MvpPresenter presenter, ChangeStatusModel changeStatusModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.ChangeStatus(changeStatusModel).enqueue(new Callback<OrderModel>() {
            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof OrdersDriverActiveDialogI.Presenter){
                        ((OrdersDriverActiveDialogP) presenter).responseSuccess(response.body().results);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Both profile settings presenters receive the whole LoginModel, not just its results, and
     * only on a 2xx reply.
     */
    public void updateProfile(MvpPresenter presenter, ProfileModel profileModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.UpdateProfile(profileModel).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof ParamsCustomerI.Presenter){
                        ((ParamsCustomerP) presenter).updateSuccess(response.body());
                    }
                    if(presenter instanceof ParamsDriverI.Presenter){
                        ((ParamsDriverP) presenter).updateSuccess(response.body());
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Unlike loginUser, only a 2xx reply reaches LoginP; error statuses and failures are only
     * logged.
     */
    public void registerUser(MvpPresenter presenter, AuthModel authModel){
        OrderApi api = retrofit.create(OrderApi.class);
        api.RegisterUser(authModel).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof LoginI.Presenter){
                        ((LoginP) presenter).responseSuccess(response.body().results);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Loads the profile; MainP gets the whole LoginModel through profileSuccess on a 2xx reply.
     */
    public void GetProfile(MvpPresenter presenter){
        OrderApi api = retrofit.create(OrderApi.class);
        api.GetProfile().enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    if(presenter instanceof MainI.Presenter){
                        ((MainP) presenter).profileSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }


    /**
     * Looks up one sku through Retrofit; on a 2xx reply the whole OthersModel goes to the
     * callback, and on any other outcome the callback is never called.
     */
    public void GetSKU(String SKU, SkuRemoteDataCallback callback){
        OrderApi api = retrofit.create(OrderApi.class);
        api.getSKU(SKU).enqueue(new Callback<OthersModel>() {
            @Override
            public void onResponse(Call<OthersModel> call, Response<OthersModel> response) {
                Log.d("@@@","response code " + response.raw());
                if(response.isSuccessful()){
                    callback.OnDataReady(response.body());
                }
            }

            @Override
            public void onFailure(Call<OthersModel> call, Throwable t) {
                Log.d("@@@","failure " + t);
            }
        });
    }

}
