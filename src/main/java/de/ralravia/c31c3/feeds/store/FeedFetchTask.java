package de.ralravia.c31c3.feeds.store;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.feeds.FeedListFragment;
import de.ralravia.c31c3.feeds.FeedListLoader;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads an RSS feed, parses its items, stores them, then reloads the list fragment.
 */
public final class FeedFetchTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Controller
	 */
	private Context context;
	private String feedUrl;
	
	private WeakReference<FeedListFragment> fragmentRef;
	private DownloadResultHandler handler;
	
	public FeedFetchTask( Context context, String feedUrl, FeedListFragment fragment, DownloadResultHandler handler ) {
		this.context = context;
		this.feedUrl = feedUrl;
		this.handler = handler;

		this.fragmentRef = new WeakReference<FeedListFragment>( fragment );
	}
	
	/**
	 * Fetch URL and parse for new feeds
	 * @return Boolean
	 */
	private Boolean fetchAndParse() {
		// set thread name
		Thread.currentThread().setName(this.getClass().getName());
		
		try {
			// load feeds as an xml document download
			UrlFetcher download = new UrlFetcher( feedUrl );
			String result = download.download();
			
			if ( result != null && ! result.isEmpty() ) {
				ArrayList<FeedItem> feeds = new ArrayList<FeedItem>();
				
				FeedItem feed = null;
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
				XmlPullParser parser = factory.newPullParser();

				StringReader reader = new StringReader( result );
				parser.setInput( reader );

				int event = parser.getEventType();
				int previous = event;
				int position = 0;
				
				String name = null;
				String value = null;
				
				while ( event != XmlPullParser.END_DOCUMENT ) {
					// name keeps the last element seen, so TEXT and CDSECT events belong to that
					// element; an entity reference's name is not an element.
					if ( event != XmlPullParser.ENTITY_REF && parser.getName() != null ) {
						name = parser.getName();
					}
					
					if ( name != null && name.equalsIgnoreCase( "content:encoded" )) {
						// Text shorter than 21 characters inside content:encoded is ignored.
						if (parser.getText() != null && parser.getText().length() > 20 ) {
							value = parser.getText();
						}
					}
					
					// Text and entity references that follow one another are one text, joined so a title
					// or link keeps all of it; whitespace between tags, comments and other markup leave
					// the value as it is.
					if ( ( event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF ) && ( previous == XmlPullParser.TEXT || previous == XmlPullParser.ENTITY_REF ) ) {
						value += parser.getText();
					} else if ( event == XmlPullParser.ENTITY_REF || ( ( event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT ) && ( previous == XmlPullParser.START_TAG || ! parser.isWhitespace() ) ) ) {
						value = parser.getText();
					}
					
					switch ( event ) {
						case XmlPullParser.START_TAG:
							if ( name.equalsIgnoreCase("item")) {
								feed = new FeedItem();
							}

							break;
						case XmlPullParser.END_TAG:
							if ( name.equalsIgnoreCase("item")) {
								// Find Image Url
								Pattern pattern = Pattern.compile("([\\w-]+\\.)+[\\w-]+(/[\\w- ;,./?%&=]*)?(png|jpg)+");

								// An item without content:encoded has no content and gets the default image.
								Matcher matcher = pattern.matcher( feed.getContent() != null ? feed.getContent() : "" );
								if ( matcher.find() ) {
									feed.setImageUrl( "http://" + matcher.group() );
								} else {
									feed.setImageUrl( "http://" + "www.ccc.de/images/header.png?1329577825" );
								}
								
								// Position 
								feed.setPosition( position );
								
								// Append to list
								feeds.add( feed );
								position += 1;
							}

							break;
						case XmlPullParser.ENTITY_REF:
						case XmlPullParser.TEXT:
							if (feed != null) {
								if ( name.equalsIgnoreCase("title")) {
									feed.setTitle( value );
								} 

								if ( name.equalsIgnoreCase("link")) {
									feed.setUrl( value );
								}

								if ( name.equalsIgnoreCase("pubDate")) {
									// RFC 822 dates as used by RSS, parsed with English names in
									// any device locale.
									SimpleDateFormat format = new SimpleDateFormat ( "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US );
									feed.setDate( format.parse(value) );
								}
							}
							break;

							
						case XmlPullParser.CDSECT:
							if (name.equalsIgnoreCase("content:encoded")) {
								feed.setContent( value );
							}
							
							break;
					}

					// nextToken reports CDSECT and ENTITY_REF events, which next() would merge
					// into TEXT.
					previous = event;
					event = parser.nextToken(); 
				}
				
				FeedDatabase db = FeedDatabase.getInstance(context );
				// The feed URL is the tag under which the items are stored.
				db.saveFeeds( feedUrl, feeds );

				return true;
			}
		} catch (Exception e) {
			AppUtils.logException( e );
		}
		
		return false;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return fetchAndParse();
	}
	
	@Override
	protected void onPreExecute() {
		handler.showProgressDialog();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Boolean res = (Boolean) result;
		
		// report the result to the handler
		handler.onResult( res );

		// Reloads from the database even when fetching failed, so stored items still show.
		if (fragmentRef != null) {
			FeedListFragment fragment = fragmentRef.get();
			if (fragment != null) {
				FeedListLoader load = new FeedListLoader( context, feedUrl, fragment );
				load.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
			}
		}
	}

}
