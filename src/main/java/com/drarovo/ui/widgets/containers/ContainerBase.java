/*
 * Empty abstract base class with no members or behavior of its own.
 */
package com.drarovo.ui.widgets.containers;

public abstract class ContainerBase {
}
