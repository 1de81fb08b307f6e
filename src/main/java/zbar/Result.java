/*
 * Pairs decoded barcode text with its BarcodeFormat; both fields stay null until their setters are
 * called, and nothing is validated.
 */
package zbar;

public class Result {
    
    private String mContents;
    private BarcodeFormat mBarcodeFormat;
    
    public void setContents(String contents) {
        mContents = contents;
    }
    
    public void setBarcodeFormat(BarcodeFormat barCodeFormat) {
        mBarcodeFormat = barCodeFormat;
    }
    
    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }
    
    public String getContents() {
        return mContents;
    }
}
