package com.mellerix.bhtsdk.barcode;

import java.util.Objects;

/**
 *  Detailed settings.
 */
public class Symbologies
{
    /** EAN13/UPC-A (JAN/EAN/UPC) settings. */
    public Ean13UpcA ean13UpcA;

    /** EAN8 (JAN/EAN) settings. */
    public Ean8 ean8;

    /** UPC-E settings. */
    public UpcE upcE;

    /** ITF settings. */
    public Interleaved2of5 itf;

    /** STF (Standard 2 of 5) settings. */
    public Standard2of5 stf;

    /** NW-7 (Codabar) settings. */
    public Codabar codabar;

    /** Code39 (Code3of9) settings. */
    public Code39 code39;

    /** Code93 (Code9of3) settings. */
    public Code93 code93;

    /** Code128 settings. */
    public Code128 code128;

    /** MSI settings. */
    public Msi msi;

    /** GS1 DataBar settings. */
    public Gs1DataBar gs1DataBar;

    /** GS1 DataBar Limited settings. */
    public Gs1DataBarLimited gs1DataBarLimited;

    /** GS1 DataBar Expanded settings. */
    public Gs1DataBarExpanded gs1DataBarExpanded;

    /** Composite Symbol settings. */
    public Gs1Composite gs1Composite;

    /** QR Code settings. */
    public QrCode qrCode;

    /** Micro QR Code settings. */
    public MicroQr microQr;

    /** SQRC (Security QR Code) settings. */
    public Sqrc sqrc;

    /** iQR Code settings. */
    public IqrCode iqrCode;

    /** Data Matrix settings. */
    public DataMatrix dataMatrix;

    /** Micro PDF417 settings. */
    public MicroPdf417 microPdf417;

    /** PDF417 settings. */
    public Pdf417 pdf417;

    /** MaxiCode settings. */
    public MaxiCode maxiCode;

    /** Constructor. */
    public Symbologies()
    {
        // Every field is set here, so a new instance passes requireNonNull. Its defaults also pass
        // checkValidity: of the types with range checks, only the QR types start enabled, each
        // with its full version range.
        ean13UpcA = new Ean13UpcA();
        ean8 = new Ean8();
        upcE = new UpcE();
        itf = new Interleaved2of5();
        stf = new Standard2of5();
        codabar = new Codabar();
        code39 = new Code39();
        code93 = new Code93();
        code128 = new Code128();
        msi = new Msi();
        gs1DataBar = new Gs1DataBar();
        gs1DataBarLimited = new Gs1DataBarLimited();
        gs1DataBarExpanded = new Gs1DataBarExpanded();
        gs1Composite = new Gs1Composite();
        qrCode = new QrCode();
        microQr = new MicroQr();
        sqrc = new Sqrc();
        iqrCode = new IqrCode();
        dataMatrix = new DataMatrix();
        microPdf417 = new MicroPdf417();
        pdf417 = new Pdf417();
        maxiCode = new MaxiCode();
    }

    /**
     * Each nested check returns at once unless its own enabled flag is set. Call requireNonNull
     * first, because these checks dereference nested objects and strings without null tests.
     * gs1DataBar, gs1DataBarLimited, gs1Composite, microPdf417, pdf417 and maxiCode have no
     * checkable fields and are not visited.
     */
    void checkValidity(BarcodeScannerInfo.BarcodeScannerType barcodeScannerType)
    {
        ean13UpcA.checkValidity();
        ean8.checkValidity();
        upcE.checkValidity();
        itf.checkValidity();
        // stf takes the scanner type because its N/S start-stop format is enforced only for a 1D
        // scanner.
        stf.checkValidity(barcodeScannerType);
        codabar.checkValidity();
        code39.checkValidity();
        code93.checkValidity();
        code128.checkValidity();
        gs1DataBarExpanded.checkValidity();

        // The MSI check-digit count is range-checked only for a 1D scanner; for other types any
        // value passes here.
        if (barcodeScannerType == BarcodeScannerInfo.BarcodeScannerType.TYPE_1D)
        {
            msi.checkValidity();
        }

        // TYPE_2D runs the QR, Micro QR, SQRC, iQR and Data Matrix checks; TYPE_2D_LONG runs those
        // of the QR and Data Matrix codes it reads, and TYPE_1D skips them.
        if (barcodeScannerType == BarcodeScannerInfo.BarcodeScannerType.TYPE_2D)
        {
            qrCode.checkValidity();
            microQr.checkValidity();
            sqrc.checkValidity();
            iqrCode.checkValidity();
            dataMatrix.checkValidity();
        }
        else if (barcodeScannerType == BarcodeScannerInfo.BarcodeScannerType.TYPE_2D_LONG)
        {
            qrCode.checkValidity();
            dataMatrix.checkValidity();
        }
    }

