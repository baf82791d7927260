package com.alnolix.service.maintenance

/**
 * Keys and values are plain strings matched exactly, so senders and receivers must use these
 * constants rather than retyped literals.
 */
object MaintenanceActionProperties {

    /**
     * Extra key for the type of maintenance key action to be performed
     */
    const val EXTRA_KEY_TYPE = "key_type"

    /**
     * Extra key for the key security data of the maintenance key exchange action
     */
    const val EXTRA_KEY_SECURITY_DATA = "key_security_data"

    /**
     * Extra key for the card ID of the maintenance key exchange action
     */
    const val EXTRA_CARD_ID = "card_id"

    /**
     * Container for the acceptable values of the maintenance key actions
     */
    object KeyType {
        /**
         * Type value of the maintenance master MAC key value
         */
        const val MASTER_MAC = "com.alnolix.maintenance.key.type.MASTER_MAC"

        /**
         * Type value of the maintenance master PIN key value
         */
        const val MASTER_PIN = "com.alnolix.maintenance.key.type.MASTER_PIN"

        /**
         * Default type of the maintenance master keys
         */
        const val DEFAULT = "com.alnolix.maintenance.key.type.DEFAULT"

        /**
         * Source retention: the marker is discarded at compile time and cannot be read at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Type
    }
}
