/*
 * Shows a web page or an HTML string in a WebView with JavaScript enabled. onCreate reads "url",
 * "html" and "title" from the arguments bundle, which must be present. onCreateView then chooses
 * one of three ways to load the content, depending on which of url and html are non-empty.
 */
package de.ralravia.std;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.ralravia.c31c3.R;

/**
 * Zeigt eine Web-Seite bzw. HTML-Code in einem WebView-Control an
 * 
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public final class WebFragment extends Fragment {

	private String url;
	private String html;
	private String title;
	/**
	 * Created in onCreateView as a cancelable horizontal dialog that uses the title and a progress
	 * range of 0 to 100.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (this.getArguments().containsKey("url"))
			url = this.getArguments().getString("url");
		if (this.getArguments().containsKey("html"))
			html = this.getArguments().getString("html");
		if (this.getArguments().containsKey("title"))
			title = this.getArguments().getString("title");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
	     progressDialog.setCancelable(true);
	     progressDialog.setProgress(0);
	     progressDialog.setMax(100);
	     progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     progressDialog.setTitle(title);
		View rootView = inflater.inflate(R.layout.web_fragment, container, false);
	    WebView webView = (WebView) rootView.findViewById(R.id.webPage);
	    webView.getSettings().setJavaScriptEnabled(true);
	    // With no url but some html, the markup is loaded directly. With a url and no html, the
	    // page is fetched through WebPageClient. With both, the html is shown with url as its
	    // base, so relative links resolve against it. With neither, the view stays empty.
	    if (url == null || (url != null && url.isEmpty())) {
	    	if (html != null && !html.isEmpty())
	    		webView.loadData(html, "text/html", "utf-8");
	    } else {
	    	if (html == null || (html != null && html.isEmpty())) {
			    // The custom client is set only when the page itself is fetched from the url.
			    webView.setWebViewClient(new WebPageClient(this));
			    webView.loadUrl(url);
	    	} else
                webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
	    	}
		return rootView;
	}

}
