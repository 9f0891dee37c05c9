/*
 * Serializable data holders for a tariff and its ordered pricing tiers. A Tariff carries
 * identifying text plus a list of nested Tier objects, and each Tier carries a sequence number,
 * unit counts, metric labels and a float price. Both classes only store and return what their
 * setters receive; no field is checked or derived.
 */
package com.melnotro.sdk.android.model.data;

import java.io.Serializable;
import java.util.List;

public class Tariff implements Serializable{
    
    /**
     * Fixed serial version; changing it makes previously serialized Tariff instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7362835665483921664L;
    
    private String id;
    private String name;
    private String description;
    private String measureType;
    private String recurrence;
    /**
     * Read and written through getTierList and setTierList, and printed as tierList by toString,
     * although the field is named tiers. The list object and its elements must be serializable for
     * a Tariff to serialize, and Tier is.
     */
    private List<Tier> tiers;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getMeasureType() {
        return measureType;
    }
    
    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }
    
    public String getRecurrence() {
        return recurrence;
    }
    
    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }
    
    public List<Tier> getTierList() {
        return tiers;
    }
    
    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getTierList; null is accepted.
     */
    public void setTierList(List<Tier> tierList) {
        this.tiers = tierList;
    }
    
    @Override
    public String toString() {
        return "Tariff [id=" + id + ", name=" + name + ", description=" + description + ", measureType="
            + measureType + ", recurrence=" + recurrence + ", tierList=" + tiers + "]";
    }

    /**
     * Static nested, so a Tier holds no reference to an enclosing Tariff and can be created and
     * serialized on its own.
     */
    public static class Tier implements Serializable{
        private static final long serialVersionUID = -4607346883838095419L;
        private int sequence;
        private int tierUnits;
        private String tierMetric;
        /**
         * Held as a float, so decimal prices are approximate; for example, 0.1f is stored as about
         * 0.100000001.
         */
        private float price;
        private int rateUnits;
        private String rateMetric;
        
        public int getSequence() {
            return sequence;
        }
        
        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
        
        public int getTierUnits() {
            return tierUnits;
        }
        
        public void setTierUnits(int tierUnits) {
            this.tierUnits = tierUnits;
        }
        
        public String getTierMetric() {
            return tierMetric;
        }
        
        public void setTierMetric(String tierMetric) {
            this.tierMetric = tierMetric;
        }
        
        public float getPrice() {
            return price;
        }
        
        public void setPrice(float price) {
            this.price = price;
        }
        
        public int getRateUnits() {
            return rateUnits;
        }
        
        public void setRateUnits(int rateUnits) {
            this.rateUnits = rateUnits;
        }
        
        public String getRateMetric() {
            return rateMetric;
        }
        
        public void setRateMetric(String rateMetric) {
            this.rateMetric = rateMetric;
        }
        
        @Override
        public String toString() {
            return "Tier [sequence=" + sequence + ", tierUnits=" + tierUnits + ", tierMetric=" + tierMetric + ", price="
                + price + ", rateUnits=" + rateUnits + ", rateMetric=" + rateMetric + "]";
        }
        
    }
    
}
