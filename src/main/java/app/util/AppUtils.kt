package app.util

import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor

/**
 * Walks depth-first without recursion: head on entry, tail on exit, descending via childNode(0)
 * while childNodeSize() > 0 and climbing via parentNode().
 */
fun traverse(visitor: NodeVisitor, root: Node) {
    var node: Node? = root
    var depth = 0

    while (node != null) {
        visitor.head(node, depth)
        if (node.childNodeSize() > 0) {
            node = node.childNode(0)
            depth++
        } else {
            while (node!!.nextSibling() == null && depth > 0) {
                visitor.tail(node, depth)
                node = node.parentNode()
                depth--
            }
            visitor.tail(node!!, depth)
            // Stop at root so its own nextSibling() is never followed.
            if (node == root) break
            node = node.nextSibling()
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

@JvmName("toHttpsOf") fun toHttps(url: String): String = url.toHttps()

fun String.toTmdbUrl(): String {
    return if (this.contains("themoviedb.org")) this.toHttps() else "https://www.themoviedb.org$this"
}

@JvmName("toTmdbUrlOf") fun toTmdbUrl(link: String): String = link.toTmdbUrl()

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
