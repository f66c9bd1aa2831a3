package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * enabled starts false and count starts 0. The four setUnused methods discard their argument, so
 * those values are never stored and no getter can return them. Text fields stay null until set.
 */
public final class MediaDetailsResponse extends BaseResponse
{

    private boolean enabled;

    private int count;
    private String title;
    private String description;
    private String footer;
    private String imageUrl;
    private String linkUrl;

    public MediaDetailsResponse()
    {
        super();
    }

    public final boolean getEnabled()
    {
        return this.enabled;
    }

    public final void setEnabled(boolean enab)
    {
        this.enabled = enab;
    }

    public final void setUnusedFlag(boolean ignored)
    {
        // do nothing
    }

    public final void setUnusedText(String ignored)
    {
        // do nothing
    }

    public final void setUnusedLabel(String ignored)
    {
        // do nothing
    }

    public final void setUnusedToggle(boolean ignored)
    {
        // do nothing
    }

    public final int getCount()
    {
        return this.count;
    }

    public final void setCount(int val)
    {
        this.count = val;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setTitle(String str)
    {
        this.title = str;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final void setDescription(String str)
    {
        this.description = str;
    }

    public final String getFooter()
    {
        return this.footer;
    }

    public final void setFooter(String str)
    {
        this.footer = str;
    }

    public final String getImageUrl()
    {
        return this.imageUrl;
    }

    public final void setImageUrl(String str)
    {
        this.imageUrl = str;
    }

    public final String getLinkUrl()
    {
        return this.linkUrl;
    }

    public final void setLinkUrl(String str)
    {
        this.linkUrl = str;
    }
}
