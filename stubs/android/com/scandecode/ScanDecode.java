// Stand-in for the handheld scanner SDK's ScanDecode (vendor SDK not available):
// no scanner hardware; it only keeps the listener it is given.
package com.scandecode;

import android.content.Context;

import com.scandecode.inf.ScanInterface;

public class ScanDecode implements ScanInterface {
    private OnScanListener listener;

    public ScanDecode(Context context) {
    }

    @Override
    public void initService(String open) {
    }

    @Override
    public void getBarCode(OnScanListener listener) {
        this.listener = listener;
    }
}
