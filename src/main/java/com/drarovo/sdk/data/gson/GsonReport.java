/*
 * Adds nothing to Report; it only gives the gson package its own type.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dto.Report;

public class GsonReport extends Report {
}
