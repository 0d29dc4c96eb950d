/*
 * Fills three text views once, in onCreate, so values saved later appear only when the screen is
 * opened again. The up arrow closes it.
 */
package com.lanmerix.bazar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The signed-in user's first name, last name and phone number, as stored in "userInfo".
 */
public class UserProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A key that was never written shows as an empty field, the default passed to getString.
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.profileFirstName)).setText(userInfo.getString("firstName", ""));
        ((TextView) findViewById(R.id.profileLastName)).setText(userInfo.getString("lastName", ""));
        ((TextView) findViewById(R.id.profilePhone)).setText(userInfo.getString("phoneNumber", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