    /**
     * Returns true only when every symbology that this scanner type reads is disabled; any other
     * scanner type always yields false. The three lists differ: the 1D list includes msi but no 2D
     * codes or gs1Composite, the 2D list drops msi, and the long-range 2D list also leaves out
     * microQr, sqrc and iqrCode. A new symbology must be added to each list that applies to it.
     */
    boolean isDisabled(BarcodeScannerInfo.BarcodeScannerType barcodeType)
    {
        boolean isDisabled = false;

        if (barcodeType == BarcodeScannerInfo.BarcodeScannerType.TYPE_1D)
        {
            if (!ean13UpcA.enabled && !ean8.enabled && !upcE.enabled && !itf.enabled && !stf.enabled && !codabar.enabled && !code39.enabled &&
                    !code93.enabled && !code128.enabled && !gs1DataBar.enabled && !gs1DataBarLimited.enabled && !gs1DataBarExpanded.enabled && !msi.enabled)
            {
                isDisabled = true;
            }
        }
        else if (barcodeType == BarcodeScannerInfo.BarcodeScannerType.TYPE_2D)
        {
            if (!ean13UpcA.enabled && !ean8.enabled && !upcE.enabled && !itf.enabled && !stf.enabled && !codabar.enabled && !code39.enabled &&
                    !code93.enabled && !code128.enabled && !gs1DataBar.enabled && !gs1DataBarLimited.enabled && !gs1DataBarExpanded.enabled &&
                    !gs1Composite.enabled && !qrCode.enabled && !microQr.enabled && !sqrc.enabled && !iqrCode.enabled && !dataMatrix.enabled &&
                    !microPdf417.enabled && !pdf417.enabled && !maxiCode.enabled)
            {
                isDisabled = true;
            }
        }
        else if (barcodeType == BarcodeScannerInfo.BarcodeScannerType.TYPE_2D_LONG)
        {
            if (!ean13UpcA.enabled && !ean8.enabled && !upcE.enabled && !itf.enabled && !stf.enabled && !codabar.enabled && !code39.enabled &&
                    !code93.enabled && !code128.enabled && !gs1DataBar.enabled && !gs1DataBarLimited.enabled && !gs1DataBarExpanded.enabled &&
                    !gs1Composite.enabled && !qrCode.enabled && !dataMatrix.enabled && !microPdf417.enabled && !pdf417.enabled && !maxiCode.enabled)
            {
                isDisabled = true;
            }
        }

        return isDisabled;
    }

