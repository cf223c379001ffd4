/*
 * Holds a page of AuditData under "audits" together with a "total_audits" count, exposed through
 * the IAudits methods.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewAudits implements IAudits
{
    @Expose @SerializedName("audits") private ArrayList<AuditData> audits;
    /**
     * A primitive int, so a missing "total_audits" key leaves it 0, while the list field stays
     * null when "audits" is absent.
     */
    @Expose @SerializedName("total_audits") private int totalAudits;

    @Override
    public ArrayList<AuditData> getAudits()
    {
        return audits;
    }

    @Override
    public int getTotalAudits()
    {
        return totalAudits;
    }

    @Override
    public void setAudits(ArrayList<AuditData> audits)
    {
        this.audits = audits;
    }

    public void setTotalAudits(int totalAudits)
    {
        this.totalAudits = totalAudits;
    }
}
