/*
 * Holds a request as twenty-three strings. toString encodes each field with Uri.encode and joins
 * them with commas. The String constructor splits on commas, decodes each piece and passes the
 * pieces in the same order to the full constructor. Because the field order in toString and the
 * indexes used by the private constructor must agree, a field added to one must be added at the
 * same position in the other.
 */
package com.sydalor.repairs.main.items;

import android.net.Uri;

/**
 * A saved request: its status, its creator and everything the three steps store. toString() is
 * its saved form: the fields encoded and joined by ",", so it never holds the "***Заявка"
 * separator of the saved list.
 */
public class ItemRequest {
    /**
     * Every field is public and set without checks, so null values are possible.
     */
    public String requestStatus, creatorFIO, last_screen, is_cargo_auto, is_vnutrennin_osmotr, event_id,
            create_time, create_date, car_vin, car_milleage, dop_info, mark_model,
            is_all_checklist, uid_web_reference_id, uid_template_checklist, items_current_count, items_details_types,
            items_details_sections_uids, items_details_uids, items_details_names, items_details_values, items_details_uris,
            items_details_randnames;

    public ItemRequest(String requestStatus, String creatorFIO,
                       String last_screen, String is_cargo_auto, String is_vnutrennin_osmotr, String event_id,
                       String create_time, String create_date, String car_vin, String car_milleage, String dop_info, String mark_model,
                       String is_all_checklist, String uid_web_reference_id, String uid_template_checklist, String items_current_count, String items_details_types,
                       String items_details_sections_uids, String items_details_uids, String items_details_names, String items_details_values, String items_details_uris,
                       String items_details_randnames) {
        this.requestStatus = requestStatus;
        this.creatorFIO = creatorFIO;
        this.last_screen = last_screen;
        this.is_cargo_auto = is_cargo_auto;
        this.is_vnutrennin_osmotr = is_vnutrennin_osmotr;
        this.event_id = event_id;
        this.create_time = create_time;
        this.create_date = create_date;
        this.car_vin = car_vin;
        this.car_milleage = car_milleage;
        this.dop_info = dop_info;
        this.mark_model = mark_model;
        this.is_all_checklist = is_all_checklist;
        this.uid_web_reference_id = uid_web_reference_id;
        this.uid_template_checklist = uid_template_checklist;
        this.items_current_count = items_current_count;
        this.items_details_types = items_details_types;
        this.items_details_sections_uids = items_details_sections_uids;
        this.items_details_uids = items_details_uids;
        this.items_details_names = items_details_names;
        this.items_details_values = items_details_values;
        this.items_details_uris = items_details_uris;
        this.items_details_randnames = items_details_randnames;
    }

    // восстанавливаем заявку из сохранённой строки
    public ItemRequest(String saved) {
        // The limit -1 keeps trailing empty fields: "a,,b," yields four pieces, where a split
        // without a limit would drop the last one and shift nothing but lose a field. A string
        // with fewer than twenty-three pieces makes the private constructor throw at the first
        // missing index, and extra pieces are ignored.
        this(decode(saved.split(",", -1)));
    }

    /**
     * Index i goes to the i-th parameter, which is the same order in which toString writes the
     * fields.
     */
    private ItemRequest(String[] f) {
        this(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15],
                f[16], f[17], f[18], f[19], f[20], f[21], f[22]);
    }

    private static String[] decode(String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            // Decodes in place, turning "%2C" back into a comma, so a comma inside a value
            // survives the round trip.
            fields[i] = Uri.decode(fields[i]);
        }
        return fields;
    }

    @Override
    public String toString() {
        // The order of this array is the saved format.
        String[] fields = {requestStatus, creatorFIO, last_screen, is_cargo_auto, is_vnutrennin_osmotr, event_id,
                create_time, create_date, car_vin, car_milleage, dop_info, mark_model,
                is_all_checklist, uid_web_reference_id, uid_template_checklist, items_current_count, items_details_types,
                items_details_sections_uids, items_details_uids, items_details_names, items_details_values, items_details_uris,
                items_details_randnames};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) builder.append(",");
            // Uri.encode escapes the comma, so car_vin "X 1,2" is written as "X%201%2C2" and
            // cannot split the record. A null field is appended as the text "null" and reads back
            // as that text.
            builder.append(Uri.encode(fields[i]));
        }
        return builder.toString();
    }
}
