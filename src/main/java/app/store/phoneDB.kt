/*
 * One imported JSON element for mainDB. The first character of data becomes its type.
 */
package app.store

data class phoneDB(
        val id: String,
        val phone: String,
        val data: String,
        val company: String
)
