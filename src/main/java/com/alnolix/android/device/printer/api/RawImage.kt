package com.alnolix.android.device.printer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * This class wraps the pixel's information of an image.
 *
 * If needed, to prepare the pixel of an image, you can use BitmapFactory() or CameraX.ImageProxy.toBitmap() Android class, to convert an image file or a camera stream to a raw pixel buffer.
 * Here is a little code snippet to get pixels information from a Bitmap.
 *
 * #Code------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
 * fun Bitmap.toARGB8888(): ByteArray {
 *
 *     config = ARGB_8888
 *
 *     val pixels = IntArray(width * height) // 4 bytes per pixel.
 *     getPixels(pixels, 0, width, 0, 0, width, height)
 *
 *     // Retrieve a pixel buffer from the image.
 *     return ByteBuffer.allocate(pixels.size * 4).apply {
 *
 *         // Enforce the byte order of the created buffer.
 *         order(ByteOrder.BIG_ENDIAN)
 *
 *         // Set the number of 32-bit integer elements to write to the buffer.
 *         asIntBuffer().put(pixels)
 *
 *     }.array()
 * }
 *
 * @property pixels: Pixels information of an image.
 * @property pixelFormat: {@link PixelFormat} number of a pixel information.
 */
data class RawImage(
        val pixels: ByteArray? = null,
        val pixelFormat: Int = PixelFormat.ARGB_8888
) : Parcelable {

    /**
     * See {@link android.graphics.Bitmap.Config()}.
     */
    object PixelFormat {

        const val BPP1 = 0

        /**
         * Each pixel is stored using 16 bits. It holds 4 components: alpha, red, green and blue. Each component gets 4 bits of storage.
         */
        const val ARGB_4444 = 1

        /**
         * Each pixel is stored using 4 bytes. It holds 4 components: alpha, red, green and blue. Each component gets 1 byte of storage.
         */
        const val ARGB_8888 = 2

        /**
         * Each pixel is stored using 16 bits. It holds 3 components: red, green and blue. Each component gets multiple bits of storage.
         */
        const val RGB_565 = 3

    }

    /**
     * createByteArray gives null back when null was written, so an image without pixels stays null
     * after the round trip rather than becoming empty.
     */
    constructor(parcel: Parcel) : this(parcel.createByteArray(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The array is written before the format, matching the read order in the Parcel
        // constructor.
        parcel.writeByteArray(pixels)
        parcel.writeInt(pixelFormat)
    }

    override fun describeContents(): Int = 0

    /**
     * A data class would compare the array by reference, so pixel contents are compared instead;
     * two null arrays are equal, but null and empty are not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RawImage) return false

        if (pixels != null) {
            if (other.pixels == null) return false
            if (!pixels.contentEquals(other.pixels)) return false
        } else if (other.pixels != null) return false
        if (pixelFormat != other.pixelFormat) return false

        return true
    }

    /**
     * Kept consistent with equals by hashing array content, with null pixels counting as 0; for
     * example, null pixels with ARGB_8888 give 31 * 0 + 2 = 62.
     */
    override fun hashCode(): Int {
        var result = pixels?.contentHashCode() ?: 0
        result = 31 * result + pixelFormat
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RawImage> = object : Parcelable.Creator<RawImage> {
            override fun createFromParcel(parcel: Parcel): RawImage = RawImage(parcel)

            override fun newArray(size: Int): Array<RawImage?> = arrayOfNulls(size)
        }
    }
}
