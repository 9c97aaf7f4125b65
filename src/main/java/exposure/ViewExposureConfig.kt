/*
 * Exposure settings; a null areaRatio makes the check require full visibility.
 */
package exposure

data class ViewExposureConfig(val areaRatio: Float? = null,
                              val visualDiagnosis: Boolean? = false)
