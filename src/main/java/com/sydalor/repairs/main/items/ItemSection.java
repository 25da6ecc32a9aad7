package com.sydalor.repairs.main.items;

/**
 * A section of the checklist with the number of its questions.
 */
public class ItemSection {
    public String numberInArraySection, uidSection, nameSection, childCountSection;

    public ItemSection(String numberInArraySection, String uidSection, String nameSection, String childCountSection) {
        this.numberInArraySection = numberInArraySection;
        this.uidSection = uidSection;
        this.nameSection = nameSection;
        this.childCountSection = childCountSection;
    }
}
