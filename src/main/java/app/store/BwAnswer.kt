/*
 * Pairs an integer status with a who string as one immutable value.
 */
package app.store

data class BwAnswer(
    val status: Int,
    val who: String
)
