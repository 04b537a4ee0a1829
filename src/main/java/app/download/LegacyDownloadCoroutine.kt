/*
 * Downloads the attendance CSV for the dialog's collection and member into the public Downloads
 * folder through a plain file path. It then asks the media scanner to index the file and stores a
 * FileProvider URI for it on the dialog. The file name and MIME type come from the caller.
 */
package app.download

import android.media.MediaScannerConnection
import android.os.Environment
import androidx.core.content.FileProvider
import app.network.call.ConfigRepository
import com.obveren.attendance.self.dialogs.dia_download.DialogDownload
import java.io.File
import okio.buffer
import okio.sink

suspend fun legacyDownloadCoroutine(
    dialog: DialogDownload,
    fileName: String,
    mimeType: String
){

    val apiService = ConfigRepository.apiService

    val collectionId = dialog.navArgs.collectionId
    val memberId = dialog.navArgs.memberId

    val response =
        apiService.exportAttendanceCsv(
            collectionId = collectionId,
            memberId = memberId
        )

    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    val file = File(dir, fileName)
    // If a file with this name already exists, opening the sink overwrites it rather than creating
    // a second copy.
    val sink = file.sink().buffer()

    // The whole response is streamed before closing; use closes the sink on a failure too.
    sink.use { it.writeAll(response.source()) }

    // A null callback means nothing waits for the scan, so fileUri is set before indexing
    // finishes.
    MediaScannerConnection.scanFile(
        dialog.context, arrayOf(file.absolutePath), arrayOf(mimeType), null
    )

    // The authority must match a FileProvider declared for the app, or getUriForFile throws.
    dialog.fileUri =
        FileProvider.getUriForFile(
            dialog.requireContext(),
            "com.obveren.attendance.self.fileprovider",
            file
        )

}
