/*
 * Receives a shared text or a link, picks out the first web address and expands it on a background
 * task before offering it to a grid of reshare targets. onCreate parses the intent and either
 * starts ExpandURLTask or shows "NA" with hint 1 and the targets disabled. The task's callbacks
 * update the URL text, the hint box and the targets' active flags. Hints are gated by the bitmask
 * held in Global, and dismissing one clears its bit and saves the mask. Choosing a target builds a
 * SEND or VIEW intent from the expanded text, starts it and closes the activity.
 */
package per.hobby.urlexpander;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import per.hobby.urlexpander.adapter.ReshareItemAdapter;
import per.hobby.urlexpander.shared.ReshareItem;

public class MainActivity extends ActionBarActivity {
	/**
	 * Placeholder shown when no link is found; prepareSharedText maps it back to an empty string
	 * so nothing gets shared.
	 */
	private static final String NA = "NA";
	private static final String TAG = "UEP";
	/**
	 * Hint box height in dp, converted by getPixel for both the switcher views and the reopened
	 * container.
	 */
	private static final int HINT_BOX_HEIGHT = 50;
	
	private TextView expURLText;
	
	private Global global;
	private final boolean alwaysShowDescription = false;
	/**
	 * Bit of the hint now shown; it is -1 while a link is being verified, so dismiss ignores
	 * clicks then.
	 */
	private int hintMessageId = 1;
	private TextSwitcher extraText;
	private ImageView extraTextCloseImage;
	private RelativeLayout descriptionContainer;
	private LinearLayout urlContainer;
	private RelativeLayout shareItemContainer;
	private ReshareItemAdapter reshareItemAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        global = (Global)getApplicationContext();
        global.init();
        
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Data URI of a VIEW intent; for a plain-text SEND it is replaced only when the text
        // contains a match, otherwise it is kept as is.
        String onlyURL = intent.getDataString();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
            	String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	            String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";

	            Pattern p = Pattern.compile(regex);
	            Matcher m = p.matcher(sharedText);
	            
