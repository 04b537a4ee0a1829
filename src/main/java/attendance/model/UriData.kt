/*
 * Pairs a file URI with whether that file was compressed.
 */
package attendance.model

import android.net.Uri

data class UriData(val uri: Uri, val isCompressed: Boolean)