    /**
     * Checks the container, then every field, and also the nested objects and strings of the types
     * that hold them, so checkValidity can dereference them later. The first null throws a
     * NullPointerException that names the field.
     */
    static void requireNonNull(Symbologies symbologies)
    {
        Objects.requireNonNull(symbologies, "symbologies must not be null.");

        // Ean13UpcA, Ean8 and UpcE all resolve to EanUpcBase.requireNonNull, so their messages say
        // "eanUpc" rather than the specific type.
        Ean13UpcA.requireNonNull(symbologies.ean13UpcA);
        Ean8.requireNonNull(symbologies.ean8);
        UpcE.requireNonNull(symbologies.upcE);
        Objects.requireNonNull(symbologies.itf, "symbologies.itf must not be null.");
        Standard2of5.requireNonNull(symbologies.stf);
        Codabar.requireNonNull(symbologies.codabar);
        Objects.requireNonNull(symbologies.code39, "symbologies.code39 must not be null.");
        Objects.requireNonNull(symbologies.code93, "symbologies.code93 must not be null.");
        Objects.requireNonNull(symbologies.code128, "symbologies.code128 must not be null.");
        Objects.requireNonNull(symbologies.msi, "symbologies.msi must not be null.");
        Objects.requireNonNull(symbologies.gs1DataBar, "symbologies.gs1DataBar must not be null.");
        Objects.requireNonNull(symbologies.gs1DataBarLimited, "symbologies.gs1DataBarLimited must not be null.");
        Objects.requireNonNull(symbologies.gs1DataBarExpanded, "symbologies.gs1DataBarExpanded must not be null.");
        Objects.requireNonNull(symbologies.gs1Composite, "symbologies.gs1Composite must not be null.");
        QrCode.requireNonNull(symbologies.qrCode);
        Objects.requireNonNull(symbologies.microQr, "symbologies.microQr must not be null.");
        Objects.requireNonNull(symbologies.sqrc, "symbologies.sqrc must not be null.");
        IqrCode.requireNonNull(symbologies.iqrCode);
        DataMatrix.requireNonNull(symbologies.dataMatrix);
        Objects.requireNonNull(symbologies.microPdf417, "symbologies.microPdf417 must not be null.");
        Objects.requireNonNull(symbologies.pdf417, "symbologies.pdf417 must not be null.");
        Objects.requireNonNull(symbologies.maxiCode, "symbologies.maxiCode must not be null.");
    }

    /**
     * EAN13/UPC-A (JAN/EAN/UPC) settings.
     */
    public static class Ean13UpcA extends EanUpcBase
    {

    }

    /**
     * EAN8 (JAN/EAN) settings.
     */
    public static class Ean8 extends EanUpcBase
    {

    }

    /**
     * UPC-E settings.
     */
    public static class UpcE extends EanUpcBase
    {

    }

    /**
     * ITF settings.
     */
    public static class Interleaved2of5 extends Symbology1dBaseWithLength
    {
        private static final int LENGTH_LOWER_LIMIT = 2;

        /**
         * The ITF default minimum is 4, but it may be lowered to 2. For example, lengthMin 1 fails
         * with "lengthMin(1) must be 2 to 99."
         */
        Interleaved2of5()
        {
            lengthMin = 4;
            mLengthLowerLimit = LENGTH_LOWER_LIMIT;
        }

        /** add a check digit to the data and verifies the barcode data before transmission. */
        public boolean verifyCheckDigit = false;
    }

    /**
     * STF (Standard 2 of 5) settings.
     */
    public static class Standard2of5 extends Symbology1dBaseWithLength
    {
        private static final String START_STOP_CHARACTER_EXPECTED_FRIENDLY = "N or S";

        Standard2of5()
        {
            // Only the default minimum is raised; the lower limit stays at 1, so lengthMin may be
            // set from 1 to 99.
            lengthMin = 3;
        }

        /**
         * This is an overload, not an override, because it adds the scanner type. The inherited
         * no-argument version checks only the lengths and never the start-stop format.
         */
        void checkValidity(BarcodeScannerInfo.BarcodeScannerType barcodeScannerType)
        {
            if (enabled)
            {
                super.checkValidity();

                // An empty string means no start-stop character and is not pattern-checked.
                // Exactly one "N" or "S" passes; on scanners other than 1D, any string is
                // accepted.
                if (BarcodeScannerInfo.BarcodeScannerType.TYPE_1D == barcodeScannerType && startStopCharacter.length() > 0)
                {
                    Utils.checkValidStringFormat(startStopCharacter, "[NS]", "startStopCharacter", START_STOP_CHARACTER_EXPECTED_FRIENDLY);
                }
            }
        }

