/*
 * Response wrapper returned by the profile, login and register calls, with a results payload.
 */
package ua.net.tordavik.indus.Model.retro;

public class LoginModel {
    public String code;
    public String message;
    public String status;

    public LoginResultsModel results;
}
