/*
 * Mutable row record whose two sizes are in MB, so 1.5 stands for 1.5 × 1024 × 1024 bytes.
 */
package model;

/**
 * One row of the usage list: a label with its mobile and Wi-Fi usage in MB.
 */
public class DataUsageItem {
    public String label;
    public double mobileMb;
    public double wifiMb;

    public DataUsageItem() {
    }

    public DataUsageItem(String label, double mobileMb, double wifiMb) {
        this.label = label;
        this.mobileMb = mobileMb;
        this.wifiMb = wifiMb;
    }
}
