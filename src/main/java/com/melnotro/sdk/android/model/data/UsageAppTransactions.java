/*
 * Groups one App with the usage transactions recorded for it, and builds the transaction list one
 * entry at a time.
 */
package com.melnotro.sdk.android.model.data;

import java.util.ArrayList;
import java.util.List;

public class UsageAppTransactions {
    private App app;
    private List<UsageTransaction> productUsageTransactions;
    
    /**
     * @return the app
     */
    public App getApp() {
        return app;
    }
    
    /**
     * @param app the app to set
     */
    public void setApp(App app) {
        this.app = app;
    }

    /**
     * @return the productUsageTransactions
     */
    public List<UsageTransaction> getProductUsageTransactions() {
        // Returns null until addProductUsageTransactions has been called at least once, so callers
        // must check before iterating.
        return productUsageTransactions;
    }

    public void addProductUsageTransactions(UsageTransaction productUsageTransaction) {
        // The list is created lazily on the first add; duplicate and null entries are appended as
        // given.
        if (productUsageTransactions == null) {
            this.productUsageTransactions = new ArrayList<UsageTransaction>();
        }
        this.productUsageTransactions.add(productUsageTransaction);
    }
    
    @Override
    public String toString() {
        return "UsageAppTransactions [productUsageTransactions=" + productUsageTransactions + "]";
    }
}
