package ua.net.tordavik.indus.data

/**
 * Has no members yet.
 */
class SkuLocalData {
    //TODO Методы работы с локальной базой данных для просмотра запрашиваемых данных
}
