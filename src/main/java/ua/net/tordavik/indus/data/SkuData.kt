package ua.net.tordavik.indus.data

import android.content.Context
import ua.net.tordavik.indus.Model.retro.OthersModel

/**
 * Picks the remote source when online; the local branch does nothing yet.
 */
class SkuData (context: Context) {
    //Класс работы с данными по SKU

    private val netManager = NetManager(context) //Создание экземпляра класса общей проверки сеть/не сеть
    private val remoteData = SkuRemoteData() //создание экземпляра класса работы с удаленными данными
    //Создание экземпляров класса работы с локальными данными
    private val localData= SkuLocalData()//TODO класс работы с локальными данными

    fun getData(sku: String, callback: SkuDataCallback) {
        // isConnected returns Boolean?, so the result is compared with true explicitly.
        val isOnline = netManager.isConnected()//Проверка интернета
        // Offline, the callback is never called.
        if (isOnline == true) remoteData.getData(sku, object : SkuRemoteDataCallback {
            override fun OnDataReady(data: OthersModel) {
                // Only status "success" is passed on; any other or null status drops the response
                // without calling the callback.
                when(data.status){
                    //TODO использовать коды ошибок. Пока не используется
                    "success" -> callback.OnDataReady(data.results)
                }
            }
        })
        else {
            //TODO Реализовать работу на локальных данных
        }
    }
}
