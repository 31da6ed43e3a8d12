/*
 * Serializable holder with public fields only and no behaviour: an amount, text, a CategoryInfo,
 * two long times, an edit flag and two integer totals.
 */
package com.dream.bookkeeping.model;

import java.io.Serializable;

public class AccountBillInfo implements Serializable {

    public String bookName;
    public int money;
    public String describe;
    public CategoryInfo category;
    public long consumeTime;

    public long createTime;
    public boolean isEnableEdit;
    public String categoryTitle;

    public int totalExpendMoney;
    public int totalIncomeMoney;

}
