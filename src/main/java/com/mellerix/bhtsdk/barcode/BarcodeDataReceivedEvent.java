package com.mellerix.bhtsdk.barcode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BarcodeDataReceivedEvent {

    private final List<BarcodeData> mListBarcodeData;

    /**
     * Builds one BarcodeData per map, in list order, all with the same charset. An empty list
     * gives an empty event.
     */
    BarcodeDataReceivedEvent(Charset charset, List<Map<String, Object>> listMapBarcodeData) {
        mListBarcodeData = new ArrayList<>();

        for(Map<String, Object> mapBarcodeData : listMapBarcodeData) {
            mListBarcodeData.add(new BarcodeData(charset, mapBarcodeData));
        }
    }

    public List<BarcodeData> getBarcodeData() {
        // Returns the event's own list, not a copy.
        return mListBarcodeData;
    }

    /**
     * Contains barcode data.
     */
    public static class BarcodeData {

        static final String KEY_RAW_DATA = "raw_data";
        static final String KEY_SYMBOLOGY_DENSO = "symbology_denso";
        static final String KEY_SYMBOLOGY_AIM = "symbology_aim";
        static final String KEY_PRIVATE_DATA_LENGTH = "private_data_length";

        private final Charset mCharset;
        private final byte[] mRawData;
        private final String mSymbologyDenso;
        private final String mSymbologyAim;
        private final int mPrivateDataLength;

        /**
         * Each map needs raw_data as byte[], both symbologies as String and private_data_length as
         * Integer. A value of another type throws ClassCastException here.
         */
        BarcodeData(Charset charset, Map<String, Object> mapBarcodeData) {
            mCharset = charset;
            mRawData = (byte[]) mapBarcodeData.get(KEY_RAW_DATA);
            mSymbologyDenso = (String)mapBarcodeData.get(KEY_SYMBOLOGY_DENSO);
            mSymbologyAim = (String)mapBarcodeData.get(KEY_SYMBOLOGY_AIM);
            // Unboxing throws NullPointerException when private_data_length is absent.
            mPrivateDataLength = (int)mapBarcodeData.get(KEY_PRIVATE_DATA_LENGTH);
        }

        /**
         * Returns the character set of the barcode data.
         * @return Charset
         */
        public Charset getCharset() {
            return mCharset;
        }

        /**
         * Returns the barcode data.
         * @return Barcode data
         */
        public String getData() {
            // Decodes on every call. Bytes that are not valid in the charset become replacement
            // characters.
            return new String(mRawData, mCharset);
        }

        /**
         * Returns the raw barcode data.
         * @return Raw data
         */
        public byte[] getRawData() {
            // Returns a copy so callers cannot change the stored bytes.
            return Arrays.copyOf(mRawData, mRawData.length);
        }

        /**
         * Returns the barcode symbology of the barcode data.
         * @return Barcode symbology of DENSO
         */
        public String getSymbologyDenso() {
            return mSymbologyDenso;
        }

        /**
         * Returns the barcode symbology of the barcode data.
         * @return Barcode symbology of AIM code
         */
        public String getSymbologyAim() {
            return mSymbologyAim;
        }

        /**
         * Returns the length(byte) of private data of the barcode data.
         * @return Length of private data
         */
        public int getPrivateDataLength() {
            return mPrivateDataLength;
        }
    }
}
