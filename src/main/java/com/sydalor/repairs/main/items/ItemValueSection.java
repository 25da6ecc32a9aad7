package com.sydalor.repairs.main.items;

import java.util.ArrayList;

/**
 * A value type of the checklist and the values that a question of that type may take.
 */
public class ItemValueSection {
    public String nameItemValueSection;
    public ArrayList<ItemValue> items;

    public ItemValueSection(String nameItemValueSection, ArrayList<ItemValue> items) {
        this.nameItemValueSection = nameItemValueSection;
        this.items = items;
    }
}
