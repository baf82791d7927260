package com.alnolix.card.reading.api;

/**
 * Class aggregating resources.
 */
public final class R {

    /**
     * Default constructor.
     */
    private R() {
    }

    /**
     * Class aggregating all string resources.
     */
    public static final class string {

        public static int card_reading_permission_read_pan_clear = 2131624015;
        public static int card_reading_permission_read_pan_sha256 = 2131624016;
        public static int card_reading_permission_read_pan_sha512 = 2131624017;
        public static int card_reading_permission_read_token = 2131624018;
        public static int card_reading_permission_read_track1 = 2131624019;
        public static int card_reading_permission_read_track2 = 2131624020;
        public static int card_reading_permission_read_track3 = 2131624021;
        public static int card_reading_service_intent_action = 2131624022;

        /**
         * Default constructor.
         */
        private string() {
        }
    }
}
