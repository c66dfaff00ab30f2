/*
 * Plain mutable holder for four strings (memID, name, category and exp), each read and written
 * only through its own getter and setter; no value is checked, and each starts as null.
 */
package com.jalnetec.ashoksoftware.laddumitai;

public class ModelCust {
    private String memID, name, category, exp;

    public String getMemID() {
        return memID;
    }

    public void setMemID(String memID) {
        this.memID = memID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }
}
