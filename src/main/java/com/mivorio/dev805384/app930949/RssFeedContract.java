package com.mivorio.dev805384.app930949;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssFeedContract
{
	// Base content URI of the RSS feed provider.
	private static final String BASE_RSS_URL = "content://com.mivorio.dev805384.app930949.provider.RSSFeed";

	/**
	 * Content URIs of the entries table.
	 */
	public static final class EntryColumns implements BaseColumns
	{
		// The content:// Url for interacting with the entries table.
		public static final Uri entriesUri = Uri.parse(BASE_RSS_URL + "/entries");

		// The content:// Url for querying the list of entries.
		public static final Uri entriesListUri = Uri.parse(BASE_RSS_URL + "/entrieslist");
	}

	/**
	 * Content URIs of the channels table.
	 */
	public static final class ChannelColumns implements BaseColumns
	{
        // The content:// Url for interacting with the channel table.
		public static final Uri channelsUri = Uri.parse(BASE_RSS_URL + "/channels");
	}
}
