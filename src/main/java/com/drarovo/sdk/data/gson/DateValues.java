package com.drarovo.sdk.data.gson;

import java.io.Serializable;

/**
 * The "date_values" of a date colour-coding rule; read by DateUtil.ServerDiffInDay.
 */
public class DateValues implements Serializable {
}
