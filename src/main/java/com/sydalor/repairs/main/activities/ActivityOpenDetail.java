package com.sydalor.repairs.main.activities;

/**
 * The answer to a question tapped in the list: the screen of ActivityAddDetail, started from the
 * chooseValue and chooseUri that Activity2DetailsList passes.
 */
public class ActivityOpenDetail extends ActivityAddDetail {
}