        static void requireNonNull(Standard2of5 stf)
        {
            Objects.requireNonNull(stf, "stf must not be null.");
            Objects.requireNonNull(stf.startStopCharacter, "stf.startStopCharacter must not be null.");
        }

        /** add a check digit to the data and verifies the barcode data before transmission. */
        public boolean verifyCheckDigit = false;

        /** choose the start-stop character to be transmitted with the character data.
         *  <ul>An empty string:        Do not transmit start-stop characters.</ul>
         *  <ul>[N]:                    The start-stop character is transmitted using the STF-N format.(Only 1D scanner)</ul>
         *  <ul>[S]:                    The start-stop character is transmitted using the STF-S format.(Only 1D scanner)</ul>
         */
        public String startStopCharacter = "";
    }

    /**
     * Codabar (NW-7) settings.
     */
    public static class Codabar extends Symbology1dBaseWithLength
    {
        private static final int LENGTH_LOWER_LIMIT = 3;

        private static final String START_STOP_CHARACTER_EXPECTED_FRIENDLY = "[A to D or ?] and [A to D or ?]";

        /**
         * The Codabar minimum length defaults to 4 and may be lowered to 3.
         */
        Codabar()
        {
            lengthMin = 4;
            mLengthLowerLimit = LENGTH_LOWER_LIMIT;
        }

        @Override
        void checkValidity()
        {
            if (enabled)
            {
                super.checkValidity();

                if (startStopCharacter.length() > 0)
                {
                    // Requires exactly two characters, each A to D or "?". For example, "A?" and
                    // "DA" pass, while "A" or "ABC" fail.
                    Utils.checkValidStringFormat(startStopCharacter, "[A-D\\?][A-D\\?]", "startStopCharacter", START_STOP_CHARACTER_EXPECTED_FRIENDLY);
                }
            }
        }

        static void requireNonNull(Codabar codabar)
        {
            Objects.requireNonNull(codabar, "codabar must not be null.");
            Objects.requireNonNull(codabar.startStopCharacter, "codabar.startStopCharacter must not be null.");
        }

        /** add a check digit to the data and verifies the barcode data before transmission. */
        public boolean verifyCheckDigit = false;

        /** choose the start-stop character to be transmitted with the character data.
         *  <ul>An empty string:        Do not transmit start-stop characters.</ul>
         *  <ul>[A to D or ?][A to D or ?]:            The start-stop character is transmitted as it is.</ul>
         */
        public String startStopCharacter = "";
    }

    /**
     * Code39 (Code3of9) settings.
     */
    public static class Code39 extends Symbology1dBaseWithLength
    {
        /** add a check digit to the data and verifies the barcode data before transmission. */
        public boolean verifyCheckDigit = false;
    }
    
    /**
     * Code93 (Code9of3) settings.
     */
    public static class Code93 extends Symbology1dBaseWithLength
    {

    }

    /**
     * Code128 settings.
     */
    public static class Code128 extends Symbology1dBaseWithLength
    {

    }

    /**
     * MSI settings.
     */
    public static class Msi extends Symbology1dBaseWithLength
    {
        @Override
        void checkValidity()
        {
            if (enabled)
            {
                super.checkValidity();

                // Only 1 or 2 check digits may be verified.
                Utils.checkValidRange(numberOfCheckDigitVerification, 1, 2, "numberOfCheckDigitVerification");
            }
        }

        /** the number of check digit verification.(default:1) */
        public int numberOfCheckDigitVerification = 1;
    }

    /**
     * GS1 DataBar settings.
     */
    public static class Gs1DataBar extends Symbology1dBase
    {
        /** transmits stacked barcode data.(default:false) */
        public boolean stacked = false;
    }

