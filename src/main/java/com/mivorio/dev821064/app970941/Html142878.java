/*
 * Shows bundled HTML pages in a WebView inside a toolbar activity. onCreate sets up the WebView
 * and its two clients, then loads one of three things: an asset page named by an intent extra
 * (only if it stays inside the asset folder), saved state, or a URL from a string resource.
 * PermissionChromeClient keeps a geolocation prompt's callback in fields until
 * onRequestPermissionsResult or a rationale dialog answers it. NavigationWebViewClient tracks
 * currentUrl and pendingUrl, sends special schemes to other apps, and swaps a failed page for
 * about:blank with a retry dialog. Pause and resume are passed to the WebView and to cookie
 * syncing.
 */
package com.mivorio.dev821064.app970941;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivorio.dev821064.app970941.ads.AdPosition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Shows bundled HTML content in a WebView.
 */
public class Html142878 extends MivorioActivity {
    /**
     * Both entries are checked one by one in PermissionChromeClient and requested together with
     * request code 1, which onRequestPermissionsResult matches.
     */
    private static String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION",
												     "android.permission.ACCESS_COARSE_LOCATION" };

 	WebView webView;
    
    /**
     * -1 means not loaded yet, so onCreate calls AdSettings.loadConfig only when no other value
     * has been set.
     */
    int adConfig = -1;

    /**
     * Holds the last started URL other than about:blank. Retry and refresh load it again, because
     * the WebView itself may be showing the blank placeholder.
     */
    private String currentUrl;
    MenuItem refreshItem;
    private int pendingRequestCode = -1;
    /**
     * When true, sms and smsto skip their own branch in handleUrlScheme, and any non-web URL is
     * normalized and opened outside the app.
     */
    private boolean useDirectHandler = false;
    private boolean loading = false;
    /**
     * Set in onResume and cleared in onPause, so the retry dialog is shown only while the activity
     * is in the foreground.
     */
    private boolean resumed;
	/**
	 * While false, every geolocation prompt is denied at once and the WebView setting is left at
	 * its default.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

    /**
     * These hold one geolocation prompt across the asynchronous permission request.
     * onRequestPermissionsResult answers only when both fields are set, then clears them.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the activity uses the "material" theme.
        return activityHelper.usesTheme(this, "material");
    }
    
    @Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
	protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Html142878_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
    	return "HTML Archive";
    }

    @Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (adConfig == -1)
        	adConfig = AdSettings.loadConfig(this);

		setToolbarTitle(R.string.Html142878_activity_title);

    	// Creates the sync manager that onPageFinished, onPause and onResume later get through
    	// getInstance, so it must happen before the WebView loads anything.
    	CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        
        // Geolocation, and other permissions if needed
        webView.setWebChromeClient(new PermissionChromeClient());
        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new NavigationWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example
        // "/data/data/<package>/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed content mode and third-party cookies exist only on Lollipop and later, so older
        // versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } 
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives all four zoom and viewport settings together. Hiding the display
		// controls keeps pinch zoom without the on-screen buttons.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);     
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // A download is offered to any app that can view the URL with its MIME type. If none can,
        // openInBrowser takes it instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                
                try {
                	startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                	WallpaperSupport.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the check below tests for both
        // null and empty.
        String webPage = "";
        Intent intent = getIntent();
        if (intent != null)
        	webPage = intent.getStringExtra("com.mivorio.dev821064.app970941.NAVIGATION_PAGE");

        String uri = null;
        if (webPage != null && !webPage.equals("")) {
        	// The extra is added with no separator, so it must start with "/". For example,
        	// "/index.html" gives ".../Html142878/index.html" and passes, while "/../x" normalizes
        	// outside the folder and is rejected, which leaves uri null.
        	uri = "file:///android_asset/Html142878" + webPage;
        	if (!isInAssetFolder(uri, "/android_asset/Html142878"))
        		uri = null;
        }

        // An extra page wins over saved state, and saved state wins over the default page from
        // resources.
        if (uri != null) {
            webView.loadUrl(uri);
        }
        else if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        }
        else {
          webView.loadUrl(this.getString(R.string.Html142878_webview_content));
		}
        
        AdBannerLoader.loadBanner(this, 
        		findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }
    
    /**
     * Returns true only for a file URI whose normalized path starts with basePath plus "/" and
     * keeps no ".." segment. The slash in the prefix check rejects sibling folders such as
     * "/android_asset/Html142878Other/a". Leading ".." segments that normalize cannot resolve are
     * caught by the loop.
     */
    private static boolean isInAssetFolder(String url, String basePath) {
    	Uri parsed = Uri.parse(url);
    	if (!"file".equals(parsed.getScheme()))
    		return false;
    	String path = parsed.getPath();
    	if (path == null)
    		return false;
    	String normalized;
    	try {
    		// A URI built from the path alone lets normalize drop "." segments and fold "dir/.."
    		// pairs. A malformed path is treated as outside the folder.
    		normalized = new URI(null, null, path, null).normalize().getPath();
    	}
    	catch (URISyntaxException e) {
    		return false;
    	}
    	if (normalized == null || !normalized.startsWith(basePath + "/"))
    		return false;
    	for (String segment : normalized.split("/"))
    		if ("..".equals(segment))
    			return false;
    	return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after onRenderProcessGone, so no state is saved then.
        if (webView != null)
        	webView.saveState(outState);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only code 1 with a prompt waiting is handled here. Any other result goes to the
    	// superclass.
    	if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {

        	// Location is allowed only if at least one result came back and all were granted. An
        	// empty result array, as from an interrupted request, counts as denied. The last
        	// argument, false, means the decision is not kept for later prompts.
        	boolean allow = false;
        	if (grantResults.length > 0) {
        		allow = true;
	    	    for (int grantResult: grantResults)
	    	    	if (grantResult != PackageManager.PERMISSION_GRANTED)
	    	    		allow = false;
	        }

    	    pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
    		// Clearing both fields means a later result with code 1 cannot answer the same prompt
    		// twice.
    		pendingGeoCallback = null;
    		pendingGeoOrigin = null;
    	}
    	else
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
        
    final class PermissionChromeClient extends WebChromeClient {
    	@Override  
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {  
           		// Grants twice the estimated size, so an estimate of 5 MB gives a 10 MB quota.
           		quotaUpdater.updateQuota(estimatedSize * 2);  
        }  
    	
        @Override  
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        	// If both permissions are already granted, the origin is allowed at once. Otherwise
        	// the callback is stored and the user is asked, either directly or after a rationale
        	// dialog.
        	if (geolocationEnabled) {    		
	    		if (android.support.v4.content.ContextCompat.checkSelfPermission(Html142878.this, LOCATION_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
	    			android.support.v4.content.ContextCompat.checkSelfPermission(Html142878.this, LOCATION_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED)
	    			callback.invoke(origin, true, false);
	    		else {
	    			pendingGeoCallback = callback;
	    			pendingGeoOrigin = origin;
	    			
	    			// The answer to this request comes back through onRequestPermissionsResult
	    			// with code 1.
	    			if (!ActivityCompat.shouldShowRequestPermissionRationale(Html142878.this, LOCATION_PERMISSIONS[0]) &&
	    				!ActivityCompat.shouldShowRequestPermissionRationale(Html142878.this, LOCATION_PERMISSIONS[1]))
	    				// permission has not been granted yet. Request it directly.
				        ActivityCompat.requestPermissions(Html142878.this, LOCATION_PERMISSIONS, 1);  
				    else {
				        // Provide an additional rationale to the user. This would happen if the user denied the 
				        // request previously, but didn't check the "Don't ask again" checkbox.
				        String message = getString(R.string.location_permission_request);
						
				        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
				            public void onClick(DialogInterface dialog, int which) { 
				                switch (which) {
				                	case DialogInterface.BUTTON_POSITIVE:
						                // User has agreed, so request the permissions
					                    ActivityCompat.requestPermissions(Html142878.this, LOCATION_PERMISSIONS, 1);  
							            break;
							        case DialogInterface.BUTTON_NEGATIVE:
							        	// Declining or cancelling the rationale dialog denies the
							        	// stored origin without asking the system for the
							        	// permissions.
							        	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							    		break;
							        default:
							        	break;
				                }
				            } 
				        };  
						
				        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {					
							@Override
							public void onCancel(DialogInterface dialog) {
					        	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
							
				        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html142878.this);
				        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
				    }
	    		}
        	}
        	else
        		callback.invoke(origin, false, false);
        }
	}
    
    /**
     * Follows page loads for the refresh item and retry dialog, and decides for each navigation
     * whether the WebView loads it or another app gets it.
     */
    final class NavigationWebViewClient extends WebViewClient {
    	/**
    	 * Each branch of handleUrlScheme that returns a result records the URL here, so an
    	 * about:blank navigation that follows can act on it again.
    	 */
    	String pendingUrl = "";	// Last URL handled by the URL loading callbacks
    	
        @Override  
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        	// The render process has crashed or been killed off by the system. 
        	// Destroy this webview. 
        	if (webView != null) {
            	// The crashed WebView cannot be reused, so it is destroyed and dropped. Other
            	// methods check webView for null, and returning true tells the system the app
            	// dealt with the crash.
            	webView.destroy();
            	webView = null;
        	}
        	
        	return true;
        }
        
		/**
		 * Acts only when the failing URL is the current page, so failed subresources leave the
		 * page alone. The page is replaced by about:blank, and Retry reloads currentUrl, which
		 * still holds the failing URL because onPageStarted skips about:blank.
		 */
		private void showRetryDialog(final WebView view, final String failingUrl) {
			// Replace the failed page with a blank one and offer a retry
    		if (currentUrl != null && currentUrl.equals(failingUrl)) {
        		view.loadUrl("about:blank");
        	  
        		if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html142878.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
        					if (currentUrl != null)
        						view.loadUrl(currentUrl);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
    		}
		}
		
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// Skipping the placeholder keeps currentUrl on the real page, for retry and refresh.
        	if (!url.equals("about:blank"))
        		currentUrl = url;
        	
        	loading = true;
        	animateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	loading = false;
        	// Collapses the action view that animateRefreshItem expanded when loading started.
        	if (refreshItem != null)
        		android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        	
        	CookieSyncManager.getInstance().sync();
        	
        	// Clears the whole back history once the blank placeholder has loaded, so onKeyDown
        	// finds nothing to go back to until new pages load.
        	if (url.equals("about:blank"))
        		view.clearHistory();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// The older and newer error callbacks both lead to the same retry handling.
        	showRetryDialog(view, failingUrl);
        }
        
		@TargetApi(Build.VERSION_CODES.N)
		@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			showRetryDialog(view, request.getUrl().toString());
		}
		
		@Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	        return super.shouldInterceptRequest(view, url);
	    }
	 
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and its load is cancelled by returning true.
			if(url == null || url.equals("")) {
				pendingUrl = url;
				return true;	// Ensure request is aborted safely
			}

			return handleUrlScheme(view, Uri.parse(url));
        }
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlScheme(view, request.getUrl());
        }
		
		/**
		 * Records the URL, then starts an activity for the given action. On any exception it shows
		 * failResource as a toast if it is nonzero and returns false. Callers ignore this result
		 * and still return true.
		 */
		private boolean startExternalIntent(String method, Uri uri, int failResource) {
        	pendingUrl = uri.toString();	// Loop blank pages will need this to follow through the redirect.

            try {
                startActivity(new Intent(method, uri));
                return true;
            } catch (Exception e) {
                // failed to start an activity
                if (failResource != 0)
					Toast.makeText(getApplicationContext(), failResource, Toast.LENGTH_SHORT).show();
            }

            return false;
		}
		
		/**
		 * Like startExternalIntent, but WallpaperSupport.createIntent builds the intent from the
		 * scheme, and the failure toast is always the generic one.
		 */
		private boolean startSchemeIntent(Uri uri, String scheme) {
        	pendingUrl = uri.toString();	// Loop blank pages will need this to follow through the redirect.

            try {
				startActivity(WallpaperSupport.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                // failed to start an activity
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
		}
		
		/**
		 * Returns true when the WebView must not load the URL itself. The checks run in this
		 * order: app links, tel, sms/smsto, mailto, geo, market, vnd.youtube, the direct handler,
		 * the webkit asset page, about:blank, and then a normal load. Each special-scheme branch
		 * returns true even when no app could open the link.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri) {
			String scheme = uri.getScheme();
        	
			String url = uri.toString();

			// App links are always handled here. A failure only shows a toast, and the load is
			// still cancelled.
			if (UriHelper.isAppLink(uri)) {
        		if (!WallpaperSupport.handleAppLink(Html142878.this, uri))
        			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
        		
        		pendingUrl = uri.toString();	// Loop blank pages will need this to follow through the redirect.
        		return true;
			}
        	
        	if ("tel".equals(scheme)) {
				startExternalIntent(Intent.ACTION_DIAL, UriRewriter.rewrite(UriHelper.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
        	}
        	
        	if (!useDirectHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startSchemeIntent(UriRewriter.rewrite(uri, 5432), scheme);
				return true;
        	}
        	
        	if ("mailto".equals(scheme)) {
				startExternalIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_email_clients_configured);
				return true;
        	}
        	
        	if ("geo".equals(scheme)) {
				startExternalIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
        	}
        	
			if ("market".equals(scheme)) {
				startExternalIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			
			if ("vnd.youtube".equals(scheme)) {
				startExternalIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
        	
			// With the direct handler, URLs the webview does not take are opened externally
			if (useDirectHandler) {
				Uri newUri = null;
				String newUrl = null;
        		try {
					// Web URLs stay in the WebView. Anything else is normalized and sent to
					// openInBrowser.
					if (UriHelper.isWebUrl(uri)) {
        				pendingUrl = url;
        				return false;
        			}

        			newUri = UriRewriter.normalize(uri);
        			newUrl = newUri.toString();
        			try {
        				WallpaperSupport.openInBrowser(view.getContext(), newUrl);
        			}
        			catch (ActivityNotFoundException e) {
        	        	Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        			}
		        
        			pendingUrl = newUrl;
        			return true;
        		} 
        		catch (Exception e) {
        			if (UriHelper.isWebUrl(uri)) {
            	    	Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.shortenForDisplay(UriHelper.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
        	    		pendingUrl = url;
        			}
        			else {
        				if (newUri != null) {
        					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
        					pendingUrl = newUrl;
        				}
        				else {
        					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
        					pendingUrl = url;
        				}
        			}

        			return true;
        		}
			}
        	
        	// The WebView is allowed to load this asset URL without recording it in pendingUrl.
        	if ("file:///android_asset/webkit/".equals(url))
        		return false;

        	// A blank page follows the last pending URL: hand special schemes on, load the rest
        	if ("about:blank".equalsIgnoreCase(url)) {
        		Uri pendingUri = Uri.parse(pendingUrl);
        		boolean pendingIsSpecialScheme = false;
    			if (pendingUri != null) {
    				String pendingScheme = pendingUri.getScheme();
    				
    				if ("mivorio".equals(pendingScheme) || "tel".equals(pendingScheme) || "mailto".equals(pendingScheme) || 
    					"geo".equals(pendingScheme) || "market".equals(pendingScheme) || "vnd.youtube".equals(pendingScheme) ||
    					"sms".equals(pendingScheme) || "smsto".equals(pendingScheme))
    					pendingIsSpecialScheme = true;
    			}
            	if (pendingIsSpecialScheme)
            		handleUrlScheme(view, pendingUri);
            	else
            		view.loadUrl(pendingUrl);
            	return true;
        	}
        	else
        		pendingUrl = url;
	    	
        	return false;		// allow webview to handle links
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// If a page began loading before the menu existed, loading is already true, so the
		// animation starts here.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
			animateRefreshItem();
        
    	return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
        	if (webView != null) {
        		// currentUrl is preferred over reload() because after a failure the WebView holds
        		// about:blank, and reload would only reload the blank page.
        		if (currentUrl != null)
        			webView.loadUrl(currentUrl);
        		else
        			webView.reload();
        	}
        	
            return true;
        }

        return super.onOptionsItemSelected(item);
	}
    
    protected final void animateRefreshItem() {
    	if (refreshItem != null)
    		android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Check if the key event was the Back button and if there's history
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    // If it wasn't the Back key or there's no web page history, bubble up to the default
	    // system behavior (probably exit the activity)
	    return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
 
    @Override
    public void onPause() {
    	super.onPause();
    	
		// WebView.onPause is called by name through reflection. A missing method or a failed call
		// is ignored, and nothing happens while webView is null.
		invokeWebViewMethod("onPause");
		// Cookie syncing stops on pause and restarts in onResume, together with the resumed flag.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
    }   
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }   
  
    @Override
    public void onResume() {
    	super.onResume();

		invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
    	resumed = true;
    }
    
    private void invokeWebViewMethod(String methodName) {
    	if (webView != null) {
    		try {
    			Method method = WebView.class.getMethod(methodName);
    			method.invoke(webView);
    		} 
    		catch (NoSuchMethodException e) { }
    		catch (IllegalAccessException e) { }
    		catch (InvocationTargetException e) { }
    	}
    }
    
  @Override
  public void onBackPressed() {
  	super.onBackPressed();
  }
  
  @Override
	public void onDelayedAdLoad() {
		// Loads the content banner again into the same layout used by onCreate.
		super.onDelayedAdLoad();
						
        AdBannerLoader.loadBanner(this, 
        		findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
	}

}
