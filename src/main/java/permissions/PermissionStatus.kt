/*
 * Pairs mutable lists of granted and denied permission names, both starting empty.
 */
package permissions

data class PermissionStatus(var granted: MutableList<String> = ArrayList(),var denied:MutableList<String> = ArrayList())
