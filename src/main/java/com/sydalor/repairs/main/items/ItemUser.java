package com.sydalor.repairs.main.items;

import android.net.Uri;

/**
 * A saved user. toString() is its saved form: the fields encoded and joined by ",", so that the
 * list of users can be joined by "|".
 */
public class ItemUser {
    public String lastName, name, personalCode, cmeLogin, cmePassword;

    public ItemUser(String lastName, String name, String personalCode, String cmeLogin, String cmePassword) {
        this.lastName = lastName;
        this.name = name;
        this.personalCode = personalCode;
        this.cmeLogin = cmeLogin;
        this.cmePassword = cmePassword;
    }

    // восстанавливаем пользователя из сохранённой строки
    public ItemUser(String saved) {
        String[] fields = saved.split(",", -1);
        lastName = Uri.decode(fields[0]);
        name = Uri.decode(fields[1]);
        personalCode = Uri.decode(fields[2]);
        cmeLogin = Uri.decode(fields[3]);
        cmePassword = Uri.decode(fields[4]);
    }

    @Override
    public String toString() {
        return Uri.encode(lastName) + "," + Uri.encode(name) + "," + Uri.encode(personalCode) + ","
                + Uri.encode(cmeLogin) + "," + Uri.encode(cmePassword);
    }
}
