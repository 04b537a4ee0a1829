package app.download

import android.media.MediaScannerConnection
import android.os.Environment
import androidx.core.content.FileProvider
import app.network.call.ConfigRepository
import com.obveren.attendance.self.dialogs.dia_download.DialogDownload
import java.io.File
import okio.buffer
import okio.sink

/**
 * Writes the CSV export straight into the public Downloads directory, then exposes it through the
 * FileProvider.
 */
suspend fun legacyDownloadCoroutine(
    thisDownloadDialog: DialogDownload,
    thisFileName: String,
    thisMimeType: String
){

    val thisApiService = ConfigRepository.apiService

    val thisCollectionId = thisDownloadDialog.navArgs.collectionId
    val thisMemberId = thisDownloadDialog.navArgs.memberId

    val thisResponse =
        thisApiService.exportAttendanceCsv(
            collectionId = thisCollectionId,
            memberId = thisMemberId
        )

    val thisDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    // An existing file with the same name is overwritten.
    val thisFile = File(thisDir, thisFileName)
    val thisSink = thisFile.sink().buffer()

    // The whole response is streamed before closing; use closes the sink on a failure too.
    thisSink.use { it.writeAll(thisResponse.source()) }

    MediaScannerConnection.scanFile(
        thisDownloadDialog.context, arrayOf(thisFile.absolutePath), arrayOf(thisMimeType), null
    )

    // The authority must match the FileProvider declared by the app.
    thisDownloadDialog.fileUri =
        FileProvider.getUriForFile(
            thisDownloadDialog.requireContext(),
            "com.obveren.attendance.self.fileprovider",
            thisFile
        )

}