    /**
     * GS1 DataBar Limited settings.
     */
    public static class Gs1DataBarLimited extends Symbology1dBase
    {

    }

    /**
     * GS1 DataBar Expanded settings.
     */
    public static class Gs1DataBarExpanded extends Symbology1dBaseWithLength
    {
        /** transmits stacked barcode data.(default:false) */
        public boolean stacked = false;
    }

    /**
     * QR Code settings.
     */
    public static class QrCode
    {
        void checkValidity()
        {
           if (enabled)
           {
               // With QR Code enabled, at least one model must be enabled; each model then checks
               // its own range only if that model is enabled.
               if (!model1.enabled && !model2.enabled)
               {
                   throw new IllegalArgumentException("model1 or model2 must be enabled.");
               }

               model1.checkValidity();
               model2.checkValidity();
           }
        }

        static void requireNonNull(QrCode qrCode)
        {
            Objects.requireNonNull(qrCode, "qrCode must not be null.");
            Objects.requireNonNull(qrCode.model1, "qrCode.model1 must not be null.");
            Objects.requireNonNull(qrCode.model2, "qrCode.model2 must not be null.");
            Objects.requireNonNull(qrCode.splitMode, "qrCode.splitMode must not be null.");
        }

        /** enables or disables the QR Code symbology.(default:true) */
        public boolean enabled = true;

        /** Model 1 settings. */
        public Model1 model1 = new Model1();

        /** Model 2 settings. */
        public Model2 model2 = new Model2();

        /** Split barcode mode.
         *      <ul>{@link SplitModeQr#DISABLED}   : Disabled</ul>
         *      <ul>{@link SplitModeQr#EDIT}       : Data edit</ul>
         *      <ul>{@link SplitModeQr#BATCH_EDIT} : Batch edit</ul>
         *      <ul>{@link SplitModeQr#NON_EDIT}   : Non-edit</ul>
         */
        public SplitModeQr splitMode = SplitModeQr.DISABLED;

        /**
         * QR Model 1 settings.
         */
        public static class Model1 extends QrCodeBase
        {
            private static final int VERSION_UPPER_LIMIT = 22;

            /**
             * Sets both versionMax and the limit to 22, so the default range is 1 to 22 even
             * though the base versionMax starts at 1.
             */
            Model1()
            {
                versionMax = VERSION_UPPER_LIMIT;
                mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }

        /**
         * QR Model 2 settings.
         */
        public static class Model2 extends QrCodeBase
        {
            private static final int VERSION_UPPER_LIMIT = 40;

            Model2()
            {
                // Model 2 allows versions 1 to 40, and the default range is the full span.
                versionMax = VERSION_UPPER_LIMIT;
                mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }
    }

    /**
     * Micro QR Code settings.
     */
    public static class MicroQr extends QrCodeBase
    {
        private static final int VERSION_UPPER_LIMIT = 4;

        MicroQr()
        {
            // Micro QR allows versions 1 to 4, and the default range is the full span.
            versionMax = VERSION_UPPER_LIMIT;
            mVersionUpperLimit = VERSION_UPPER_LIMIT;
        }
    }

    /**
     * SQRC (Security QR Code) settings.
     */
    public static class Sqrc extends QrCodeBase
    {
        private static final int VERSION_UPPER_LIMIT = 40;

        Sqrc()
        {
            // SQRC starts disabled, unlike the other QrCodeBase types, but keeps the full range of
            // 1 to 40 for when it is enabled.
            enabled = false;
            versionMax = VERSION_UPPER_LIMIT;
            mVersionUpperLimit = VERSION_UPPER_LIMIT;
        }
    }

