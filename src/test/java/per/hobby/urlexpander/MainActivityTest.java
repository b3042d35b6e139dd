/*
 * Drives MainActivity through Launch.start with launcher, share and view intents. It checks the
 * link line, the open hint, each reshare item's on or off state, what a grid tap starts and the
 * stored hint mask. Each test starts its own Shortener on a free loopback port, so an expansion
 * follows a real 301 redirect. Launch.start idles the main looper until the expansion settles, so
 * the assertions read the finished screen.
 */
package per.hobby.urlexpander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import per.hobby.urlexpander.shared.ReshareItem;
import stubs.Shortener;

/**
 * The app's jobs, through MainActivity as Android starts it, against the short-link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Link line shown when the intent holds no address that can be fetched.
	 */
	private static final String FAILED = "Open link with this app.";
	/** 30 characters or more, so it is kept as it is and never fetched. */
	private static final String LONG_LINK = "http://127.0.0.1:9/a/long/article/kept";

	private HttpServer server;
	private String base;

	@Before
	public void startShortener() throws Exception {
		// Port 0 takes a free port, so base is built from the bound address afterwards; code ab
		// redirects to a path on this same server, whose 200 answer ends the chain.
		server = Shortener.start(0, "ab=/articles/full-story-of-it");
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopShortener() {
		// Delay 0 stops the server at once, so every test runs against its own server.
		server.stop(0);
	}

	/**
	 * Wraps text as a plain-text ACTION_SEND, as another app would share it.
	 */
	private static MainActivity share(String text) {
		return Launch.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
	}

	private static String[] hints(MainActivity activity) {
		return activity.getResources().getStringArray(R.array.hints);
	}

	/**
	 * True only when every item in Global's shared list has the given state; an empty list also
	 * gives true.
	 */
	private static boolean allItems(MainActivity activity, boolean active) {
		for (ReshareItem item : ((Global) activity.getApplication()).getReshareItems()) {
			if (item.isActive() != active) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The row id passed is position + 1. A tap that reshares must finish the activity, and the
	 * intent it started is returned for checks.
	 */
	private static Intent tap(MainActivity activity, int position) {
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, position, position + 1);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startWithoutLinkShowsFirstHintAndTapDoesNothing() {
		MainActivity activity = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

		assertEquals("NA", Launch.linkLine(activity));
		assertEquals(hints(activity)[0], Launch.hint(activity));
		assertEquals(R.drawable.ic_navigation_cancel,
				shadowOf(activity.findViewById(R.id.extraTextCloseImage).getBackground()).getCreatedFromResId());
		// All six items exist before any link is given, and all of them start off.
		assertEquals(6, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
		assertTrue(allItems(activity, false));

		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 1, 2);
		assertEquals("No action is triggered.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sharedShortLinkIsFollowedToItsTarget() {
		// The short link sits among other words; its redirect target replaces it, the second hint
		// shows, and every item turns on.
		MainActivity activity = share("read " + base + "/ab now");

		assertEquals(base + "/articles/full-story-of-it", Launch.linkLine(activity));
		assertEquals(hints(activity)[1], Launch.hint(activity));
		assertTrue(allItems(activity, true));
	}

	@Test
	public void wrapperAndLongLinksAreNotFetched() {
		// Nothing answers on port 9, and a link whose host does not answer is kept as it is, so
		// the target showing means it was taken from the wrapper's parameter.
		String target = "http://127.0.0.1:9/an/article/far/too/long/to/fetch";
		assertEquals(target, Launch.linkLine(share("http://news.google.com/news/url?url=" + target)));
		assertEquals(target, Launch.linkLine(share("http://plus.url.google.com/url?q=" + target)));
		assertEquals(target, Launch.linkLine(share("http://getpocket.com/redirect?url=" + target)));
		assertEquals(LONG_LINK, Launch.linkLine(share("see " + LONG_LINK)));
		assertEquals("https://127.0.0.1:9/a/long/article/kept", Launch.linkLine(share("see https://127.0.0.1:9/a/long/article/kept")));
		// A short link whose host does not answer is kept as it is.
		assertEquals("http://127.0.0.1:9/x", Launch.linkLine(share("http://127.0.0.1:9/x")));
	}

	@Test
	public void linkWithNoAddressLeavesItemsOff() {
		// The wrapper lacks its url parameter, so no address is found and every item stays off.
		MainActivity activity = share("http://news.google.com/news/url?u=1");
		assertEquals(FAILED, Launch.linkLine(activity));
		assertTrue(allItems(activity, false));

		// No scheme to fetch with.
		activity = share("go to www.example.com/a");
		assertEquals(FAILED, Launch.linkLine(activity));
		assertTrue(allItems(activity, false));
	}

	@Test
	public void openedShortLinkIsFollowedToItsTarget() {
		MainActivity activity = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/ab")));

		assertEquals(base + "/articles/full-story-of-it", Launch.linkLine(activity));
		assertTrue(allItems(activity, true));
	}

	@Test
	public void tapResharesFullLink() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

		// With no handler registered for item 1's package, the tap falls back to a VIEW of that
		// app's store page.
		Intent sent = tap(share(LONG_LINK), 1);
		assertEquals("Share " + LONG_LINK, ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.google.android.keep", sent.getDataString());

		register(pm, new ComponentName("com.google.android.keep", "com.google.android.keep.Share"),
				Intent.ACTION_SEND, null);
		// After a plain-text SEND handler is registered, the same tap sends the link to that
		// package with subject Sharing.
		sent = tap(share(LONG_LINK), 1);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("com.google.android.keep", sent.getPackage());
		assertEquals(LONG_LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Sharing", sent.getStringExtra(Intent.EXTRA_SUBJECT));

		// Item 3 wraps a VIEW of the link in a chooser titled View using.
		Intent chooser = tap(share(LONG_LINK), 3);
		assertEquals("View " + LONG_LINK, ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("View using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent viewed = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		assertEquals(LONG_LINK, viewed.getDataString());

		ComponentName chrome = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
		// Once an activity with a launcher-category http VIEW filter is registered, item 4's tap
		// sends VIEW straight to that component.
		register(pm, chrome, Intent.ACTION_VIEW, Intent.CATEGORY_LAUNCHER);
		viewed = tap(share(LONG_LINK), 4);
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		assertEquals(chrome, viewed.getComponent());
		assertEquals(LONG_LINK, viewed.getDataString());
	}

	/**
	 * Builds a DEFAULT-category filter for the action: a plain-text type when category is null, as
	 * for SEND, otherwise the category and the http scheme, as for a browser VIEW.
	 */
	private static void register(ShadowPackageManager pm, ComponentName component, String action, String category)
			throws Exception {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (category == null) {
			filter.addDataType("text/plain");
		} else {
			filter.addCategory(category);
			filter.addDataScheme("http");
		}
		pm.addActivityIfNotPresent(component);
		pm.addIntentFilterForActivity(component, filter);
	}

	@Test
	public void closedHintStaysClosedForGood() {
		MainActivity activity = Launch.start(new Intent(Intent.ACTION_MAIN));
		activity.findViewById(R.id.extraTextCloseImage).performClick();
		// Closing the hint stores -2 under show-desc; afterwards a plain launch opens no hint,
		// while a shared link still shows the second hint.
		assertEquals(Integer.valueOf(-2), Launch.storedMask(activity));

		assertNull(Launch.hint(Launch.start(new Intent(Intent.ACTION_MAIN))));
		assertEquals(hints(activity)[1], Launch.hint(share(LONG_LINK)));
	}

	@Test
	public void closeWhileVerifyingChangesNothing() {
		// Only create() runs and the looper is never idled, so the screen is still verifying the
		// link.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/ab"))).create().get();
		View close = activity.findViewById(R.id.extraTextCloseImage);
		assertEquals("Verifying link...", Launch.hint(activity));
		// No close button: its background is plain transparent colour.
		assertTrue(close.getBackground() instanceof ColorDrawable);
		assertTrue(allItems(activity, false));

		// Clicking the close view while the link is being verified stores no mask.
		close.performClick();
		assertNull(Launch.storedMask(activity));
	}
}
