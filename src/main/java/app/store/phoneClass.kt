/*
 * Phone record passed between mainDB and RecentCalls. Only timestamp is optional, and it defaults
 * to null.
 */
package app.store

data class phoneClass(
        var phone: String,
        val date: String,
        var company: String,
        var type: String,
        var typeData: String,
        var timestamp: String? = null
)
