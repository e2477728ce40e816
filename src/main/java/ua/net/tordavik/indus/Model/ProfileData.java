/*
 * Holds the signed-in user's profile and session token in static fields, so one copy is shared by
 * the whole process.
 */
package ua.net.tordavik.indus.Model;

import java.util.Date;

public class ProfileData {
    public static Date expired;
    public static String token;
    public static long user_id;
    public static String phone;
    public static String car_model;
    public static String car_number;
    public static String car_color;
    public static String last_name;
    public static String first_name;
    public static String middle_name;
    public static String picture;
}
