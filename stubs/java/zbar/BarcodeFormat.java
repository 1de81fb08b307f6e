/*
 * A stand-in for the ZBar scanner library's BarcodeFormat (no registry serves it): the code kinds
 * the app asks the camera scanner view for. Used by the project's zbar.Result.
 */
package zbar;

import java.util.ArrayList;
import java.util.List;

public class BarcodeFormat {
    private final int id;
    private final String name;

    public static final BarcodeFormat NONE = new BarcodeFormat(0, "NONE");
    public static final BarcodeFormat EAN8 = new BarcodeFormat(8, "EAN8");
    public static final BarcodeFormat EAN13 = new BarcodeFormat(13, "EAN13");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");
    public static final BarcodeFormat CODE128 = new BarcodeFormat(128, "CODE128");

    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<BarcodeFormat>();

    static {
        ALL_FORMATS.add(EAN8);
        ALL_FORMATS.add(EAN13);
        ALL_FORMATS.add(QRCODE);
        ALL_FORMATS.add(CODE128);
    }

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
