// Stand-in for the handheld scanner SDK's ScanInterface (vendor SDK not available).
package com.scandecode.inf;

public interface ScanInterface {
    void initService(String open);

    void getBarCode(OnScanListener listener);

    interface OnScanListener {
        void getBarcode(String barcode);

        void getBarcodeByte(byte[] barcode);
    }
}
