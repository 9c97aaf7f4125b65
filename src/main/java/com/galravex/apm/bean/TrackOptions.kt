/*
 * An immutable pair of nullable ids, exposed to Java as plain fields.
 */
package com.galravex.apm.bean

class TrackOptions(@JvmField val userId: String?, @JvmField val serverId: String?)
