/*
 * Holds the signed-in user's profile as returned by the API, with the JSON "id" mapped to guid.
 */
package com.telrolio.swagger.data;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class UserResponse
{
    public String email;
    public String phone;
    public String firstName;
    public String lastName;

    @SerializedName("id")
    public String guid;

    /**
     * Stores email, phone and names under fixed preference keys; guid is not saved, and apply()
     * writes asynchronously.
     */
    public void saveMyData(SharedPreferences sPrefs)
    {
        sPrefs.edit()
            .putString("auth_creds_email", email)
            .putString("me_data_phone", phone)
            .putString("me_data_firstname", firstName)
            .putString("me_data_lastname", lastName)
            .apply();
    }
}
