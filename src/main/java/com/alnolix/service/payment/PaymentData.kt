/*
 * Carries one card transaction's data as a mutable Parcelable. The record holds its identity
 * (uuid), amount, currency, terminal and host fields, card details, extras and custom ECR entries.
 * writeToParcel writes every field in a fixed order; CREATOR and the Parcel constructor read the
 * fields back in that same order through readFromParcel. equals, hashCode and toString are written
 * by hand so that they cover the properties declared in the body as well as the four constructor
 * parameters.
 */
package com.alnolix.service.payment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import com.alnolix.service.customaction.CustomDataContentEcr
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale
import java.util.Objects
import java.util.UUID
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class PaymentData @JvmOverloads constructor(
    var uuid: UUID = UUID.randomUUID(),
    var action: String = EMPTY_STR,
    var amount: BigDecimal = BigDecimal.ZERO,
    var currency: Currency = Currency.getInstance(Locale.US)
) : Parcelable {

    var tid: String? = null
    var mid: String? = null
    var online: Boolean = false
    var transactionReference: String? = null
    var authorizationCode: String? = null
    var hostResponseCode: String? = null
    var stan: String? = null
    var date: String? = null
    var time: String? = null
    @EntryMode
    var entryMode: Int = ENTRY_MODE_UNKNOWN
    var maskedPan: String? = null
    var expireDate: String? = null
    var cardholderName: String? = null
    var aid: String? = null
    var applicationLabel: String? = null
    @CVM
    var cvm: Int = CVM_UNKNOWN
    /**
     * A val with a mutable set: callers add and remove entries rather than replacing the set, and
     * readFromParcel adds to it too.
     */
    val availableActions: MutableSet<String> = mutableSetOf()
    var extras: Bundle = Bundle()
    var data: List<CustomDataContentEcr> = emptyList()
    var batchNumber: String? = null
    var amountOther: BigDecimal? = null

    /**
     * Runs the primary constructor first, which sets a random UUID and the other defaults, then
     * overwrites every field from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        this.readFromParcel(parcel)
    }

    private fun readFromParcel(parcel: Parcel) {
        // A null string yields a fresh random UUID. A malformed string makes UUID.fromString throw
        // IllegalArgumentException.
        this.uuid = parcel.readString()?.let(UUID::fromString) ?: UUID.randomUUID()
        this.action = parcel.readString() ?: EMPTY_STR
        // BigDecimal(String) throws on null. writeToParcel always writes a plain string here, so
        // 12.50 comes back as 12.50 with scale 2.
        this.amount = BigDecimal(parcel.readString())
        // Currency.getInstance throws IllegalArgumentException for a code it does not know.
        this.currency = Currency.getInstance(parcel.readString())
        this.tid = parcel.readString()
        this.mid = parcel.readString()
        // Only the byte 1 reads as true; any other byte reads as false.
        this.online = parcel.readByte() == 1.toByte()
        this.transactionReference = parcel.readString()
        this.authorizationCode = parcel.readString()
        this.hostResponseCode = parcel.readString()
        this.stan = parcel.readString()
        this.date = parcel.readString()
        this.time = parcel.readString()
        this.entryMode = parcel.readInt()
        this.maskedPan = parcel.readString()
        this.expireDate = parcel.readString()
        this.cardholderName = parcel.readString()
        this.aid = parcel.readString()
        this.applicationLabel = parcel.readString()
        this.cvm = parcel.readInt()
        // The set is empty at this point, so it ends up holding exactly the written entries, with
        // duplicates collapsed.
        this.availableActions += parcel.createStringArrayList() ?: emptyList()
        this.extras = parcel.readBundle(PaymentData::class.java.classLoader) ?: Bundle.EMPTY
        // Each element is cast to CustomDataContentEcr, so any other Parcelable type in the array
        // throws ClassCastException.
        this.data =
            parcel.readParcelableArray(CustomDataContentEcr::class.java.classLoader)
                ?.map { it as CustomDataContentEcr }
                ?: emptyList()
        this.batchNumber = parcel.readString()
        // A null written for amountOther is read back as BigDecimal zero, not as null.
        this.amountOther = BigDecimal(parcel.readString() ?: "0")
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match readFromParcel field for field. Adding, removing or moving a
     * field on one side only shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.uuid.toString())
        parcel.writeString(this.action)
        // toPlainString writes no exponent, so BigDecimal(String) on the reading side gets digits
        // such as "1000" rather than "1E+3".
        parcel.writeString(this.amount.toPlainString())
        parcel.writeString(this.currency.currencyCode)
        parcel.writeString(this.tid)
        parcel.writeString(this.mid)
        parcel.writeByte(if (this.online) 1 else 0)
        parcel.writeString(this.transactionReference)
        parcel.writeString(this.authorizationCode)
        parcel.writeString(this.hostResponseCode)
        parcel.writeString(this.stan)
        parcel.writeString(this.date)
        parcel.writeString(this.time)
        parcel.writeInt(this.entryMode)
        parcel.writeString(this.maskedPan)
        parcel.writeString(this.expireDate)
        parcel.writeString(this.cardholderName)
        parcel.writeString(this.aid)
        parcel.writeString(this.applicationLabel)
        parcel.writeInt(this.cvm)
        parcel.writeStringList(this.availableActions.toList())
        parcel.writeBundle(this.extras)
        // Each element is written with flags 0.
        parcel.writeParcelableArray(this.data.toTypedArray(), 0)
        parcel.writeString(this.batchNumber)
        parcel.writeString(this.amountOther?.toPlainString())
    }

    /**
     * BigDecimal compares with equals here, so an amount of 1.0 is not equal to 1.00 because their
     * scales differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other == null || other !is PaymentData) return false
        return other.uuid == uuid &&
            other.action == action &&
            other.amount == amount &&
            other.currency == currency &&
            other.tid == tid &&
            other.mid == mid &&
            other.online == online &&
            other.transactionReference == transactionReference &&
            other.authorizationCode == authorizationCode &&
            other.hostResponseCode == hostResponseCode &&
            other.stan == stan &&
            other.date == date &&
            other.time == time &&
            other.entryMode == entryMode &&
            other.maskedPan == maskedPan &&
            other.expireDate == expireDate &&
            other.cardholderName == cardholderName &&
            other.aid == aid &&
            other.applicationLabel == applicationLabel &&
            other.cvm == cvm &&
            other.availableActions == availableActions &&
            other.extras == extras &&
            other.data == data &&
            other.batchNumber == batchNumber &&
            other.amountOther == amountOther
    }

    /**
     * Hashes the same fields that equals compares. Every field is mutable, so changing any of them
     * changes the hash, and an instance changed while it sits in a hash set or map can no longer
     * be found there.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            uuid,
            action,
            amount,
            currency,
            tid,
            mid,
            online,
            transactionReference,
            authorizationCode,
            hostResponseCode,
            stan,
            date,
            time,
            entryMode,
            maskedPan,
            expireDate,
            cardholderName,
            aid,
            applicationLabel,
            cvm,
            availableActions,
            extras,
            data,
            batchNumber,
            amountOther
        )
    }

    override fun toString(): String {
        // super.toString() uses the overridden hashCode, giving
        // "objRef=[com.alnolix.service.payment.PaymentData@" followed by that hash in hex.
        val notNullStr = StringBuilder("objRef=[" + super.toString() + "]")

        // Appends only fields that carry a value.
        fun appendField(value: Any?, name: String) {
            if (value != null) {
                notNullStr.append("\n $name= $value")
            }
        }

        // uuid, action, amount, currency, online, entryMode, cvm and availableActions are non-null
        // types, so they are always printed.
        appendField(uuid, "uuid")
        appendField(action, "action")
        appendField(amount, "amount")
        appendField(currency, "currency")
        appendField(tid, "tid")
        appendField(mid, "mid")
        appendField(online, "online")
        appendField(transactionReference, "transactionReference")
        appendField(authorizationCode, "authorizationCode")
        appendField(hostResponseCode, "hostResponseCode")
        appendField(stan, "stan")
        appendField(date, "date")
        appendField(time, "time")
        appendField(entryMode, "entryMode")
        appendField(maskedPan, "maskedPan")
        appendField(expireDate, "expireDate")
        appendField(cardholderName, "cardholderName")
        appendField(aid, "aid")
        appendField(applicationLabel, "applicationLabel")
        appendField(cvm, "cvm")
        appendField(availableActions, "availableActions")
        // Every key is printed, including keys whose value is null, each on its own line.
        for (key in extras.keySet()) {
            notNullStr.append("\n extras[" + key + "]= " + extras.get(key))
        }
        // Each entry prints through its own toString, with no field name in front.
        for (ecr in data) {
            notNullStr.append("\n")
            notNullStr.append(ecr)
        }
        appendField(batchNumber, "batchNumber")
        appendField(amountOther, "amountOther")
        return notNullStr.toString()
    }

    companion object {

        const val ENTRY_MODE_UNKNOWN = -1
        const val ENTRY_MODE_MAGSTIPE = 10
        const val ENTRY_MODE_ICC = 20
        const val ENTRY_MODE_CLESS = 30
        const val ENTRY_MODE_MANUAL = 40
        const val ENTRY_MODE_ALIPAY = 50

        const val CVM_UNKNOWN = -1
        const val CVM_SIGNATURE = 1
        const val CVM_PIN_OFFLINE = 2
        const val CVM_PIN_ONLINE = 3
        const val CVM_PIN_AND_SIGNATURE = 4
        const val CVM_DOCUMENTS = 5
        const val CVM_ON_DEVICE = 6
        const val CVM_NO_CVM = 7

        private const val EMPTY_STR = ""

        @JvmField
        val CREATOR =

            object : Parcelable.Creator<PaymentData> {

                override fun createFromParcel(parcel: Parcel): PaymentData {
                    return PaymentData(parcel)
                }

                // Returns a null-filled array of the requested size. A size of 0 gives an empty
                // array.
                override fun newArray(size: Int): Array<PaymentData?> {
                    return arrayOfNulls(size)
                }
            }

        @IntDef(
            value = [
                ENTRY_MODE_UNKNOWN,
                ENTRY_MODE_MAGSTIPE,
                ENTRY_MODE_ICC,
                ENTRY_MODE_CLESS,
                ENTRY_MODE_MANUAL,
                ENTRY_MODE_ALIPAY,
            ]
        )
        /**
         * SOURCE retention keeps these annotations out of the compiled classes, so they only guide
         * lint and the IDE.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class EntryMode

        @IntDef(
            value = [
                CVM_UNKNOWN,
                CVM_SIGNATURE,
                CVM_PIN_OFFLINE,
                CVM_PIN_ONLINE,
                CVM_PIN_AND_SIGNATURE,
                CVM_DOCUMENTS,
                CVM_ON_DEVICE,
                CVM_NO_CVM,
            ]
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class CVM
    }
}
