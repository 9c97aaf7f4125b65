/*
 * One stored row: its auto-increment id and the record's JSON text.
 */
package com.galravex.lib.db.track

data class TrackLogEntity(val id: Long, val paramJson: String)
