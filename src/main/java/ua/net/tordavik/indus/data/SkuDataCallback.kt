package ua.net.tordavik.indus.data

import ua.net.tordavik.indus.Model.retro.OthersResultModel

/**
 * Receives only the results part of a successful response.
 */
interface SkuDataCallback {
    //Интерфейс возврата данных по продукту
    //TODO Может быть стоит использовать Kotlin flow
    fun OnDataReady(data: OthersResultModel //Возвращает результат - Model
    )
}
