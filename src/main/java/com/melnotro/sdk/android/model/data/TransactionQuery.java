/*
 * Query parameters for transactions, holding start and end as UTC-formatted strings and an
 * itemized flag that starts false.
 */
package com.melnotro.sdk.android.model.data;

import com.melnotro.sdk.android.util.Util;

import java.util.Date;

public class TransactionQuery {
    private String start;
    private String end;
    private boolean itemized;
    
    public TransactionQuery() {
        this.itemized = false;
    }
    
    public String getStart() {
        return start;
    }
    
    /**
     * Takes a Date but stores the text from Util.getUTCFormattedDate, so getStart returns that
     * string rather than a Date; setEnd works the same way.
     */
    public void setStart(Date start) {
        this.start = Util.getUTCFormattedDate(start);
    }
    
    public String getEnd() {
        return end;
    }
    
    public void setEnd(Date end) {
        this.end = Util.getUTCFormattedDate(end);
    }
    
    public boolean isItemized() {
        return itemized;
    }
    
    public void setItemized(boolean itemized) {
        this.itemized = itemized;
    }
    
    @Override
    public String toString() {
        return "TransactionQuery [start=" + start + ", end=" + end + ", itemized=" + itemized + "]";
    }
}
