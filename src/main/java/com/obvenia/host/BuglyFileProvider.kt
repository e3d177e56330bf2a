/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.obvenia.host

import androidx.core.content.FileProvider

class BuglyFileProvider : FileProvider() {
}
