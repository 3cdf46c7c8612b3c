/*
 * Immutable view setting holding one courseWareTag flag, with no default value.
 */
package live.info

data class ViewConfig(val courseWareTag: Boolean)
