/*
 * Models an APDU command as an optional header, an optional data block of up to 256 bytes and an
 * optional Le byte. It can pass through a Parcel or be flattened to raw bytes by toByteArray.
 * Header, data and Le are parceled and read back in that order. readFromParcel assigns data
 * through the checked setter, so reading a parcel that carries more than 256 data bytes throws
 * IllegalArgumentException.
 */
package com.alnolix.android.device.common.apdu

import android.os.Parcel
import android.os.Parcelable
import java.nio.ByteBuffer

class ApduRequest() : Parcelable {

    /** the request header */
    var header: ApduHeader? = null

    /**
     * The request data block or null if not needed
     * @throws IllegalArgumentException - if data is larger than 256 bytes.
     */
    var data: ByteArray? = null
        set(value) {
            require(value == null || value.size <= MAX_APDU_SIZE) { "Data block size must not exceed $MAX_APDU_SIZE bytes" }
            field = value
        }

    /**
     * The expected data length returned by the card or null if not needed.
     */
    var Le: Byte? = null

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(header, flags)
        parcel.writeByteArray(data)
        // writeValue records a type tag, so a null Le survives the round trip and the safe cast in
        // readFromParcel reads it back as null.
        parcel.writeValue(Le)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        header = parcel.readParcelable(ApduHeader::class.java.classLoader)
        data = parcel.createByteArray()
        Le = parcel.readValue(Byte::class.java.classLoader) as? Byte
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApduRequest

        if (header != other.header) return false
        if (!data.contentEquals(other.data)) return false
        if (Le != other.Le) return false

        return true
    }

    override fun hashCode(): Int {
        var result = header?.hashCode() ?: 0
        result = 31 * result + (data?.contentHashCode() ?: 0)
        result = 31 * result + (Le ?: 0)
        return result
    }

    fun toByteArray(): ByteArray {
        val header = header
        val data = data
        // One byte is added for the Lc length prefix whenever data is present, and one more for Le
        // when it is set. A null header still takes four bytes, which are written as zeros.
        val byteBuffer = ByteBuffer.allocate((header?.length ?: ApduHeader.HEADER_LENGTH) +
                (if (data != null) data.size+1 else 0) +
                        (if (Le == null) 0 else 1) )
        byteBuffer.put(header?.cla ?: 0x00 )
        byteBuffer.put(header?.ins ?: 0x00 )
        byteBuffer.put(header?.p1 ?: 0x00 )
        byteBuffer.put(header?.p2 ?: 0x00 )
        data?.let {
            // A 256-byte block cannot state its length in one byte, so its length is written as 0.
            // Example: header 00 A4 04 00, 7 data bytes and Le 0 give 13 bytes: the header, then
            // 07, the data, and 00.
            byteBuffer.put((if (it.size != MAX_APDU_SIZE) it.size else 0).toByte() )
            byteBuffer.put(it)
        }
        Le?.let { byteBuffer.put(it) }
        return byteBuffer.array()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApduRequest> = object : Parcelable.Creator<ApduRequest> {
            override fun createFromParcel(parcel: Parcel): ApduRequest {
                return ApduRequest(parcel)
            }

            override fun newArray(size: Int): Array<ApduRequest?> {
                return arrayOfNulls(size)
            }
        }

        private const val MAX_APDU_SIZE = 256
    }
}
