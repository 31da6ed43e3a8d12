/*
 * Holder pairing a name with an int count; both constructors leave the percent and ratio strings
 * null.
 */
package com.dream.bookkeeping.model;

public class SectorDataInfo {

    public String name;
    public int number;
    public String percent;
    public String roundRatio;

    public SectorDataInfo() {}

    public SectorDataInfo(String name, int number) {
        this.name = name;
        this.number = number;
    }

}
