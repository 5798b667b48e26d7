/*
 * Builds the parameter maps for category lookups and paged lists, and hands out one shared
 * AppConfig through getInstance.
 */
package app.settings

import java.util.HashMap

class AppConfig {

    /** محدودیت پیش‌فرض برای لیست‌ها */
    val defaultLimit = 10

    /** پارامترهای دسته‌بندی */
    fun buildCategoryParams(parent: String, id: String): HashMap<String, String> {
        return hashMapOf(
            "category" to parent,
            "id" to id
        )
    }

    /** پارامترهای صفحه‌بندی */
    fun buildPagedParams(parent: String, page: Int): HashMap<String, String> {
        // The limit is always defaultLimit, so page 2 of "x" gives category=x, page=2, limit=10.
        return hashMapOf(
            "category" to parent,
            "page" to page.toString(),
            "limit" to defaultLimit.toString()
        )
    }

    companion object {
        /**
         * Created eagerly, so getInstance only builds a new one if instance was set back to null.
         */
        private var instance: AppConfig? = AppConfig()

        fun getInstance(): AppConfig {
            if (instance == null) {
                instance = AppConfig()
            }
            return instance!!
        }
    }
}
