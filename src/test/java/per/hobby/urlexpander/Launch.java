package per.hobby.urlexpander;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import per.hobby.urlexpander.shared.ReshareItem;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints what the screen shows:
 * {@code mvn -q test -Dtest=Launch [-Dshare="text"] [-Dlink=URL] [-Dtap=N|close]}.
 * The name keeps it out of surefire's default includes, so a plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private static final long WAIT_MS = 20000;

	@Test
	public void launch() {
		String share = System.getProperty("share");
		String link = System.getProperty("link");
		Intent intent;
		if (share != null) {
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
		} else if (link != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		MainActivity activity = start(intent);
		System.out.println("Link: " + linkLine(activity));
		System.out.println("Hint: " + hint(activity));
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ReshareItem item = (ReshareItem) grid.getAdapter().getItem(i);
			System.out.println("Item " + i + ": " + item.getName() + (item.isActive() ? " (on)" : " (off)"));
		}

		String tap = System.getProperty("tap");
		if (tap == null) {
			return;
		}
		if ("close".equals(tap)) {
			activity.findViewById(R.id.extraTextCloseImage).performClick();
		} else {
			grid.performItemClick(null, Integer.parseInt(tap), 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("Started: " + (started == null ? "none" : describe(started)));
		System.out.println("Screen closed: " + activity.isFinishing());
		if ("close".equals(tap)) {
			System.out.println("Stored show-desc: " + storedMask(activity));
		}
	}

	/**
	 * Start MainActivity with the given intent and wait, within a bound, for the link's expansion,
	 * which runs on a real thread and posts its result to the main looper.
	 */
	static MainActivity start(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ReshareItem first = ((Global) activity.getApplication()).getReshareItems().get(0);
		long end = System.currentTimeMillis() + WAIT_MS;
		while ("Verifying link...".equals(hint(activity)) && !first.isActive()
				&& !"Open link with this app.".equals(linkLine(activity))
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		return activity;
	}

	static String linkLine(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.expURLText)).getText().toString();
	}

	/**
	 * @return Text of the open hint, or null while the hint box is closed.
	 */
	static String hint(MainActivity activity) {
		if (activity.findViewById(R.id.extraTextContainer).getLayoutParams().height <= 0) {
			return null;
		}
		TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.extraText);
		return ((TextView) switcher.getCurrentView()).getText().toString();
	}

	/**
	 * @return The hint mask that Global saved, or null where none is.
	 */
	static Integer storedMask(MainActivity activity) {
		return (Integer) activity.getSharedPreferences("reshare_quickly", 0).getAll().get("show-desc");
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null) {
			sb.append(" component=").append(intent.getComponent().flattenToShortString());
		} else if (intent.getPackage() != null) {
			sb.append(" package=").append(intent.getPackage());
		}
		sb.append(intent.getData() == null ? "" : " data=" + intent.getData())
				.append(intent.getType() == null ? "" : " type=" + intent.getType());
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? new java.util.TreeSet<String>() : extras.keySet()) {
			Object value = extras.get(key);
			sb.append(" ").append(key).append("=")
					.append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
		}
		return sb.toString();
	}
}
