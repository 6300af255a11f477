/*
 * Groups ZXing formats into three fixed sets: QR alone, the one-dimensional retail and industrial
 * codes, and the remaining two-dimensional codes.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/** The barcode formats the scanner looks for. */
public final class DecodeFormatManager {
    /**
     * EnumSet.of returns mutable sets, so a change made through any caller is seen by every
     * reader.
     */
    public static final Set<BarcodeFormat> PRIMARY_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
    public static final Set<BarcodeFormat> SECONDARY_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    public static final Set<BarcodeFormat> EXTRA_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC);
}
