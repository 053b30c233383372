/*
 * Runs a block with the string only when it is neither null nor empty.
 */
package pager

internal fun String?.invokeIfNotEmpty(block: (String) -> Unit) {
    if (!this.isNullOrEmpty()) block(this)
}
