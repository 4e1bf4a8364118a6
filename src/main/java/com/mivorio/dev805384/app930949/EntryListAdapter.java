package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

import java.util.Date;

/**
 * An adapter that builds {@link EntryListItem EntryListItems} from a cursor of feed entries.
 */
public final class EntryListAdapter extends CursorRecyclerAdapter implements OnItemViewClickListener, OnItemViewLongClickListener
{
	/**
	 * Shared by every adapter instance; a transparent color drawable (color 0) so inline title
	 * images take no visible space.
	 */
	protected static ColorDrawable placeholderDrawable = new ColorDrawable(0);

	/**
	 * Called when an item in the list is clicked.
	 */
	public interface ItemClickListener
	{
		/**
		 * Called when an item in the {@link EntryListAdapter EntryListAdapter} is clicked.
		 *
		 * @param cursor the cursor at the item position.
		 * @param position The position in the cursor.
		 */
		public void onItemClick(Cursor cursor, int position);
	}

	/**
	 * Called when an item in the list is long clicked.
	 */
	public interface ItemLongClickListener
	{
		/**
		 * Called when an item in the {@link EntryListAdapter EntryListAdapter} is long clicked.
		 *
		 * @param cursor the cursor at the item position.
		 * @param position The position in the cursor.
		 */
		public void onItemLongClick(Cursor cursor, int position);
	}

	private ItemClickListener itemClickListener;
	private ItemLongClickListener itemLongClickListener;
	protected boolean showImages;
	protected boolean showSummary;
	protected boolean useMediaLink;
	private int primaryColor;
	private int placeholderResId;

	public EntryListAdapter(Context context, ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener, String imageStyle)
	{
		// Stable ids are enabled before any binding so the recycler view can match rows across
		// cursor swaps.
		super(new EntryItemViewBinder(), imageStyle);
		stableIds = true;
    	itemStyle.setColor(ThemeColors.listColor);
		this.itemClickListener = itemClickListener;
		this.itemLongClickListener = itemLongClickListener;
		this.showImages = true;
		this.showSummary = false;

		// By default, the color is the theme's primary color (colorPrimary).
		this.primaryColor = ThemeUtils.getColor(context, R.attr.colorPrimary);

		// Default placeholder drawable.
		this.placeholderResId = R.drawable.photo_default_padded_01;
	}

	// Replaces images embedded in HTML titles with an empty drawable.
	static Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
		@Override
		public final Drawable getDrawable(String source)
		{
			return placeholderDrawable;
		}
	};

	/**
	 * Returns null when the cursor is null; otherwise each column lookup throws if the cursor
	 * lacks that column.
	 */
	@Override
	public ListItem buildItem(Context context, Cursor cursor, int position)
	{
		if (cursor != null)
		{
			String summary;

			EntryListItem.Builder builder = new EntryListItem.Builder();

			String url = null;
			String mediaLink = null;

			if (showImages)
			{
				// Read only when images are shown, so with images off both thumbnail and image
				// urls stay null.
				mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));

				// The media link replaces the thumbnail only when enabled and present.
				if (!useMediaLink || (mediaLink == null) || mediaLink.equals(""))
				{
					url = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
				}
				else
				{
					url = mediaLink;
				}
			}

			// Title HTML is parsed with the shared image getter, so embedded img tags render as
			// the empty drawable.
			Spanned title = Html.fromHtml( cursor.getString(cursor.getColumnIndexOrThrow("title")), imageGetter, null);
			builder.setTitle(title);

			summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			if (summary != null)
			{
				// A summary identical to the plain-text title is dropped to avoid showing the same
				// text twice; leading whitespace is stripped otherwise.
				if (summary.equals(title.toString()) || summary.equals(""))
				{
					summary = null;
				}
				else
				{
					summary = summary.replaceAll("^\\s+", "");

				}
			}
			builder.setSummary(summary);

			String dateCell = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			Date date = null;

			// Empty or missing dates skip parsing and leave the date null.
			if ((dateCell != null) && (!dateCell.equals("")))
			{
				date = DateUtils.parseDate(dateCell);
			}
			builder.setDate(date);

			// Both image keys are derived from the publication date.
			Key thumbnailKey = createImageKey(dateCell);
			// The same date string yields equal keys, so an image is reloaded only when the
			// entry's pubdate changes.
			Key imageKey = createImageKey(dateCell);
			builder
			.setThumbnail(url, thumbnailKey, placeholderResId)
			.setImage(mediaLink, imageKey, placeholderResId)
			.setItemLayout(itemLayout)
			.setImageStyle(imageStyle)
			.setDisplayStyle(displayOptions.style)
			.setContext(context)
			.setPosition(position)
			.setOnItemClickListener(this)
			.setOnItemLongClickListener(this)
			.setColor(ThemeColors.listColor != 0 ? ThemeColors.listColor : primaryColor);

			return builder.build();
		}

		return null;
	}

	/**
	 * Creates a Glide signature {@link Key} from the given value, or an empty
	 * signature when the value is null or empty.
	 */
	private static Key createImageKey(String value)
	{
		// Null and empty values share one signature, so all undated entries use the same cache
		// key.
		return ((value == null) || value.equals("")) ?
				EmptySignature.obtain() :
				new StringSignature(value);
	}

	@Override
	public void onItemClick(ItemViewHolder holder)
	{
		final int position = holder.getAdapterPosition();
		// The cursor is fetched even without a listener; the listener receives it positioned at
		// the clicked row.
		Cursor cursor = getCursorAt(position);

		if (itemClickListener != null)
		{
			itemClickListener.onItemClick(cursor, position);
		}
	}

	@Override
	public boolean onItemLongClick(ItemViewHolder holder)
	{
		final int position = holder.getAdapterPosition();
		Cursor cursor = getCursorAt(position);

		if (itemLongClickListener != null)
		{
			itemLongClickListener.onItemLongClick(cursor, position);
			// Reporting true only when a listener exists lets the long click fall through
			// otherwise.
			return true;
		}

		return false;
	}

	@Override
	protected DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldPosition, int newPosition)
	{
		EntryDiffCallback callback = new EntryDiffCallback(oldCursor, newCursor, oldPosition, newPosition);
		// Move detection is off, which keeps the diff cheaper; moved rows appear as removals plus
		// insertions.
		return DiffUtil.calculateDiff(callback, false);
	}
}
