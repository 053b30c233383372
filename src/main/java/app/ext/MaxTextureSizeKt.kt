/*
 * Computes the GL maximum texture size once, on first access, and caches it.
 */
package app.ext

private val maxTextureSizeLazy = lazy(MaxTextureSizeQuery)

fun getMaxTextureSize() = maxTextureSizeLazy.value