    /**
     * QR Code base settings.
     */
    public static abstract class QrCodeBase
    {
        void checkValidity()
        {
            if (enabled)
            {
                // Both bounds are range-checked before their order is compared, so an out-of-range
                // value is reported ahead of an inverted pair. For Micro QR, versionMin 3 with
                // versionMax 2 fails the order check, while versionMax 5 fails the range check
                // first.
                Utils.checkValidRange(versionMin, 1, mVersionUpperLimit, "versionMin");
                Utils.checkValidRange(versionMax, 1, mVersionUpperLimit, "versionMax");

                if (versionMin > versionMax)
                {
                    throw new IllegalArgumentException("versionMin must be less than or equal to versionMax.");
                }
            }
        }

        /** enables or disables each QR code type.(default:true) */
        public boolean enabled = true;

        /** QR minimum version.(default:1) */
        public int versionMin = 1;

        /** QR maximum version.(default:1) */
        public int versionMax = 1;

        /**
         * Each subclass constructor must set this limit; left at 1, only version 1 would pass.
         */
        int mVersionUpperLimit = 1;
    }

    /**
     * iQR Code settings.
     */
    public static class IqrCode
    {
        void checkValidity()
        {
            if (enabled)
            {
                // Same rule as QR Code: with iQR enabled, at least one shape must be enabled.
                if (!square.enabled && !rectangle.enabled)
                {
                    throw new IllegalArgumentException("square or rectangle must be enabled.");
                }

                square.checkValidity();
                rectangle.checkValidity();
            }
        }

        static void requireNonNull(IqrCode iqrCode)
        {
            Objects.requireNonNull(iqrCode, "iqrCode must not be null.");
            Objects.requireNonNull(iqrCode.square, "iqrCode.square must not be null.");
            Objects.requireNonNull(iqrCode.rectangle, "iqrCode.rectangle must not be null.");
            Objects.requireNonNull(iqrCode.splitMode, "iqrCode.splitMode must not be null.");
        }

        /** enables or disables the iQR Code symbology.(default:false) */
        public boolean enabled = false;

        /** Square iQR Code settings. */
        public Square square = new Square();

        /** Rectangle iQR Code settings. */
        public Rectangle rectangle = new Rectangle();

        /** Split barcode mode.
         *      <ul>{@link SplitModeIqr#DISABLED}  : Disabled</ul>
         *      <ul>{@link SplitModeIqr#EDIT}      : Data edit</ul>
         *      <ul>{@link SplitModeIqr#NON_EDIT}  : Non-edit</ul>
         */
        public SplitModeIqr splitMode = SplitModeIqr.DISABLED;

        /**
         * Square iQR Code settings.
         */
        public static class Square extends QrCodeBase
        {
            private static final int VERSION_UPPER_LIMIT = 61;

            Square()
            {
                // Square iQR allows versions 1 to 61.
                versionMax = VERSION_UPPER_LIMIT;
                mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }

        /**
         * Rectangle iQR Code settings.
         */
        public static class Rectangle extends QrCodeBase
        {
            private static final int VERSION_UPPER_LIMIT = 15;

            Rectangle()
            {
                // Rectangle iQR allows versions 1 to 15.
                versionMax = VERSION_UPPER_LIMIT;
                mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }
    }

    /**
     * Data Matrix settings.
     */
    public static class DataMatrix
    {
        void checkValidity()
        {
            if (enabled)
            {
                // With Data Matrix enabled, at least one shape must be enabled.
                if (!square.enabled && !rectangle.enabled)
                {
                    throw new IllegalArgumentException("square or rectangle must be enabled.");
                }

                square.checkValidity();
                rectangle.checkValidity();
            }
        }

        static void requireNonNull(DataMatrix dataMatrix)
        {
            Objects.requireNonNull(dataMatrix, "dataMatrix must not be null.");
            Objects.requireNonNull(dataMatrix.square, "dataMatrix.square must not be null.");
            Objects.requireNonNull(dataMatrix.rectangle, "dataMatrix.rectangle must not be null.");
        }

        /** enables or disables the Data Matrix symbology.(default:false) */
        public boolean enabled = false;

        /** Square Data Matrix settings. */
        public Square square = new Square();

