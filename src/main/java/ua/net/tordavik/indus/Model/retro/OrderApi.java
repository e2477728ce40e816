/*
 * Declares the server calls for Retrofit, which builds the implementation from the annotations.
 * Each method returns a Call that sends nothing until it is executed or enqueued. Bodies are
 * serialized from the request model classes, and responses are read into the wrapper models. A
 * path beginning with "/" resolves against the host root of the base URL.
 */
package ua.net.tordavik.indus.Model.retro;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderApi {

    @GET("/api/currentprofile")
    Call<LoginModel> GetProfile();

    @POST("/api/updateprofile")
    Call<LoginModel> UpdateProfile(@Body ProfileModel model);

    @POST("/apisign/login")
    Call<LoginModel> LoginUser(@Body AuthModel model);
    @POST("/apisign/register")
    Call<LoginModel> RegisterUser(@Body AuthModel model);
    /**
     * The two CarLocation overloads differ by argument count: this GET reads a location, and the
     * POST below sends a LocationModel.
     */
    @GET("/api/carlocation")
    Call<CarLocationModel> CarLocation();
    @POST("/api/carlocation")
    Call<DefaultModel> CarLocation(@Body LocationModel model);

    @POST("/api/createorder")
    Call<OrderModel> CreateOrder(@Body CreateOrderModel model);
    @POST("/api/statusorder")
    Call<OrderModel> ChangeStatus(@Body ChangeStatusModel model);
    @GET("/api/currentorder")
    Call<OrderModel> GetOrder();

    @GET("api/queueorders")
    Call<OrdersModel> QueueOrders();
    @POST("/api/historydrivers")
    Call<OrdersModel> HistoryDrivers();
    @GET("/api/historycustomer")
    Call<OrdersModel> HistoryCustomer();
    @POST("/api/revokeorder")
    Call<OrderModel> RemoveOrder(@Body QueryOrderModel model);

    @POST("/api/selectdriver")
    Call<DefaultModel> SelectDriver(@Body SelectDriverModel model);
    @POST("/api/joindriver")
    Call<DefaultModel> JoinDriver(@Body JoinDriverModel model);

    @POST("/api/rateorder")
    Call<OrderModel> RateOrder(@Body RateOrderModel model);

    @GET("/api/others")
    Call<OthersModel> getSKU(@Query("sku") String sku);
}
