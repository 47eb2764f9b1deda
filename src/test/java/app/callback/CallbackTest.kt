/*
 * Checks that FunctionCallback hands the value given to d to its lambda, and that CallbackHolder
 * keeps its lambda as action, in call order.
 */
package app.callback

import org.junit.Assert.assertEquals
import org.junit.Test

class CallbackTest {
    @Test
    fun adaptersHandOnValueAndKeepAction() {
        val received = mutableListOf<Any?>()
        val callback: h.a.f.c_2<Any?> = FunctionCallback { received.add(it) }
        callback.d("value")

        val listener: e.q.u.c_2.b = CallbackHolder { received.add("action") }
        (listener as CallbackHolder).action()

        assertEquals(listOf("value", "action"), received)
    }
}
