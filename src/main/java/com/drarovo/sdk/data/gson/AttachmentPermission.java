/*
 * Package-private list of strings with nothing beyond ArrayList's behaviour.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

class AttachmentPermission extends ArrayList<String> {
}
