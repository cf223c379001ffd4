package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.dao.Scan;

import java.util.ArrayList;

/**
 * List of scans.
 */
public class Scans extends ArrayList<Scan> {
}
