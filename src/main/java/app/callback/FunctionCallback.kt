package app.callback

import h.a.f.c_2

/**
 * Adapts a Kotlin function to the c_2 callback interface.
 */
class FunctionCallback(@JvmField val function: (Any?) -> Unit) :
    c_2<Any?> {
    /**
     * Passes the value to the wrapped function unchanged.
     */
    override fun d(o: Any?) {
        function.invoke(o)
    }
}
