/*
 * Compares a region of two strings, case-sensitively unless ignoreCase is set, using Kotlin's
 * regionMatches.
 */
@file:JvmName("m")

package b.g

public fun a(text: String, thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean
{
	if (!ignoreCase)
		return text.regionMatches(thisOffset, other, otherOffset, length)
	else
		return text.regionMatches(thisOffset, other, otherOffset, length, ignoreCase)
}
