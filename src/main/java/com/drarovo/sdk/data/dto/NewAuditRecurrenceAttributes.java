package com.drarovo.sdk.data.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Recurrence settings of an audit. Every count is kept as a String, and a zero-length string
 * counts the same as null in isEmpty and prepareForSave.
 */
public class NewAuditRecurrenceAttributes implements Serializable
{
    @Expose @SerializedName("audit_appear_days") private String auditAppearDays;
    @Expose @SerializedName("duration") private String duration;
    @Expose @SerializedName("frequency") private String frequency;
    @Expose @SerializedName("status") private Boolean status;
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("occurrences") private String occurrences;

    public NewAuditRecurrenceAttributes()
    {
    }

    /**
     * This constructor can be used to easily make a Copy of this object.
     *
     * @param id               ID of the remote object.
     * @param occurrences      occurrences count
     * @param duration         duration
     * @param frequency        frequency
     * @param auditAppearDays  audit appear days count
     */
    public NewAuditRecurrenceAttributes(String id, String occurrences, String duration, String frequency,
                                        String auditAppearDays)
    {
        this.id = id;
        this.occurrences = occurrences;
        this.duration = duration;
        this.frequency = frequency;
        this.auditAppearDays = auditAppearDays;
    }

    public String getAuditAppearDays()
    {
        return auditAppearDays;
    }

    public void setAuditAppearDays(String auditAppearDays)
    {
        this.auditAppearDays = auditAppearDays;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public String getFrequency()
    {
        return frequency;
    }

    public void setFrequency(String frequency)
    {
        this.frequency = frequency;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getOccurrences()
    {
        return occurrences;
    }

    public void setOccurrences(String occurrences)
    {
        this.occurrences = occurrences;
    }

    /**
     * Check if this attribute object is empty.
     *
     * @return True if it is empty.
     */
    public boolean isEmpty()
    {
        // Only the four schedule values count: an object holding just id or status is still empty.
        // TextUtils.isEmpty is true for both null and zero-length strings.
        return TextUtils.isEmpty(occurrences) && TextUtils.isEmpty(duration) && TextUtils.isEmpty(frequency) &&
                TextUtils.isEmpty(auditAppearDays);
    }

    /**
     * Make a Copy of these attributes. Please note that this is not a Recursive copy.
     *
     * @return The new Copy of these attributes.
     */
    public NewAuditRecurrenceAttributes makeACopy()
    {
        // The copy's status is null, since the constructor takes none. All copied values are
        // immutable Strings, so the two objects share nothing that can change.
        return new NewAuditRecurrenceAttributes(id, occurrences, duration, frequency, auditAppearDays);
    }

    /**
     * Prepare Audit Attributes, empty occurrences, duration and frequency become zeros.
     */
    public void prepareForSave()
    {
        // Call isEmpty before this: afterwards occurrences, duration and frequency each hold "0",
        // so isEmpty is always false. auditAppearDays is left as it was, null included.
        if (TextUtils.isEmpty(occurrences))
            occurrences = "0";
        if (TextUtils.isEmpty(duration))
            duration = "0";
        if (TextUtils.isEmpty(frequency))
            frequency = "0";
    }
}