        /** Rectangle Data Matrix settings. */
        public Rectangle rectangle = new Rectangle();

        /** Square Data Matrix settings. */
        public static class Square extends DataMatrixBase
        {
            private static final int CODE_NUMBER_UPPER_LIMIT = 24;

            Square()
            {
                // Square Data Matrix allows code numbers 1 to 24, and the default range is the
                // full span.
                codeNumberMax = CODE_NUMBER_UPPER_LIMIT;
                mCodeNumberUpperLimit = CODE_NUMBER_UPPER_LIMIT;
            }
        }

        /** Rectangle Data Matrix settings. */
        public static class Rectangle extends DataMatrixBase
        {
            private static final int CODE_NUMBER_UPPER_LIMIT = 6;

            Rectangle()
            {
                // Rectangle Data Matrix allows code numbers 1 to 6, and the default range is the
                // full span.
                codeNumberMax = CODE_NUMBER_UPPER_LIMIT;
                mCodeNumberUpperLimit = CODE_NUMBER_UPPER_LIMIT;
            }
        }
    }

    /**
     * Data Matrix base settings.
     */
    public static abstract class DataMatrixBase
    {
        void checkValidity()
        {
            if (enabled)
            {
                // Both code numbers must lie between 1 and mCodeNumberUpperLimit, and the minimum
                // must not exceed the maximum; equal values select a single code number.
                Utils.checkValidRange(codeNumberMin, 1, mCodeNumberUpperLimit, "codeNumberMin");
                Utils.checkValidRange(codeNumberMax, 1, mCodeNumberUpperLimit, "codeNumberMax");

                if (codeNumberMin > codeNumberMax)
                {
                    throw new IllegalArgumentException("codeNumberMin must be less than or equal to codeNumberMax.");
                }
            }
        }

        /** enables or disables each Data Matrix type.(default:true) */
        public boolean enabled = true;

        /** Data Matrix code minimum number.(default:1) */
        public int codeNumberMin = 1;

        /** Data Matrix code maximum number.(default:1) */
        public int codeNumberMax = 1;

        /**
         * Each subclass constructor sets this limit; left at 1, only code number 1 passes.
         */
        int mCodeNumberUpperLimit = 1;
    }

    /**
     * Micro PDF417 settings.
     */
    public static class MicroPdf417
    {
        /** enables or disables the MicroPDF417 symbology.(default:false) */
        public boolean enabled = false;
    }

    /**
     * PDF417 settings.
     */
    public static class Pdf417
    {
        /** enables or disables the PDF417 symbology.(default:false) */
        public boolean enabled = false;
    }

    /**
     * MaxiCode settings.
     */
    public static class MaxiCode
    {
        /** enables or disables the MaxiCode symbology.(default:false) */
        public boolean enabled = false;
    }

    /**
     * Composite Symbol settings.
     */
    public static class Gs1Composite
    {
        /** enables or disables the Composite Symbol.(default:false) */
        public boolean enabled = false;
    }

    /**
     * Every 1D type derived from this class starts disabled.
     */
    public static abstract class Symbology1dBase
    {
        /** enables or disables the 1D barcode symbology.(default:false) */
        public boolean enabled = false;
    }

    public static abstract class Symbology1dBaseWithLength extends Symbology1dBase
    {
        void checkValidity()
        {
            if (enabled)
            {
                // Both lengths must lie between mLengthLowerLimit and 99, and lengthMin must not
                // exceed lengthMax. Code39, Code93, Code128, MSI, GS1 DataBar Expanded and STF
                // keep the lower limit at 1.
                Utils.checkValidRange(lengthMin, mLengthLowerLimit, 99, "lengthMin");
                Utils.checkValidRange(lengthMax, mLengthLowerLimit, 99, "lengthMax");

                if (lengthMin > lengthMax)
                {
                    throw new IllegalArgumentException("lengthMin must be less than or equal to lengthMax.");
                }
            }
        }

