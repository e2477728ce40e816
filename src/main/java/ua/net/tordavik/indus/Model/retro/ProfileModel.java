/*
 * User profile sent to updateprofile and returned inside login results. access_expired is kept as
 * a raw string.
 */
package ua.net.tordavik.indus.Model.retro;

public class ProfileModel {
    public long id;
    public String first_name;
    public String last_name;
    public String middle_name;
    public String phone;
    public String picture;
    public String access_expired;
    public DriverCarModel car;
}
