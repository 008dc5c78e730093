package app.util

import xf.m_2
import zf.e_2

/**
 * Walks depth-first without recursion: a on entry, b on exit, descending via f(0) while g() > 0
 * and climbing via c.
 */
fun traverse(visitor: e_2, root: m_2) {
    var node: m_2? = root
    var depth = 0

    while (node != null) {
        visitor.a(node, depth)
        if (node.g() > 0) {
            node = node.f(0)
            depth++
        } else {
            while (node!!.q() == null && depth > 0) {
                visitor.b(node, depth)
                node = node.c
                depth--
            }
            visitor.b(node!!, depth)
            // Stop at root so its own q() is never followed.
            if (node == root) break
            node = node.q()
        }
    }
}

fun checkArgument(value: Boolean) {
    if (!value) {
        throw IllegalArgumentException()
    }
}

fun String.toHttps(): String {
    // Check if the string starts with "http" or "https"
    return if (!this.startsWith("http")) "https:$this" else this
}

fun String.toTmdbUrl(): String {
    return if (this.contains("themoviedb.org")) this.toHttps() else "https://www.themoviedb.org$this"
}

/**
 * Rethrows only these fatal types; any other throwable returns normally.
 */
fun rethrowFatal(e: Throwable) {
    when (e) {
        is VirtualMachineError -> throw e
        is ThreadDeath -> throw e
        is LinkageError -> throw e
    }
}
