package com.mivorio.dev805384.app930949;

/**
 * Something that can report a count.
 */
public interface CountProvider
{
	/**
	 * Returns the count.
	 *
	 * @return the count.
	 */
	public int getCount();
}
