/*
 * Robolectric test of the settings screen, drawer item 6. Its profile row is GONE before signIn
 * and VISIBLE after it in a newly built MainActivity, and tapping the row starts
 * UserProfileActivity showing the stored first name, last name and phone.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.openDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Test
    public void theSettingsProfileRowShowsOnlyForAUserAndOpensTheirStoredNameAndPhone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, 6);
        assertEquals(View.GONE, main.findViewById(R.id.profileRelative).getVisibility());

        TestSupport.signIn();
        // The signed-in check runs in a freshly built activity, not the first one.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, 6);
        View profileRow = main.findViewById(R.id.profileRelative);
        assertEquals(View.VISIBLE, profileRow.getVisibility());
        profileRow.performClick();
        // Robolectric records the started activity without launching it, so the profile screen is
        // built from that intent.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Karwan", ((TextView) profile.findViewById(R.id.profileFirstName)).getText().toString());
        assertEquals("Aziz", ((TextView) profile.findViewById(R.id.profileLastName)).getText().toString());
        assertEquals("07501234567", ((TextView) profile.findViewById(R.id.profilePhone)).getText().toString());
    }
}
