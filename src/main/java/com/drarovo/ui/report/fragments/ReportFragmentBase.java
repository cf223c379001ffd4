/*
 * Empty abstract base type for the report fragments in this package.
 */
package com.drarovo.ui.report.fragments;

public abstract class ReportFragmentBase {
}