	            // Only the first match is used.
	            if (m.find()) {
	                String urlStr = m.group();
	                Log.d(TAG, "RE: " + urlStr);
	                onlyURL = urlStr;
	            }
            }
        }

        descriptionContainer = (RelativeLayout) findViewById(R.id.extraTextContainer);
        urlContainer = (LinearLayout) findViewById(R.id.expURLContainer);
        shareItemContainer = (RelativeLayout) findViewById(R.id.shareItemContainer);
        
        GridView grid = (GridView) findViewById(R.id.gridview);
        reshareItemAdapter = new ReshareItemAdapter(
        		this, 
        		R.layout.share_grid, 
        		global.getReshareItems());
        grid.setAdapter(reshareItemAdapter);
        
        // Grid positions index Global's item list, the same list the adapter shows.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(position);
            }
        });

        expURLText = (TextView) findViewById(R.id.expURLText);
        
        extraText = (TextSwitcher) findViewById(R.id.extraText);

		// Builds the views the switcher alternates between, each given the hint box height.
		extraText.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView myText = new TextView(MainActivity.this);
				myText.setGravity(Gravity.CENTER_VERTICAL);
				myText.setHeight(getPixel(HINT_BOX_HEIGHT));
				return myText;
			}
		});
		
		extraText.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
		extraText.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
		
        extraTextCloseImage = (ImageView) findViewById(R.id.extraTextCloseImage);
        
        expURLText.setText(onlyURL);
        
        // No link: show the placeholder and hint 1 with every target disabled, and skip the
        // network task.
        if (onlyURL == null) {
        	onlyURL = NA;
            expURLText.setText(onlyURL);
            showHint(1);
            setButtonStatus(false);
        } else {
            Log.d(TAG, "Trigger from: " + getCallingActivity());
            new ExpandURLTask().execute(onlyURL);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Expand shorten URL to full URL.
	 * @param inputURL Short URL
	 * @return Full URL
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private String expandURL(String inputURL) throws MalformedURLException, IOException {
		// Precondition: inputURL != null
		Log.d("EL", inputURL);
		String expStr = inputURL;
		Uri uri = Uri.parse(expStr);
		// Wrapper links carry the real address in a query parameter; if that parameter is absent
		// expStr becomes null and is returned without any network call.
		if (expStr != null && expStr.contains("news.google.com/news/url?")) {
			expStr = uri.getQueryParameter("url");
		} else if (expStr != null && expStr.contains("plus.url.google.com/url?")) {
			expStr = uri.getQueryParameter("q");
		} else if (expStr != null && expStr.contains("getpocket.com/redirect?")) {
			expStr = uri.getQueryParameter("url");
		}
		
		// Longer URLs are not treated as short URLs
		if (expStr != null && expStr.length() < 30) {
			// Only addresses shorter than 30 characters are fetched; a 22-character short link is
			// requested and replaced by the address reached after redirects, while a 45-character
			// one is returned unchanged.
			URL inURL = new URL(expStr);
			HttpURLConnection conn = (HttpURLConnection) inURL.openConnection();
			try {
				conn.setInstanceFollowRedirects(true);
				// Reading the headers forces the request to run, after which getURL reports the
				// final address.
				conn.getHeaderFields();
				expStr = conn.getURL().toString();
			} finally {
				conn.disconnect();
			}
		}
		return expStr;
	}
	
	public void checkAndStartActivity(String pkgName, Intent i) {
		// resolveActivity returns null when no installed activity handles the intent; a store
		// listing for pkgName is opened instead.
		if (getPackageManager().resolveActivity(i, 0) != null) {
        	startActivity(i);
        } else {
			Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
			startActivity(i1);
        }
	}
	
	public void dismiss(View view) {
		// Ignored while verifying. With mask -1 and hint 2 open, the XOR clears bit 2, so hint 2
		// stays hidden on the next launch while hint 1 still shows.
		if (hintMessageId > 0) {
			dismissDescription();
			global.setShowDescription(global.getShowDescription() ^ hintMessageId);
			global.savePreference();
		}
	}
	
	public void dismissDescription() {
	    if (descriptionContainer != null && urlContainer != null && shareItemContainer != null) {
			ScaleAnimation animation = new ScaleAnimation(
					1.0f, 0.0f, 
					1.0f, 0.0f
			);
			// The box shrinks over 3 s and fillAfter keeps it drawn at zero scale, while its
			// layout height is unchanged.
			animation.setDuration(3000);
			animation.setRepeatCount(0);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			descriptionContainer.startAnimation(animation);
			
			// Both containers move by the gap between the box top and the URL container top, plus
			// 20 dp, over 500 ms; they share one animation object so they move together.
			int margin = getPixel(20);
			TranslateAnimation a1 = new TranslateAnimation(
					0, 0, 0, 
					descriptionContainer.getTop() - urlContainer.getTop() + margin);
			a1.setDuration(500);
			a1.setRepeatCount(0);
			a1.setInterpolator(new AccelerateDecelerateInterpolator());
			a1.setFillAfter(true);
			urlContainer.startAnimation(a1);
			shareItemContainer.startAnimation(a1);
	    }
	} 
	
	/**
	 * Trigger action(s) based on the selected item.
	 * @param position The index of the selected item in {@code GridView}.
	 */
	public void share(int position) {
		// Active flags stay false until expansion succeeds, so taps before then only show the
		// toast. Items with URL input open the link through VIEW, and the rest are sent as text.
		if (global.getReshareItems() != null && global.getReshareItems().size() > 0) {
			ReshareItem item = global.getReshareItems().get(position);
			if (item.isActive()) {
				if (item.getInputType() == ReshareItem.InputType.URL) {
					shareIntent(item.getPackageName(), item.getClassName());
				} else {
			        shareIntent(item.getPackageName());
				}
			} else {
	    		Toast.makeText(this, "No action is triggered.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public String prepareSharedText() {
		String url = (String) expURLText.getText();
		return NA.equals(url) ? "" : url;
	}
	
	/**
	 * Trigger SEND action
	 * @param pkgName
	 */
	public void shareIntent(String pkgName) {
		String txt = prepareSharedText();
		// Empty text (the placeholder) makes this a no-op and keeps the activity open.
		if (txt != null && !txt.isEmpty()) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setPackage(pkgName);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing");
			i.putExtra(android.content.Intent.EXTRA_TEXT, txt);
		
			Toast.makeText(getApplicationContext(), "Share " + txt, Toast.LENGTH_SHORT).show();
			
			checkAndStartActivity(pkgName, i);
			finalizeActivity();
		}
	}
	
	/**
	 * Trigger VIEW action.
	 * @param pkgName
	 * @param className
	 */
	public void shareIntent(String pkgName, String className) {
		String txt = prepareSharedText();

		if (txt != null && !txt.isEmpty()) {
			Toast.makeText(getApplicationContext(), "View " + txt, Toast.LENGTH_SHORT).show();
			
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(txt));
			// Without an explicit component the system chooser lists every viewer; otherwise the
			// named activity is targeted, with the store listing as a fallback.
			if (pkgName == null || className == null) {
				// Use android default selector
				startActivity(Intent.createChooser(i, "View using"));
			} else {
				Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(txt)); 
				i1.addCategory(Intent.CATEGORY_LAUNCHER);
				i1.setClassName(pkgName, className);	
				checkAndStartActivity(pkgName, i1);
			}
			finalizeActivity();
		}
    }
	
	/**
	 * Show Description.
	 * @param text
	 * @param isClosable
	 * @param showEffect
	 */
	public void showHint(String text, boolean isClosable, boolean showEffect) {
		
		Log.d(TAG, "Text: " + text);
		
		extraText.setText(text);
		
		// A non-closable hint hides the close icon by giving it a transparent background.
		if (!isClosable) {
			extraTextCloseImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		} else {
			extraTextCloseImage.setBackgroundResource(R.drawable.ic_navigation_cancel);
		}

		// A height of zero or less marks the box as collapsed, and it is reopened to the hint box
		// height in pixels.
		if (descriptionContainer.getLayoutParams().height <= 0) {  // isClosed
			descriptionContainer.getLayoutParams().height = getPixel(HINT_BOX_HEIGHT); 
			descriptionContainer.requestLayout();
			
		}
	}
	
	/**
	 * Show non-closable OR closable description
	 * @param messageId Message code which is defined in R.array.{@code hints}
	 */
	public void showHint(int messageId) {
		hintMessageId = messageId;
		// A hint shows while its bit is set in the mask. The string index is the bit position, so
		// id 1 gives index 0 and id 2 gives index 1, and ids must be powers of two.
		if (alwaysShowDescription || (global.getShowDescription() & hintMessageId) > 0) {
			String[] messages = getResources().getStringArray(R.array.hints);
			String text = messages[(int) (Math.log(hintMessageId)/Math.log(2))];
			showHint(text, true, false); 
		} else {
			if (descriptionContainer.getLayoutParams().height > 0) {  // isOpen
				dismissDescription();
			}
		}
	}
	
	/**
	 * Quit from this activity.
	 */
	public void finalizeActivity() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	public void setButtonStatus(boolean alive) {
		// The flags live on Global's shared items, and notifying the adapter redraws the grid.
		for (ReshareItem item : global.getReshareItems()) {
			item.setActive(alive);
		}
		reshareItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Convert dp to pixel.
	 * @param dimensionDp Dimensino in dp.
	 * @return Pixel value.
	 */
	public int getPixel(int dimensionDp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to nearest: density 2.0 turns 50 dp into 100.5, truncated to 100 pixels; density
		// 1.5 turns 20 dp into 30.
		return (int) (dimensionDp * density + 0.5f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/*================================================*\
	 * Inner class definitions
	\*================================================*/
	/**
	 * Background process to expand URL.
	 */
	private class ExpandURLTask extends AsyncTask<String, Void, String> {

	     @Override
	     protected void onPreExecute() {
	    	 // Runs on the UI thread before the fetch, and disabling the targets keeps the
	    	 // unexpanded link from being shared.
	    	 hintMessageId = -1;
	    	 showHint("Verifying link...", false, true);
	    	 setButtonStatus(false);                  
	     }
	     @Override
	     protected String doInBackground(String... params) {
				// Runs off the main thread; both exceptions are logged and reported as null.
				String shortURL = params[0];
				try {
					return expandURL(shortURL);  
				} catch (MalformedURLException e) {
					Log.e(TAG, "expandURL: " + shortURL, e);
	    		 } catch (IOException e) {
					Log.e(TAG, "expandURL: " + shortURL, e);
				} 
				return null;
	     }
	     @Override
	     protected void onPostExecute(final String result) {
	    	 // On failure the targets stay disabled and the verifying hint stays up.
	    	 if (result != null) {
	    		 Log.d(TAG, "Expanded URL: " + result);
           	 	 expURLText.setText(result);
           	 	 // Replaces the verifying hint with hint 2 if its bit is still set, and otherwise
           	 	 // collapses the box.
           	 	 showHint(2);
           	 	 setButtonStatus(true);
	    	 } else {
	    		 expURLText.setText("Open link with this app.");
	    	 }
	     }
	     
	}

}
