package com.sydalor.repairs.main.items;

/**
 * A row of the checklist: a section header (type 1) or a question (type 0) with its answer.
 * chooseValue, chooseUri and chooseName stay "false" until the question is answered.
 */
public class ItemDetail {
    // allCount: the number of questions, set by the caller; currentCount numbers the questions
    public static int allCount = 0, currentCount = 0;

    public int type, itemCount;
    public String uidSection, nameSection, numberInDetailsArray, uidDetail, nameDetail, valueTypeDetail, multiValues;
    public String chooseValue = "false", chooseUri = "false", chooseName = "false";

    public ItemDetail(int type, String uidSection, String nameSection, String numberInDetailsArray, String uidDetail,
                      String nameDetail, String valueTypeDetail, String multiValues) {
        this.type = type;
        this.uidSection = uidSection;
        this.nameSection = nameSection;
        this.numberInDetailsArray = numberInDetailsArray;
        this.uidDetail = uidDetail;
        this.nameDetail = nameDetail;
        this.valueTypeDetail = valueTypeDetail;
        this.multiValues = multiValues;
        if (type == 0) {
            itemCount = currentCount++;
        }
    }
}
