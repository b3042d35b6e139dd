/*
 * Checks that CustomPreference, reopened on the same store "p", reads back an int written with
 * putInt and a string written with putString through its int, string and boolean getters, and that
 * missing keys give the defaults.
 */
package per.hobby.urlexpander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomPreferenceTest {

	@Test
	public void storedValuesAreReadBackThroughTheirText() {
		new CustomPreference(RuntimeEnvironment.getApplication(), "p").getEditor()
				.putInt("n", -2).putString("b", "TRUE").commit();
		CustomPreference pref = new CustomPreference(RuntimeEnvironment.getApplication(), "p");

		assertEquals(-2, pref.getInt("n", -1));
		assertEquals(-1, pref.getInt("missing", -1));
		assertEquals("-2", pref.getString("n"));
		assertEquals("", pref.getString("missing"));
		assertTrue(pref.getBoolean("b"));
		// The int key reads as false even with true as the default, so the default is used only
		// for absent keys.
		assertFalse(pref.getBoolean("n", true));
		assertTrue(pref.getBoolean("missing", true));
	}
}
