package com.drarovo.activities;

import androidx.core.content.FileProvider;

/**
 * Sub class of <code>{@link FileProvider}</code> for sharing files with other applications.
 */
public final class GenericFileProvider extends FileProvider {
}
