package com.dravitro.mobile.util;

/**
 * Utility class to cache the authentication tokens.
 */
public final class AuthTokens
{
	/**
	 * clear leaves this count untouched; callers reset it through setRetryCount.
	 */
	private int retryCount = 0;
	private String token;
	private String refreshToken;
	private String userId;

	/**
	 * Reset both authentication tokens and the user id
	 */
	public final void clear()
	{
		token = null;
		refreshToken = null;
		userId = null;
	}

	/**
	 * @return True if an authentication token has been set
	 */
	public final boolean hasToken()
	{
		// An empty string counts as no token, the same as null.
		return (token != null && token.length() > 0);
	}

	/**
	 * @return The current authentication token (may be null)
	 */
	public final String getToken()
	{
		return token;
	}

	/**
	 * Set the authentication token
	 * 
	 * @param token
	 *            The new authentication token to set
	 */
	public final void setToken(String token)
	{
		this.token = token;
	}

	/**
	 * @return True if a refresh authentication token has been set
	 */
	public final boolean hasRefreshToken()
	{
		return (refreshToken != null && refreshToken.length() > 0);
	}

	/**
	 * @return The current refresh authentication token (may be null)
	 */
	public final String getRefreshToken()
	{
		return refreshToken;
	}

	/**
	 * Set the refresh authentication token
	 * 
	 * @param refreshToken
	 *            The new refresh authentication token to set
	 */
	public final void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

    /**
     * The user id is cleared together with both tokens by clear.
     */
    public final String getUserId()
    {
        return userId;
    }

    public final void setUserId(String userId)
    {
        this.userId = userId;
    }
	/**
	 * Sets the count of the times this token has been retried
	 * 
	 * @param retryCount
	 *            The count to set to
	 */
	public final void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	/**
	 * Gets the count of the times this token has been retried
	 * 
	 * @return The number of times this token has been retried
	 */
	public final int getRetryCount()
	{
		return retryCount;
	}
}
