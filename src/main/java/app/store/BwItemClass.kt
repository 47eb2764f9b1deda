/*
 * One bwDB row: phone, integer type, a mutable name and an optional comment.
 */
package app.store

data class BwItemClass(val phone: String, val type: Int, var name: String, val comment: String? = null)
