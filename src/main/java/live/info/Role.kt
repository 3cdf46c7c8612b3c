/*
 * A room member's ids and role type, as listed in IMGroupInfo.roleList.
 */
package live.info

data class Role(val uid: String, val bsyUid: String, val roleType: Int)
