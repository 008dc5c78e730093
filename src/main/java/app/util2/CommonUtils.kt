/*
 * Gathers static helpers: a Firebase storage accessor, a cost-based chooser among six text modes,
 * a random user-agent picker and argument checks that throw IllegalArgumentException.
 * pickBreakCode keeps fractional per-mode costs in a six-slot array and hands them to findMinimum,
 * which rounds them up and flags the cheapest modes. Its character classes come from isDigit,
 * isHighLatin, isWordChar and isSpecialChar. randomUserAgent reads the UserAgentData tables, and
 * the object keeps no mutable state.
 */
package app.util2

import app.useragent.UserAgentData
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import kotlin.math.ceil

object CommonUtils {
    /**
     * Extension property that ignores its Firebase receiver and returns the default
     * FirebaseStorage instance.
     */
    @JvmStatic
    val Firebase.storage: FirebaseStorage
        get() = FirebaseStorage.getInstance()

    /**
     * Returns the mode to switch to for the text starting at [start], given [currentMode].
     */
    @JvmStatic
    fun pickBreakCode(
        text: CharSequence,
        start: Int,
        currentMode: Int
    ): Int {
        // Nothing is left to scan, so the mode stays as it is.
        if (start >= text.length) return currentMode // all done.
        // Running cost of each mode in fractional units; the current mode starts at 0, and every
        // other mode pays a switch cost of 1 (1.25 for mode 5) from mode 0, or 2 (2.25) from any
        // other mode.
        val to = FloatArray(6)
        if (currentMode == 0) {
            to[0] = 0.0f
            to[1] = 1.0f
            to[2] = 1.0f
            to[3] = 1.0f
            to[4] = 1.0f
            to[5] = 1.25f
        } else {
            to[0] = 1f
            to[1] = 2f
            to[2] = 2f
            to[3] = 2f
            to[4] = 2f
            to[5] = 2.25f
            to[currentMode] = 0.0f
        }

        var pos = start
        while (pos < text.length) {
            val ch = text[pos]
            pos++
            if (isDigit(ch))
                // Mode 0 packs two digits per unit; any other character first rounds the cost up
                // to a whole unit, then adds 1, or 2 for a 0x80 to 0xFF character.
                to[0] += 1f / 2f
            else if (isHighLatin(ch)) {
                to[0] = ceil(to[0])
                to[0] += 2f
            } else {
                to[0] = ceil(to[0])
                to[0] += 1f
            }
            // Modes 1 and 2 differ only in whether uppercase or lowercase letters fall in the
            // cheap class.
            if (ch == ' ' || ch in '0'..'9' || ch in 'A'..'Z')
                to[1] += 2f / 3f
            else if (isHighLatin(ch))
                to[1] += 8f / 3f
            else
                to[1] += 4f / 3f
            if (ch == ' ' || ch in '0'..'9' || ch in 'a'..'z')
                to[2] += 2f / 3f
            else if (isHighLatin(ch))
                to[2] += 8f / 3f
            else
                to[2] += 4f / 3f
            if (isWordChar(ch))
                to[3] += 2f / 3f
            else if (isHighLatin(ch))
                to[3] += 13f / 3f
            else
                to[3] += 10f / 3f
            // ' '..'^' is the ASCII range 0x20 to 0x5E.
            if (ch in ' '..'^')
                to[4] += 3f / 4f
            else if (isHighLatin(ch)) {
                to[4] += 17f / 4f
            } else {
                to[4] += 13f / 4f
            }
            to[5] += 1f

            // Early decision after at least four characters. Example from mode 0 on "1234": to =
            // [2, 3.67, 3.67, 3.67, 4, 5.25], rounded cur = [2, 4, 4, 4, 4, 6], so cur[0] is
            // strictly lowest and 0 is returned.
            if (pos - start >= 4) {
                // compute the crossover point.
                val cur = IntArray(6)
                val mode = ByteArray(6)
                findMinimum(to, cur, Integer.MAX_VALUE, mode)
                var modes = 0
                var i = 0
                while (i < 6) {
                    modes += mode[i]
                    i++
                }
                if (cur[0] < cur[5] && cur[0] < cur[1] && cur[0] < cur[2] && cur[0] < cur[3] && cur[0] < cur[4]) {
                    return 0
                }
                // Mode 5 wins when it is cheaper than mode 0 or when none of modes 1 to 4 ties for
                // the minimum.
                if (cur[5] < cur[0] || mode[1].toInt() + mode[2] + mode[3] + mode[4] == 0)
                    return 5
                // A minimum held by one mode alone, 4, 2 or 3, returns that mode.
                if (modes == 1 && mode[4].toInt() > 0)
                    return 4
                if (modes == 1 && mode[2].toInt() > 0)
                    return 2
                if (modes == 1 && mode[3].toInt() > 0)
                    return 3
                // Mode 1 must beat modes 0, 5, 4 and 2 by more than one whole unit; a tie with
                // mode 3 is settled by scanning the following characters.
                if (cur[1] + 1 < cur[0] && cur[1] + 1 < cur[5]
                    && cur[1] + 1 < cur[4] && cur[1] + 1 < cur[2]
                ) {
                    if (cur[1] < cur[3])
                        return 1
                    else if (cur[1] == cur[3]) {
                        // look ahead: a special char before the next non-word char decides for mode 3
                        for (i in pos + 1 until text.length) {
                            val sch = text[i]
                            if (isSpecialChar(sch))
                                return 3
                            if (!isWordChar(sch))
                                break
                        }
                        return 1
                    }
                }
            }
        }
        // The text ended without an early decision, so the final rounded costs decide; mode 0 wins
        // any tie it is part of, and ties among other modes fall to mode 1.
        val cur = IntArray(6)
        val mode = ByteArray(6)
        val crossover = findMinimum(to, cur, Integer.MAX_VALUE, mode)
        var modes = 0
        var i = 0
        while (i < 6) {
            modes += mode[i]
            i++
        }
        if (cur[0] == crossover)
            return 0
        if (modes == 1 && mode[5].toInt() > 0)
            return 5
        if (modes == 1 && mode[4].toInt() > 0)
            return 4
        if (modes == 1 && mode[2].toInt() > 0)
            return 2
        if (modes == 1 && mode[3].toInt() > 0)
            return 3
        return 1
    }

