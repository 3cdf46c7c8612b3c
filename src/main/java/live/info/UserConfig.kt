/*
 * Per-user live room setting: whether raise-hand is switched on.
 */
package live.info

data class UserConfig(val isRaiseHandOn: Boolean)
