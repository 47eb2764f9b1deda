// Stand-in for an outside library's obfuscated callback type h.a.f.c_2, which can't be had: only d,
// which FunctionCallback implements.
package h.a.f

interface c_2<T> {
    fun d(o: T)
}
