/*
 * Login and registration body; Gson sends each non-null field under its own name.
 */
package ua.net.tordavik.indus.Model.retro;

public class AuthModel {

    public String phone;
    public String code;
    public String passw;

}
