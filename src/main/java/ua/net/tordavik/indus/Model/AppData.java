/*
 * Holds app-wide constants: the backend base address and the request paths appended to it, the
 * local database name and version, key names for stored settings, and a default avatar address.
 */
package ua.net.tordavik.indus.Model;

public class AppData {
    /**
     * Action paths begin with "/" and this base has no trailing slash, so concatenation gives a
     * single separator. The system property indus.backend points the app at another server.
     */
    public static final String URL_API = System.getProperty("indus.backend", "https://backend.example");

    public static final String ACTION_SUPPORT = "/api/support";

    public static final String DB_NAME = "InTax";
    public static final int DB_VERSION = 20;

    /**
     * Key names for stored settings. Each key's text equals its constant name, so the keys stay
     * distinct as long as the names do.
     */
    public static final String PREFERENCES_PHONE = "PREFERENCES_PHONE";
    public static final String PREFERENCES_PASSW = "PREFERENCES_PASSW";
    public static final String PREFERENCES_ROLE = "PREFERENCES_ROLE";
    public static final String PREFERENCES_PUSH = "PREFERENCES_PUSH";
    public static final String PREFERENCES_SCREEN = "PREFERENCES_SCREEN";
    public static final String PREFERENCES_NIGHT = "PREFERENCES_NIGHT";

    /**
     * This is a full address, not a path, so it is used as it is rather than appended to URL_API.
     */
    public static final String DEFAULT_AVATAR = "https://api.example/img/avtar-2.jpg";

    /**
     * Sign-in actions sit under /apisign, apart from the /api paths used for every other request.
     */
    public static final String ACTION_LOGIN = "/apisign/login";
    public static final String ACTION_REGISTER = "/apisign/register";
    public static final String ACTION_CONFIRM = "/apisign/confirm";
    public static final String ACTION_FORGET = "/apisign/forget";

    public static final String ACTION_GETPROFILE = "/api/currentprofile";
    public static final String ACTION_UPDATEPROFILE = "/api/updateprofile";
    public static final String ACTION_GETROUTE = "/api/getroute";

    public static final String ACTION_HISTORYCUSTOMER = "/api/historycustomer";
    public static final String ACTION_HISTORYDRIVERS = "/api/historydrivers";

    /**
     * Order paths covering creation, listing, the queue, status and the current order.
     */
    public static final String ACTION_CREATEORDER = "/api/createorder";
    public static final String ACTION_ORDERS = "/api/orders";
    public static final String ACTION_QUEUEORDERS = "/api/queueorders";
    public static final String ACTION_STATUSORDER = "/api/statusorder";
    public static final String ACTION_CURRENTORDER = "/api/currentorder";

    public static final String ACTION_CARLOCATION = "/api/carlocation";
    public static final String ACTION_JOINDRIVER = "/api/joindriver";
    public static final String ACTION_SELECTDRIVER = "/api/selectdriver";

    /**
     * Paths for withdrawing, removing and rating an order.
     */
    public static final String ACTION_REVOKEORDER = "/api/revokeorder";
    public static final String ACTION_REMOVEORDER = "/api/removeorder";
    public static final String ACTION_RATEORDER = "/api/rateorder";

    public static final String ACTION_OTHERS = "/api/others";
}
