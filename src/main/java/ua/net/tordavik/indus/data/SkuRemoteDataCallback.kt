package ua.net.tordavik.indus.data

import ua.net.tordavik.indus.Model.retro.OthersModel

/**
 * Receives the whole server response, status included, before SkuData filters it.
 */
interface SkuRemoteDataCallback //Интерфейс данных, полученных из интернета
    //по наименованию продукта
{
    fun OnDataReady(data:OthersModel
                    //Используем модель, пришедшую с сервера
    )
}
