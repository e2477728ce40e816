package ua.net.tordavik.indus.data

import ua.net.tordavik.indus.Model.retro.ApiNet

/**
 * Each request creates a new ApiNet instance.
 */
class SkuRemoteData {
    //Класс работы с удаленными данными

    fun getData(sku: String, callback:SkuRemoteDataCallback){
        ApiNet().GetSKU(sku, callback)
        //TODO Возможно стоит использовать интерфейс ApiNet не напрямую, а через локальное хранилище данных
    }
}
