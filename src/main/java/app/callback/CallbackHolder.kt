package app.callback

import e.q.u.c_2

/**
 * Holds a Kotlin function for use as a c_2.b listener.
 */
class CallbackHolder(@JvmField val action: () -> Unit) : c_2.b