    @JvmStatic
    fun isSpecialChar(ch: Char): Boolean {
        return ch == '\r' || ch == '*' || ch == '>'
    }

    @JvmStatic
    fun randomUserAgent(): String {
        // r is uniform in [0, 100); frequencies are added up as percentages in the map's iteration
        // order, and the first browser whose running total reaches r is chosen.
        val r = Math.random() * 100
        var cumulative = 0.0
        var userBrowser: String? = null
        for ((key, value) in UserAgentData.browserFrequencies) {
            cumulative += value
            if (r <= cumulative) {
                userBrowser = key
                break
            }
        }

        // If the totals never reach r, or the map is empty, Chrome is used.
        val browser = userBrowser ?: "Chrome"
        var arrayOfUserAgents = UserAgentData.uaMap[browser]
        // Fallback if null
        if (arrayOfUserAgents == null) {
            // A browser without a uaMap entry yields this one-element array, so its single element
            // is returned.
            arrayOfUserAgents = arrayOf("")
        }
        // floor(random × size) gives a uniform index from 0 to size − 1.
        val random = Math.floor(Math.random() * arrayOfUserAgents.size).toInt()
        return arrayOfUserAgents[random]
    }

    @JvmStatic
    fun isWordChar(ch: Char): Boolean {
        // Space, digits, uppercase letters and the special characters; this is the cheap class of
        // mode 3.
        return isSpecialChar(ch) || ch == ' ' || ch in '0'..'9' || ch in 'A'..'Z'
    }

    /**
     * Rounds the costs in [to] up into [cur], flags in [mode] the modes at the minimum and returns that minimum.
     */
    @JvmStatic
    fun findMinimum(
        to: FloatArray,
        cur: IntArray,
        initialMin: Int,
        mode: ByteArray
    ): Int {
        var min = initialMin
        // Flags are cleared here and on every new lower minimum, so only the indices equal to the
        // final minimum stay flagged; cur and mode need at least six slots.
        java.util.Arrays.fill(mode, 0.toByte())
        var i = 0
        while (i < 6) {
            // Example: to = [2, 3.67, 3.67, 3.67, 4, 5.25] gives cur = [2, 4, 4, 4, 4, 6], only
            // mode[0] flagged, and a return value of 2.
            cur[i] = ceil(to[i]).toInt()
            if (min > cur[i]) {
                java.util.Arrays.fill(mode, 0.toByte())
                min = cur[i]
            }
            if (min == cur[i])
                mode[i]++
            i += 1
        }
        return min

    }

    @JvmStatic
    fun throwIllegalCharacter(ch: Char) {
        val hex = Integer.toHexString(ch.toInt())
        // Pads the hex code to four digits: 'é' is 0xe9, so hex is "e9", pad is "00" and the
        // message ends "(0x00e9)"; a Char never needs more than four digits.
        val pad = "0000".substring(0, 4 - hex.length)
        throw IllegalArgumentException("Illegal character: " + ch + " (0x" + pad + hex + ")")
    }

    @JvmStatic
    fun isDigit(ch: Char): Boolean {
        return ch in '0'..'9'
    }

    @JvmStatic
    fun isHighLatin(ch: Char): Boolean {
        // Inclusive range 0x80 to 0xFF, the upper half of Latin-1.
        return ch >= '\u0080' && ch <= '\u00FF'
    }

    /**
     * Each check below throws IllegalArgumentException: failIf on true, checkCondition and
     * requireTrue on false, requireNonEmpty on null or empty text.
     */
    @JvmStatic
    fun requireNonNull(obj: Any?) {
        if (obj == null)
            throw IllegalArgumentException("Object must not be null")
    }

    @JvmStatic
    fun requireNonNull(obj: Any?, message: String?) {
        if (obj == null)
            throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun failIf(fail: Boolean, message: String?) {
        if (fail)
            throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun requireNonEmpty(obj: String?) {
        if (obj == null || obj.isEmpty())
            throw IllegalArgumentException("String must not be empty")
    }

    @JvmStatic
    fun requireNonEmpty(obj: String?, message: String?) {
        if (obj == null || obj.isEmpty())
            throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun checkCondition(b: Boolean, message: String?) {
        if (!b)
            throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun requireTrue(b: Boolean) {
        if (!b)
            throw IllegalArgumentException("Must be true")
    }
}
