/*
 * Rewrites an image file in place so its pixels are upright. It reads the EXIF orientation,
 * decodes the file, rotates the bitmap, optionally shrinks it to fit 200x200 and recompresses it
 * as JPEG over the same path. Decoding must finish before the output stream opens, because opening
 * it truncates the file. The tag is then rewritten so viewers do not rotate the pixels again.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.text.format.Formatter
import java.io.File
import java.io.FileOutputStream
import timber.log.Timber

object ImageOrientationFixer {
	@JvmStatic
	fun fixOrientation(file: File, app: Context, scale: Boolean) {
		Timber.d("File size before ${Formatter.formatShortFileSize(app, file.length())}")
		val inputStream = app.contentResolver.openInputStream(Uri.fromFile(file))
		// A null stream, a missing tag or a non-numeric tag all fall back to normal orientation.
		val orientation = inputStream?.use {
			val exif = androidx.exifinterface.media.ExifInterface(it)
			exif.getAttribute(ExifInterface.TAG_ORIENTATION)?.toIntOrNull() ?: ExifInterface.ORIENTATION_NORMAL
		} ?: ExifInterface.ORIENTATION_NORMAL
		// Only the three pure rotations map to an angle; every other value leaves the pixels as
		// they are.
		val rotate: Int = when (orientation) {
			ExifInterface.ORIENTATION_ROTATE_90 -> 90
			ExifInterface.ORIENTATION_ROTATE_180 -> 180
			ExifInterface.ORIENTATION_ROTATE_270 -> 270
			else -> 0
		}

		Timber.d("Image rotation was $orientation")
		val tempBitmap = BitmapFactory.decodeFile(file.path)
		val matrix = Matrix()
		matrix.setRotate(rotate.toFloat(), tempBitmap.width / 2f, tempBitmap.height / 2f)
		val rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.width, tempBitmap.height, matrix, true)

		FileOutputStream(file).use { stream ->
			val outputBitmap: Bitmap = if (scale) {
				// Fit within 200x200, keeping the aspect ratio
				val ratio = rotatedBitmap.width.toFloat() / rotatedBitmap.height

				val width: Int
				val height: Int

				// Compares the ratio against 1, the box's own ratio. A 3000x4000 portrait gives
				// 0.75 and becomes 150x200, 4000x3000 becomes 200x150, and a square takes the else
				// branch at 200x200.
				if (200 / 200f > ratio) {
					width = (200 * ratio).toInt()
					height = 200
				} else {
					width = 200
					height = (200 / ratio).toInt()
				}
				Bitmap.createScaledBitmap(rotatedBitmap, width, height, true)
			} else {
				rotatedBitmap
			}
			outputBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
		}
		rotatedBitmap.recycle()
		tempBitmap.recycle()
		// Reads the EXIF data from the newly written file and stores the orientation still to apply:
		// normal once the pixels are rotated, else the one found before.
		val exif = ExifInterface(file.toString())
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, (if (rotate == 0) orientation else ExifInterface.ORIENTATION_NORMAL).toString())
		exif.saveAttributes()
		Timber.d("File size after ${Formatter.formatShortFileSize(app, file.length())}")
	}
}
