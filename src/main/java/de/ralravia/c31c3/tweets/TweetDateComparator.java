/*
 * Orders tweets by publish date, newest first, comparing year, month, day, hour and minute in turn
 * through Date's calendar getters, which use the default time zone; seconds are ignored. It
 * returns -1 when the first tweet is later, 0 when both fall in the same minute and 1 otherwise.
 */
package de.ralravia.c31c3.tweets;

import java.util.Comparator;

public final class TweetDateComparator implements Comparator<Object> {

	@Override
	public final int compare(Object tw1, Object tw2) {

		final Tweet tweeta = (Tweet) tw1;
		final Tweet tweetb = (Tweet) tw2;

		// Example: on the same day, a at 10:05 and b at 10:04 reach the minute test, where 5 > 4
		// returns -1, so a sorts first. With the two swapped, the minute test fails and the method
		// falls through to 1.
		if (tweeta.getPublishDate().getYear() >= tweetb.getPublishDate().getYear()) {

			if (tweeta.getPublishDate().getYear() > tweetb.getPublishDate().getYear()) {
				return -1;
			}
			else if (tweeta.getPublishDate().getMonth() >= tweetb.getPublishDate().getMonth()) {

				if (tweeta.getPublishDate().getMonth() > tweetb.getPublishDate().getMonth()) {
					return -1;
				}
				else if (tweeta.getPublishDate().getDate() >= tweetb.getPublishDate().getDate()) {

					if (tweeta.getPublishDate().getDate() > tweetb.getPublishDate().getDate()) {
						return -1;
					}
					else if (tweeta.getPublishDate().getHours() >= tweetb.getPublishDate().getHours()) {

						if (tweeta.getPublishDate().getHours() > tweetb.getPublishDate().getHours()) {
							return -1;
						}
						else if (tweeta.getPublishDate().getMinutes() >= tweetb.getPublishDate().getMinutes()) {

							if (tweeta.getPublishDate().getMinutes() > tweetb.getPublishDate().getMinutes()) {
								return -1;
							}
							else {
								return 0;
							}

						}
					}
				}
			}
		}
		return 1;
	}

}
