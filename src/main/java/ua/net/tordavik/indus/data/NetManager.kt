/*
 * Checks for an active network through the system connectivity service. On Android 6.0 and newer
 * it inspects the active network's transports, and on older versions it reads the legacy active
 * network type.
 */
package ua.net.tordavik.indus.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

//Класс для выяснения есть ли подключение к интернету
class NetManager(private val applicationContext: Context) {

    //Метод проверки активного интернет-подключения для любой версии системы
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean? {
        // If the service or the active network is missing, result stays false and is returned.
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        var result = false

        // Проверяем, является ли версия Android 6.0 (API 23) или выше
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            connectivityManager?.let {  cm ->
                cm.getNetworkCapabilities(cm.activeNetwork)?.let {
                    // when(true) runs the first branch whose test is true, so wifi, cellular or
                    // ethernet returns true at once and any other transport falls through to
                    // false.
                    when(true){
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                        it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true
                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return true
                        else -> {}
                    }
                }
            }

        } else  {
            connectivityManager?.let {
                it.activeNetworkInfo ?.let{
                    // The older path accepts only wifi and mobile types, so ethernet reports false
                    // here.
                    if (it.type==ConnectivityManager.TYPE_WIFI) result= true
                    else if (it.type==ConnectivityManager.TYPE_MOBILE) result= true
                }
            }
        }

        // Возвращаем результат проверки
        return result
    }
}
