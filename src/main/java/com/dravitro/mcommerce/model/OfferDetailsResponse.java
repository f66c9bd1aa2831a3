package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * sponsored and promoted have no setters, so both always read false. quantity starts at 0. price
 * is kept as a string as given, with no parsing.
 */
public final class OfferDetailsResponse extends BaseResponse
{
    private String name;
    private String category;
    private String price;
    private int quantity;
    private String imageUrl;
    private String description;
    private boolean sponsored = false;
    private boolean promoted = false;

    public OfferDetailsResponse()
    {
        super();
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String str)
    {
        this.name = str;
    }

    public final String getCategory()
    {
        return this.category;
    }

    public final void setCategory(String str)
    {
        this.category = str;
    }

    public final String getPrice()
    {
        return this.price;
    }

    public final void setPrice(String str)
    {
        this.price = str;
    }

    public final boolean isSponsored()
    {
        return this.sponsored;
    }

    public final boolean isPromoted()
    {
        return this.promoted;
    }

    public final int getQuantity()
    {
        return this.quantity;
    }

    public final void setQuantity(int val)
    {
        this.quantity = val;
    }

    public final String getImageUrl()
    {
        return this.imageUrl;
    }

    public final void setImageUrl(String str)
    {
        this.imageUrl = str;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final void setDescription(String str)
    {
        this.description = str;
    }
}
