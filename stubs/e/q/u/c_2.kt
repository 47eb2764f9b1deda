// Stand-in for an outside library's obfuscated type e.q.u.c_2, which can't be had: only the nested
// listener interface b that CallbackHolder implements.
package e.q.u

interface c_2 {
    interface b
}
