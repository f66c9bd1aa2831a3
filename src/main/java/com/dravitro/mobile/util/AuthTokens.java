package com.dravitro.mobile.util;

/**
 * Holds the paging state of an offers fetch: the current, next and previous page keys and the
 * page size.
 */
public final class AuthTokens
{
	/**
	 * clear leaves the page size untouched; callers reset it through setPageSize.
	 */
	private int pageSize = 0;
	private String previousPage;
	private String nextPage;
	private String currentPage;

	/**
	 * Reset the three page keys
	 */
	public final void clear()
	{
		previousPage = null;
		nextPage = null;
		currentPage = null;
	}

	/**
	 * @return True if a previous page key has been set
	 */
	public final boolean hasPreviousPage()
	{
		// An empty string counts as no key, the same as null.
		return (previousPage != null && previousPage.length() > 0);
	}

	/**
	 * @return The previous page key (may be null)
	 */
	public final String getPreviousPage()
	{
		return previousPage;
	}

	/**
	 * Set the previous page key
	 * 
	 * @param previousPage
	 *            The new previous page key to set
	 */
	public final void setPreviousPage(String previousPage)
	{
		this.previousPage = previousPage;
	}

	/**
	 * @return True if a next page key has been set
	 */
	public final boolean hasNextPage()
	{
		return (nextPage != null && nextPage.length() > 0);
	}

	/**
	 * @return The next page key (may be null)
	 */
	public final String getNextPage()
	{
		return nextPage;
	}

	/**
	 * Set the next page key
	 * 
	 * @param nextPage
	 *            The new next page key to set
	 */
	public final void setNextPage(String nextPage)
	{
		this.nextPage = nextPage;
	}

    /**
     * The current page key is cleared together with the other two by clear.
     */
    public final String getCurrentPage()
    {
        return currentPage;
    }

    public final void setCurrentPage(String currentPage)
    {
        this.currentPage = currentPage;
    }
	/**
	 * Sets the page size
	 * 
	 * @param pageSize
	 *            The page size to set
	 */
	public final void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	/**
	 * Gets the page size
	 * 
	 * @return The page size of the last fetch
	 */
	public final int getPageSize()
	{
		return pageSize;
	}
}