        /** sets the minimum length of data.(default:1) */
        public int lengthMin = 1;

        /** sets the maximum length of data.(default:99) */
        public int lengthMax = 99;

        /**
         * Subclasses raise this limit in their constructors; at 1, any length from 1 to 99 is
         * allowed.
         */
        int mLengthLowerLimit = 1;
    }

    /**
     * Not derived from Symbology1dBase, so the EAN/UPC types start enabled.
     */
    public static abstract class EanUpcBase
    {
        private static final String SPECIFIED_CHARACTER_EXPECTED_FRIENDLY = "0 to 9 or ?";

        void checkValidity()
        {
            if (enabled)
            {
                // The add-on is validated whenever this EAN/UPC type is enabled, and it checks its
                // own enabled flag inside.
                addOn.checkValidity();

                // An empty string means no constraint; otherwise the value must be exactly one
                // digit or "?".
                if (firstCharacter.length() > 0)
                {
                    Utils.checkValidStringFormat(firstCharacter, "[0-9\\?]", "firstCharacter", SPECIFIED_CHARACTER_EXPECTED_FRIENDLY);
                }

                if (secondCharacter.length() > 0)
                {
                    Utils.checkValidStringFormat(secondCharacter, "[0-9\\?]", "secondCharacter", SPECIFIED_CHARACTER_EXPECTED_FRIENDLY);
                }
            }
        }

        static void requireNonNull(EanUpcBase eanUpcBase)
        {
            Objects.requireNonNull(eanUpcBase, "eanUpc must not be null.");
            Objects.requireNonNull(eanUpcBase.addOn, "eanUpc.addOn must not be null.");
            Objects.requireNonNull(eanUpcBase.firstCharacter, "eanUpc.firstCharacter must not be null.");
            Objects.requireNonNull(eanUpcBase.secondCharacter, "eanUpc.secondCharacter must not be null.");
        }

        /** enables or disables each EAN/UPC barcode type.(default:true) */
        public boolean enabled = true;

        /** add-on settings of EAN/UPC barcode.*/
        public AddOn addOn = new AddOn();

        /**
         * specifies the first character.
         *      <ul>An empty string:        No specification.</ul>
         *      <ul>[1 character]:          0 to 9 or ?.</ul>
         */
        public String firstCharacter = "";

        /**
         * specifies the second character.
         *      <ul>An empty string:        No specification.</ul>
         *      <ul>[1 character]:          0 to 9 or ?.</ul>
         */
        public String secondCharacter = "";
    }

    /**
     * add-on settings of EAN/UPC.
     */
    public static class AddOn
    {
        void checkValidity()
        {
            // An enabled add-on must accept at least one add-on length; onlyWithAddOn is not
            // checked.
            if (enabled && !addOn2Digit && !addOn5Digit)
            {
                throw new IllegalArgumentException("addOn2Digit or addOn5Digit must be enabled.");
            }
        }

        /** enables or disables the add-on function of the barcode.(default:false) */
        public boolean enabled = false;

        /**
         * specifies whether to use for 2 digit add-on.(default:true)
         */
        public boolean addOn2Digit = true;

        /**
         * specifies whether to use for 5 digit add-on.(default:true)
         */
        public boolean addOn5Digit = true;

        /**
         * reads only barcodes with an add-on.(default:false)
         */
        public boolean onlyWithAddOn = false;
    }

    /**
     * The ids are stored apart from ordinal(), so reordering the constants does not change what
     * getId returns.
     */
    public enum SplitModeIqr
    {
        DISABLED(0),
        EDIT(1),
        NON_EDIT(2);

        private final int id;

        SplitModeIqr(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * The ids are stored apart from ordinal(), so reordering the constants does not change what
     * getId returns.
     */
    public enum SplitModeQr
    {
        DISABLED(0),
        EDIT(1),
        BATCH_EDIT(2),
        NON_EDIT(3);

        private final int id;

        SplitModeQr(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }
}
