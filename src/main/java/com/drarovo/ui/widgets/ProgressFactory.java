/*
 * Makes MaterialProgressFactory available under this name, adding no members.
 */
package com.drarovo.ui.widgets;

public class ProgressFactory extends MaterialProgressFactory {
}
