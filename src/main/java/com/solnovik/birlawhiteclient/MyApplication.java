/*
 * Holds process-wide state as an Application subclass: two image strings, a bill label and two
 * bitmaps, each with a plain getter and setter. The values live only in memory for the life of the
 * process and start as null. Screens share them through the single application object.
 */
package com.solnovik.birlawhiteclient;

import android.app.Application;
import android.graphics.Bitmap;

public class MyApplication extends Application
{
    private String ProductImage;
    private String BillImage;
    private String BillFor;
    private Bitmap BillBitmap;
    private Bitmap ProductBitmap;

    public String getBillFor() {
        return BillFor;
    }

    public void setBillFor(String BillFor) {
        this.BillFor = BillFor;
    }

    public String getBillImage() {
        return BillImage;
    }

    public void setBillImage(String BillImage) {
        this.BillImage = BillImage;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public void setProductImage(String ProductImage) {
        this.ProductImage = ProductImage;
    }

    public Bitmap getBillBitmap() {
        return BillBitmap;
    }

    public void setBillBitmap(Bitmap BillBitmap) {
        this.BillBitmap = BillBitmap;
    }

    public Bitmap getProductBitmap() {
        return ProductBitmap;
    }

    public void setProductBitmap(Bitmap ProductBitmap) {
        this.ProductBitmap = ProductBitmap;
    }


}
