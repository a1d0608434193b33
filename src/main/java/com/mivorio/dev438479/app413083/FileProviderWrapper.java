package com.mivorio.dev438479.app413083;

import android.support.v4.content.FileProvider;

/**
 * Wrapper for the {@link FileProvider} class.
 */
public class FileProviderWrapper extends FileProvider {

}
