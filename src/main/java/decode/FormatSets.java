/*
 * Three fixed lists of ZXing formats: nine one-dimensional codes, QR alone, and Data Matrix alone.
 * `Arrays.asList` gives fixed-size lists, so adding or removing throws
 * `UnsupportedOperationException`.
 */
package decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

/** The barcode formats the scanner looks for, by family. */
public final class FormatSets {
    public static final List<BarcodeFormat> oneDFormats = Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    public static final List<BarcodeFormat> qrCodeFormats = Arrays.asList(BarcodeFormat.QR_CODE);
    public static final List<BarcodeFormat> dataMatrixFormats = Arrays.asList(BarcodeFormat.DATA_MATRIX);

    /**
     * No instances are made; only the static lists are used.
     */
    private FormatSets() {
    }
}
