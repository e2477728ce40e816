/*
 * Results payload of LoginModel: a token with profile, car and order data.
 */
package ua.net.tordavik.indus.Model.retro;

public class LoginResultsModel {
    public String token;
    public ProfileModel profile;
    public CarModel car;
    public OrdersResultsModel orders;
}
