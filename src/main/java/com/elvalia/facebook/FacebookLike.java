/*
 * Shows a full-screen WebView that loads an address from a string resource, or a fixed alternative
 * when the launching intent carries isTwitter set to true. Its inner client watches each finished
 * page load and, when one matches a fixed connect-widget address, loads the stored url field again
 * instead of finishing normally.
 */
package com.elvalia.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvalia.imagesavelib.LibResources;

public class FacebookLike extends Activity
{

    /**
     * Set once in onCreate and read later by the inner client, so the reload goes to whichever
     * address was chosen there.
     */
    String           url;
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = this.getIntent().getExtras();
        
        url=getString(LibResources.string.facebook_redirect_url);
       
        // A missing extras bundle, or a false or absent flag, keeps the resource address.
        if(bundle!=null && bundle.getBoolean("isTwitter",false)){
        	url="https://twitter.com/example_app";
        }


        

        WebView vwFacebook = new WebView(this);
        setContentView(vwFacebook);
        vwFacebook.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        vwFacebook.getSettings().setJavaScriptEnabled(true);

        // Disable save password.
        vwFacebook.getSettings().setSavePassword(false);
        vwFacebook.getSettings().setBuiltInZoomControls(false);

        vwFacebook.getSettings().setUseWideViewPort(true);
        vwFacebook.getSettings().setLoadWithOverviewMode(true);

        vwFacebook.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        vwFacebook.setHorizontalScrollBarEnabled(false);

        vwFacebook.setBackgroundColor(0xff2E2E2E);

        vwFacebook.setWebViewClient(new RedirectWebViewClient());

        vwFacebook.loadUrl(url);
    }

    private class RedirectWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.d("TAG", "onPageFinished url: " + url);

            // This is a prefix match, so that page with any query string still triggers the
            // reload.
            if (url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php"))
            {
                view.loadUrl(FacebookLike.this.url);
            }
            else
            {
                super.onPageFinished(view, url);
            }
        }

    }

}
